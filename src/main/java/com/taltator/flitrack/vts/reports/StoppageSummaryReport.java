/*
 * Shows a stoppage summary for each vehicle over a chosen date range, with a slide-in filter panel
 * for picking companies, branches and groups. onCreateView builds the views through initViews and
 * then sends the first summary request through loadStoppageSummary. Opening the filter menu loads
 * companies, and the branch and group buttons then load lists for the selected companies. Each of
 * those lists is a multi-choice list whose row 0 is "All". Click handlers store the checked rows
 * as comma-joined names and ids in shared fields, and the next summary request sends those ids. A
 * search box filters the adapter, and tapping a row opens StopDetail for that vehicle.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.StoppageSummaryAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.StoppageSummaryItem;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker.DatePickerBuilder;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is its own refresh, text, click and item-click listener, so onClick and onItemClick
 * switch on the view id to tell their sources apart. The single onItemClick serves the company,
 * group, branch and report lists.
 */
public class StoppageSummaryReport extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
    @BindView(R.id.btn_branch)
    Button btnBranch;
    @BindView(R.id.lv_branch)
    ListView lvBranch;
    /**
     * Read from the fragment arguments in onCreateView and sent with every summary request. It
     * stays null when no argument is given, and in that case the filter menu is inflated.
     */
    private String vehicleId;
    private View rootView;
    /**
     * Holds the rows from the latest summary response. It is cleared before each request and
     * resetReport, and is handed to the adapter in full once a response has been parsed.
     */
    private ArrayList<StoppageSummaryItem> stoppageList;
    private EditText searchEdit;
    private ImageView overlayView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataText;
    private ListView reportListView;
    /**
     * fromDate starts at midnight today and toDate at the moment of creation. The picker listeners
     * overwrite them, and validation, the request and the StopDetail launch all read them.
     */
    private Calendar fromDate, toDate;
    /**
     * dateTimeFormat keeps seconds and is used for the server and the StopDetail extras.
     * displayDateFormat contains a line break so each date button shows the date above the time.
     */
    private SimpleDateFormat dateTimeFormat, displayDateFormat;
    private Button fromDateButton, toDateButton, applyButton;
    private ListView companyListView, groupListView;
    private ArrayAdapter<String> listAdapter;
    private LoadingDialog progressDialog;
    private Button companyButton, groupButton;
    private StoppageSummaryAdapter stoppageAdapter;
    /**
     * Name strings are comma-joined and are split again by the restore methods to re-check rows
     * after a list is rebuilt. Null ids mean nothing is selected. The summary request then sends
     * null, and the group and branch buttons will not load while selectedCompanyIds is null.
     */
    private String selectedCompanyNames = "", selectedGroupNames = "",
            selectedGroupIds = null, selectedCompanyIds = null,
            selectedBranchNames = "", selectedBranchIds;
    /**
     * Each names list and its ids list are parallel: index i in both refers to the same row, and
     * index 0 is "All" with id "0". This lets checked list positions map straight to ids. The
     * three SelectionItems lists are scratch lists refilled by the restore methods.
     */
    private ArrayList<String> companySelectionItems, groupSelectionItems, companyNames, companyIds, groupNames, groupIds,
            branchNames, branchIds, branchSelectionItems;
    /**
     * Toggled only between VISIBLE and INVISIBLE. onOptionsItemSelected treats any state other
     * than INVISIBLE as open, so setting the panel to GONE would make the menu close it instead of
     * opening it.
     */
    private ViewGroup filterPanel;
    private DatePickerListener fromDateListener, toDateListener;
    private LinearLayout mainLayout;
    private ArrayAdapter branchAdapter;
    Unbinder unbinder;

    /**
     * Fetches the groups for the given comma-joined company and branch ids and rebuilds
     * groupListView from them. Only the btnGroup click calls it, and only once a company is
     * selected. The response arrives asynchronously, and the group list is shown only when at
     * least one group comes back.
     */
    private void loadGroups(final String companyId, final String branchId) {
        showProgress(true);
        try {
            getApiService().getGroups("getGroup", getAppPreferences().getUserId(), companyId, branchId).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        showProgress(false);
                        AppConfigResponse appConfigResponse = response.body();
                        if (appConfigResponse != null) {
                            // The result must equal "SUCCESS" exactly. A null result throws inside
                            // the try block, and the catch below shows the "error" toast.
                            if (appConfigResponse.result.equals("SUCCESS")) {
                                if (appConfigResponse.data.size() > 0) {
                                    groupIds.clear();
                                    groupNames.clear();
                                    // The synthetic "All" row goes first so that index 0 always
                                    // means select-all, which both isAllChecked and onItemClick
                                    // rely on.
                                    groupIds.add("0");
                                    groupNames.add("All");
                                    for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                        JsonObject jsonObject = appConfigResponse.data.get(i);
                                        // Each row must carry GROUPID and GROUPNAME. If either key
                                        // is missing, Gson's get returns null, getAsString throws,
                                        // and the catch shows the "error" toast with the lists
                                        // only partly rebuilt.
                                        String groupId = jsonObject.get("GROUPID").getAsString();
                                        String groupName = jsonObject.get("GROUPNAME").getAsString();
                                        companyListView.setVisibility(View.GONE);
                                        lvBranch.setVisibility(View.GONE);

                                        groupNames.add(groupName);
                                        groupIds.add(groupId);
                                        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);

                                    }
                                    groupListView.setVisibility(View.VISIBLE);
                                    // A new adapter is built on every load over the same
                                    // groupNames list, so the rows always mirror the latest
                                    // response.
                                    listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, groupNames);
                                    groupListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                    groupListView.setAdapter(listAdapter);
                                    // Checks are restored from the stored names first, and row 0
                                    // is recomputed afterwards. For example, with rows All, G1, G2
                                    // and a stored "G1,G2", both groups are re-checked and then
                                    // All is checked too.
                                    if (selectedCompanyNames != null)
                                        restoreGroupChecks(selectedGroupNames, groupListView);
                                    groupListView.setItemChecked(0, isAllChecked(groupListView, groupNames));
                                } else {
                                    // With no groups, both parallel lists are emptied. The group
                                    // list keeps whatever adapter it had, and the arrows reset to
                                    // their closed state.
                                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.no_group_available));
                                    companyListView.setVisibility(View.GONE);
                                    groupIds.clear();
                                    groupNames.clear();
                                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                }
                            } else {
                                showToast(getActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showToast(getActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        showToast("error");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    // On a transport failure only the progress indicator and a toast change.
                    // Existing group lists and selections are kept.
                    showProgress(false);
                    showToast(getActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validation is the caller's job: every caller except onCreateView runs validateDateRange
     * first. This method formats the range, clears the search and the old rows, and sends the
     * request with the current vehicle and selection fields. The callback fills stoppageList,
     * hands it to the adapter, and closes the filter panel. progressDialog is shown here and
     * dismissed in both callbacks.
     */
    private void loadStoppageSummary() {
        AppUtils.hideKeyboard(getActivity(), searchEdit);
        // Setting the text fires onTextChanged with an empty query, which resets the adapter's
        // filter before new rows arrive.
        searchEdit.setText(null);
        // Seconds are zeroed so the server receives whole minutes. For example, 10:15:42 is sent
        // as 10:15:00.
        fromDate.set(Calendar.SECOND, 0);
        toDate.set(Calendar.SECOND, 0);
        String fromdateStr = dateTimeFormat.format(fromDate.getTime());
        String todateStr = dateTimeFormat.format(toDate.getTime());

        progressDialog.show();

        // A non-empty noDataText is left over from an earlier empty result or a no-match message,
        // so it is hidden and the search is reset.
        if (noDataText.getText().length() > 0) {
            searchEdit.setText("");
            searchEdit.clearFocus();
            noDataText.setVisibility(View.GONE);
        }
        // The adapter is created in initViews, so this branch runs on every call after view
        // creation and empties both the field list and the adapter.
        if (stoppageAdapter != null) {
            stoppageList.clear();
            stoppageAdapter.clearData();
        }
        try {
            // The company, group and branch ids may each be null when nothing is selected in that
            // list.
            getApiService().getStoppageSummary("getStopPageSummary", getAppPreferences().getUserId(), fromdateStr, todateStr, vehicleId, selectedCompanyIds,
                    selectedGroupIds, null, selectedBranchIds).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        progressDialog.dismiss();
                        AppConfigResponse appConfigResponse = response.body();
                        if (appConfigResponse != null) {


                            if (appConfigResponse.result.equals("SUCCESS")) {

                                if (appConfigResponse.data.size() > 0) {
                                    noDataText.setVisibility(View.GONE);
                                    for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                        JsonObject jsonObject = appConfigResponse.data.get(i);
                                        // These keys are read exactly as the server spells them,
                                        // including IDELTIME. A missing key throws, and the catch
                                        // below swallows the exception.
                                        String companyName = jsonObject.get("COMPANY").getAsString();
                                        String vehicleNo = jsonObject.get("VEHICLE_NUMBER").getAsString();
                                        String runningDistance = jsonObject.get("RUNNINGDISTANCE").getAsString();
                                        String runningTime = jsonObject.get("RUNNINGTIME").getAsString();
                                        String idleTime = jsonObject.get("IDELTIME").getAsString();
                                        String stopTime = jsonObject.get("STOPTIME").getAsString();
                                        String avgSpeed = jsonObject.get("AVGSPEED").getAsString();
                                        String maxSpeed = jsonObject.get("MAXSPEED").getAsString();
                                        String alert = jsonObject.get("ALERT").getAsString();
                                        String totalStoppage = jsonObject.get("TOTALSTOP").getAsString();
                                        // VEHICLE_ID is the only field parsed as an int.
                                        // StopDetail later receives it as "vehicle_id".
                                        int vid = jsonObject.get("VEHICLE_ID").getAsInt();
                                        String vehicleType = jsonObject.get("VEHICLE_TYPE").getAsString();
                                        StoppageSummaryItem stoppageSummaryItem = new StoppageSummaryItem(vid,
                                                companyName, vehicleNo, runningDistance, runningTime,
                                                idleTime, stopTime, avgSpeed, maxSpeed, alert, totalStoppage,
                                                "", vehicleType);
                                        stoppageList.add(stoppageSummaryItem);
                                    }
                                    // The adapter receives data only after the whole loop
                                    // finishes. If a row throws partway through, the adapter stays
                                    // empty while stoppageList keeps the rows parsed so far until
                                    // the next clear.
                                    stoppageAdapter.setData(stoppageList);
                                } else {
                                    // An empty result shows the no-data text and leaves the list
                                    // empty, since it was cleared before the request.
                                    noDataText.setText(getActivity().getString(R.string.no_data));
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                showToast(getActivity().getString(R.string.oops_something_wrong_server));
                            }

                            // The filter panel closes after any non-null response, whether or not
                            // it succeeded, and the main layout slides back to 0.
                            if (filterPanel.getVisibility() == View.VISIBLE) {
                                filterPanel.setVisibility(View.INVISIBLE);
                                overlayView.setVisibility(View.GONE);
                                slideFilterPanel(0);
                            }
                        } else {
                            showToast(getActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        // progressDialog was already dismissed on the first line of the try block,
                        // so a parsing exception leaves no dialog on screen.
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    showToast(getActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches every company for the user and rebuilds companyListView with "All" at index 0. It
     * runs each time the filter panel opens, and from btnCompany when no company ids are loaded
     * yet. The company and group buttons are made clickable again only after a non-empty success
     * response.
     */
    private void loadCompanies() {

        showProgress(true);
        try {
            // Passing null as the third argument sends no extra filter with the company request.
            getApiService().getCompany("getCompany", getAppPreferences().getUserId(), null).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        showProgress(false);
                        AppConfigResponse appConfigResponse = response.body();
                        if (appConfigResponse != null)
                            if (appConfigResponse.result.equals("SUCCESS")) {
                                if (appConfigResponse.data.size() > 0) {

                                    companyNames.clear();
                                    companyIds.clear();
                                    // The "All" row with id "0" keeps companyNames and companyIds
                                    // aligned, so list positions map directly to ids.
                                    companyIds.add("0");
                                    companyNames.add("All");

                                    for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                        JsonObject jsonObject = appConfigResponse.data.get(i);
                                        String companyId = jsonObject.get("COMPANYID").getAsString();
                                        String companyName = jsonObject.get("COMPANYNAME").getAsString();
                                        companyNames.add(companyName);
                                        companyIds.add(companyId);
                                    }


                                    // This adapter uses the framework multiple-choice row layout,
                                    // so the list shows a checkbox beside each company.
                                    listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, companyNames);
                                    companyListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                    companyListView.setAdapter(listAdapter);

                                    // Here the list holds at least the "All" row, so this always
                                    // re-enables the buttons that onOptionsItemSelected disabled
                                    // when the panel opened.
                                    if (companyNames.size() > 0) {
                                        applyButton.setClickable(true);
                                        companyButton.setClickable(true);
                                        groupButton.setClickable(true);
                                    }

                                    // The stored selection is re-applied after every reload, so
                                    // reopening the panel shows the earlier choices. Row 0 is then
                                    // recomputed.
                                    restoreCompanyChecks(selectedCompanyNames, companyListView);
                                    companyListView.setItemChecked(0, isAllChecked(companyListView, companyNames));
                                }
                            } else {
                                showToast(getActivity().getString(R.string.oops_something_wrong_server));
                            }
                        else {
                            showToast(getActivity().getString(R.string.oops_something_wrong_server));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showProgress(false);
                    showToast(getActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches branches for the comma-joined company ids and rebuilds lvBranch. The btn_branch
     * click calls it only when a company is selected. It hides the company and group lists, and
     * shows the branch list only when branches come back.
     */
    private void loadBranches(final String companyId) {
        showProgress(true);
        try {
            getApiService().getBranches("getBranch", getAppPreferences().getUserId(), companyId).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        AppConfigResponse appConfigResponse = response.body();
                        // The progress indicator is hidden before any parsing, so an exception
                        // below still leaves it dismissed.
                        showProgress(false);
                        if (appConfigResponse != null) {
                            if (appConfigResponse.result.equals("SUCCESS")) {

                                if (appConfigResponse.data.size() > 0) {

                                    branchIds.clear();
                                    branchNames.clear();
                                    branchIds.add("0");
                                    branchNames.add("All");

                                    for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                        JsonObject jsonObject = appConfigResponse.data.get(i);
                                        String branchId = jsonObject.get("branch_id").getAsString();
                                        String branchName = jsonObject.get("branch_name").getAsString();

                                        // These lines are inside the loop, so they run once per
                                        // branch, but their effect is the same as running them
                                        // once.
                                        companyListView.setVisibility(View.GONE);
                                        groupListView.setVisibility(View.GONE);

                                        // Keep duplicate branch names distinct by appending a space
                                        if (branchNames.contains(branchName)) {
                                            // Distinct names matter because restoreBranchChecks
                                            // matches rows by their text. For example, a second
                                            // "Depot" becomes "Depot " and can be checked
                                            // independently.
                                            branchName = branchName + " ";
                                        }
                                        branchNames.add(branchName);
                                        branchIds.add(branchId);
                                        lvBranch.setVisibility(View.VISIBLE);
                                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                    }
                                    // This adapter uses the app's own row layout, whose
                                    // android.R.id.text1 view receives each branch name.
                                    branchAdapter = new ArrayAdapter<String>(activity, R.layout.lay_live_track_filter, android.R.id.text1, branchNames);
                                    lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                    lvBranch.setAdapter(branchAdapter);
                                    if (selectedCompanyNames != null) {
                                        restoreBranchChecks(selectedBranchNames, lvBranch);
                                    }
                                    lvBranch.setItemChecked(0, isAllChecked(lvBranch, branchNames));
                                } else {
                                    // The toast is placed at the END gravity with a 50 px x
                                    // offset, away from the usual bottom-centre position.
                                    Toast toast = Toast.makeText(activity, activity.getString(R.string.no_branch_available), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.END, 50, 0);
                                    toast.show();
                                    branchIds.clear();
                                    branchNames.clear();
                                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                }

                            } else {
                                showToast(activity.getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showToast(activity.getString(R.string.oops_something_wrong_server));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("error");
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showProgress(false);
                    showToast(activity.getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the id and name lists, looks up the panel and report views, sets the default dates
     * and their picker listeners, and attaches this fragment as a listener. It relies on
     * ButterKnife having already bound lvBranch and btnBranch, which onCreateView does before
     * calling it.
     */
    private void initViews() {
        companyIds = new ArrayList<>();
        companyNames = new ArrayList<>();
        groupIds = new ArrayList<>();
        groupNames = new ArrayList<>();
        branchSelectionItems = new ArrayList<>();
        branchIds = new ArrayList<>();
        branchNames = new ArrayList<>();

        lvBranch.setOnItemClickListener(this);
        btnBranch.setOnClickListener(this);
        companyButton = rootView.findViewById(R.id.btnCompany);
        groupButton = rootView.findViewById(R.id.btnGroup);
        Button filterApplyButton = rootView.findViewById(R.id.btnFilterApply);
        companyListView = rootView.findViewById(R.id.lvCompany);
        groupListView = rootView.findViewById(R.id.lvGroup);
        overlayView = rootView.findViewById(R.id.iv_overlay);
        companyListView.setOnItemClickListener(this);
        groupListView.setOnItemClickListener(this);
        companyButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        filterApplyButton.setOnClickListener(this);
        overlayView.setOnClickListener(this);
        filterPanel = rootView.findViewById(R.id.filterPanel);
        mainLayout = rootView.findViewById(R.id.relativeStoppageMain);
        searchEdit = rootView.findViewById(R.id.edSearch);
        stoppageList = new ArrayList<>();
        noDataText = rootView.findViewById(R.id.txtNoDataAvalable);
        fromDateButton = rootView.findViewById(R.id.btnFromDate);
        toDateButton = rootView.findViewById(R.id.btnToDate);
        fromDate = AppUtils.getCalendar(getActivity());
        toDate = AppUtils.getCalendar(getActivity());

        dateTimeFormat = AppUtils.getDateFormat(getActivity(), "dd-MM-yyyy HH:mm:ss");
        displayDateFormat = AppUtils.getDateFormat(getActivity(), "dd-MM-yyyy \n HH:mm");
        // Only fromDate is moved to midnight, so the default range runs from the start of today to
        // the time the view was created.
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDateButton.setText(displayDateFormat.format(fromDate.getTime()));
        toDateButton.setText(displayDateFormat.format(toDate.getTime()));
        // The picker listeners only update the field and the button label. No request is sent
        // until apply, filter apply, refresh or a row tap.
        toDateListener = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                toDate.setTime(date);
                toDateButton.setText(displayDateFormat.format(date));
            }
        };

        fromDateListener = new DatePickerListener() {
            @Override
            public void onDateSet(Date date) {
                fromDate.setTime(date);
                fromDateButton.setText(displayDateFormat.format(date));
            }
        };

        reportListView = rootView.findViewById(R.id.lv_Stopreportlist);
        // The adapter is created empty here. Rows arrive later through setData in the summary
        // callback.
        stoppageAdapter = new StoppageSummaryAdapter(getActivity());
        reportListView.setAdapter(stoppageAdapter);
        applyButton = rootView.findViewById(R.id.btnApply);

        searchEdit.addTextChangedListener(this);
        applyButton.setOnClickListener(this);
        reportListView.setOnItemClickListener(this);
        progressDialog = new LoadingDialog(getActivity(), R.style.CustomDialogTheme);
        // The dialog is shown here and dismissed in the summary callbacks, or at once when the
        // first load is skipped offline.
        progressDialog.show();
    }

    /**
     * Empties the report rows, refreshes the adapter and closes the filter panel by sliding the
     * main layout back to 0.
     */
    private void resetReport() {
        stoppageList.clear();
        if (stoppageAdapter != null) {
            stoppageAdapter.notifyDataSetChanged();
        }

        filterPanel.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.GONE);
        slideFilterPanel(0);
    }

    /**
     * Order matters here. ButterKnife binding comes first, then initViews, which needs the bound
     * views and shows the dialog. vehicleId is read before the first request so that the request
     * includes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stop_report_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.STOPPAGE_SUMMARY);
        initViews();
        // The restore methods clear and fill these lists, so they must exist before any load
        // callback runs. Retrofit delivers those callbacks asynchronously, after this method
        // returns.
        companySelectionItems = new ArrayList<>();
        groupSelectionItems = new ArrayList<>();
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        if (getArguments() != null) {
            vehicleId = getArguments().getString("vehicleId");
        }
        // When offline, no request is made, so the dialog that initViews showed must be dismissed
        // here.
        if (isNetworkAvailable())
            loadStoppageSummary();
        else
            progressDialog.dismiss();


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // If "vehicleId" is null then menu item visible other wise gone
        if (vehicleId == null) {
            inflater.inflate(R.menu.menu_livetracking, menu);
        }
    }

    /**
     * Splits the comma-joined names and sets each row's check to whether its exact text is among
     * them. A null string clears only the scratch list and leaves the checks as they are. An empty
     * string splits into one empty piece, which unchecks every row with non-empty text.
     */
    public void restoreCompanyChecks(String items, ListView listView) {
        companySelectionItems.clear();
        if (items != null) {
            companySelectionItems.addAll(Arrays.asList(items.split(",")));
            int count = listView.getAdapter().getCount();
            for (int posChk = 0; posChk < count; posChk++) {
                String itemName = (String) listView.getAdapter().getItem(posChk);
                if (companySelectionItems.contains(itemName)) {
                    listView.setItemChecked(posChk, true);
                } else {
                    listView.setItemChecked(posChk, false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled. Every item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == R.id.menu_filter) {
            AppUtils.hideKeyboard(getActivity(), searchEdit);
            if (filterPanel.getVisibility() == View.INVISIBLE) {
                filterPanel.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                // A negative translation equal to the panel width slides the main layout left to
                // uncover the panel.
                slideFilterPanel(-filterPanel.getWidth());
                if (companyIds.size() == 0) {
                    applyButton.setClickable(false);
                }

                // Both buttons stay unclickable until loadCompanies gets a non-empty success
                // response. applyButton is also disabled if no company has ever loaded.
                companyButton.setClickable(false);
                groupButton.setClickable(false);
                loadCompanies();
            } else {
                filterPanel.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.GONE);
                slideFilterPanel(0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // True when every entry after the leading "All" entry is checked
    public boolean isAllChecked(ListView listView, ArrayList<String> items) {
        // Returns false when the list is empty or holds only "All", because the loop body never
        // runs. For example, with All, A, B where A is checked and B is not, the loop stops at B
        // and returns false.
        boolean allChecked = false;
        int itemCount = items.size();
        if (itemCount > 0) {
            for (int i = 1; i < items.size(); i++) {
                allChecked = listView.isItemChecked(i);
                if (!allChecked) {
                    break;
                }
            }
        }
        return allChecked;
    }

    /**
     * TextWatcher requires this method, but filtering happens only in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Works like restoreCompanyChecks, but stores the split names in groupSelectionItems.
     */
    public void restoreGroupChecks(String items, ListView listView) {
        groupSelectionItems.clear();
        if (items != null) {
            groupSelectionItems.addAll(Arrays.asList(items.split(",")));
            int count = listView.getAdapter().getCount();
            for (int posChk = 0; posChk < count; posChk++) {
                String itemName = (String) listView.getAdapter().getItem(posChk);
                if (groupSelectionItems.contains(itemName)) {
                    listView.setItemChecked(posChk, true);
                } else {
                    listView.setItemChecked(posChk, false);
                }
            }
        }
    }

    /**
     * Returns false and shows a long toast when the range is backwards or longer than seven whole
     * days. Minutes and days are computed by truncating long division.
     */
    public boolean validateDateRange() {
        boolean isValid = true;
        long startTime = fromDate.getTimeInMillis();
        long endTime = toDate.getTimeInMillis();
        long diffTime = endTime - startTime;
        long secondsInMilli = 1000, minsInMilli = secondsInMilli * 60, hoursInMilli = minsInMilli * 60, daysInMilli = hoursInMilli * 24;
        long totalSecond = diffTime / secondsInMilli;
        long totalMins = diffTime / minsInMilli;
        long totalHour = diffTime / hoursInMilli;
        long totalDays = diffTime / daysInMilli;
        String message;
        // Truncation means a to-date less than one minute before the from-date gives totalMins = 0
        // and passes this check.
        if (totalMins < 0) {
            message = getActivity().getString(R.string.to_date_must_be_grater_then_from_date);
            isValid = false;
        } else if (totalDays > 7) {
            message = getActivity().getString(R.string.date_difference_not_allow_more_then_seven_day);
            isValid = false;
        } else {
            message = "";
        }

        if (!message.equals("")) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Works like restoreCompanyChecks for the branch list. Because it matches by exact text, it
     * also depends on the space suffix that loadBranches adds to duplicate names.
     */
    public void restoreBranchChecks(String items, ListView listView) {
        branchSelectionItems.clear();
        if (items != null) {
            branchSelectionItems.addAll(Arrays.asList(items.split(",")));
            int count = listView.getAdapter().getCount();
            for (int posChk = 0; posChk < count; posChk++) {
                String itemName = (String) listView.getAdapter().getItem(posChk);
                if (branchSelectionItems.contains(itemName)) {
                    listView.setItemChecked(posChk, true);
                } else {
                    listView.setItemChecked(posChk, false);
                }
            }
        }
    }

    /**
     * The swipe spinner is stopped at once, even while the request is still running.
     * progressDialog shows the loading state instead.
     */
    @Override
    public void onRefresh() {
        if (validateDateRange()) {
            loadStoppageSummary();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Routes clicks on the filter buttons, the overlay, the date buttons and both apply buttons by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCompany:
                // When no companies are loaded yet, the request is started but the list is toggled
                // straight away. The rows appear once the response arrives.
                if (companyIds.size() == 0) {
                    loadCompanies();
                }
                if (companyListView.getVisibility() == View.VISIBLE) {
                    companyListView.setVisibility(View.GONE);
                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    companyListView.setVisibility(View.VISIBLE);
                    groupListView.setVisibility(View.GONE);
                    lvBranch.setVisibility(View.GONE);
                    companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    restoreCompanyChecks(selectedCompanyNames, companyListView);
                }
                break;

            case R.id.btnGroup:
                if (groupListView.getVisibility() == View.VISIBLE) {
                    groupListView.setVisibility(View.GONE);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    // Groups depend on both the selected companies and branches. A null
                    // selectedBranchIds is passed as is.
                    if (selectedCompanyIds != null)
                        loadGroups(selectedCompanyIds, selectedBranchIds);
                    else {
                        AppUtils.showToast(getActivity(), getActivity().getString(R.string.please_select_company));
                        companyListView.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.INVISIBLE);
                        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    }
                }
                break;

            case R.id.btnFilterApply:
                // Filter apply sends the request and then closes the panel through resetReport.
                // The cleared list is refilled when the asynchronous response arrives.
                if (validateDateRange()) {
                    loadStoppageSummary();
                    resetReport();
                }
                break;

            case R.id.iv_overlay:
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.INVISIBLE);
                    overlayView.setVisibility(View.GONE);
                    slideFilterPanel(0);
                }
                break;

            case R.id.btnFromDate:
                // The picker cannot go past the current time, since maxDate is a fresh calendar
                // for now. The from-date is not otherwise bounded by the to-date until validation.
                new DatePickerBuilder(getActivity().getSupportFragmentManager())
                        .setListener(fromDateListener)
                        .setInitialDate(fromDate.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(getActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;

            case R.id.btnToDate:
                new DatePickerBuilder(getActivity().getSupportFragmentManager())
                        .setListener(toDateListener)
                        .setInitialDate(toDate.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(getActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
            // The main apply button only validates and reloads. Closing the panel is left to the
            // response callback.
            case R.id.btnApply:
                if (validateDateRange()) {
                    loadStoppageSummary();
                }
                break;
            // Branches need a company selection. Without one, the company list is opened and a
            // toast asks the user to pick a company.
            case R.id.btn_branch:
                if (lvBranch.getVisibility() == View.VISIBLE) {
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    if (selectedCompanyIds != null) {
                        loadBranches(selectedCompanyIds);
                    } else {
                        AppUtils.showToast(getActivity(), getActivity().getString(R.string.please_select_company));
                        companyListView.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.GONE);
                        lvBranch.setVisibility(View.GONE);
                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        companyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    }
                }
                break;

        }
    }

    /**
     * Shifts the whole main layout horizontally. 0 restores it, and a negative width reveals the
     * filter panel.
     */
    public void slideFilterPanel(float widthX) {
        mainLayout.setTranslationX(widthX);
    }

    /**
     * Handles a tap on a checkbox row in the company, group or branch list, or on a report row.
     * ListView has already toggled the tapped row's check by the time this runs, so the code reads
     * that new state.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean chkState;
        switch (parent.getId()) {
            case R.id.lvCompany:
                // Any company change clears every stored selection, because branches and groups
                // are fetched per company and old ids could no longer match.
                selectedCompanyNames = "";
                selectedGroupNames = "";
                selectedBranchNames = "";
                selectedCompanyIds = null;
                selectedGroupIds = null;
                selectedBranchIds = null;
                chkState = companyListView.isItemChecked(0);
                // If row 0 was just unchecked, every row is unchecked, and if it was just checked,
                // every row is checked. Tapping any other row unchecks All before All is
                // recomputed.
                if (position == 0 && !chkState) {
                    for (int i = 0; i < companyListView.getAdapter().getCount(); i++) {
                        companyListView.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < companyListView.getAdapter().getCount(); i++) {
                        companyListView.setItemChecked(i, true);
                    }
                } else {
                    companyListView.setItemChecked(0, false);
                }
                // Hide and clear the groups whenever the company selection changes
                if (groupListView.getVisibility() == View.VISIBLE) {
                    groupListView.setVisibility(View.GONE);
                    groupIds.clear();
                    groupNames.clear();
                }

                // Names and ids are read back from the list's checked rows. The ids come from
                // companyIds, which works because it is parallel to the list rows.
                if (companyListView.getCheckedItemPositions() != null) {
                    selectedCompanyNames = AppUtils.getCheckedNames(companyListView);
                    selectedCompanyIds = AppUtils.getCheckedIds(companyListView, companyIds);
                }
                // This re-checks All when the last real row gets checked. For example, with All,
                // A, B where A is checked, tapping B leaves A and B checked and sets row 0 back
                // on.
                companyListView.setItemChecked(0, isAllChecked(companyListView, companyNames));
                break;

            case R.id.lvGroup:
                selectedGroupNames = "";
                selectedGroupIds = null;
                // The same All-row logic is applied to groups. Only the group selection is reset,
                // and company and branch selections are kept.
                chkState = groupListView.isItemChecked(0);
                if (position == 0 && !chkState) {
                    for (int i = 0; i < groupListView.getAdapter().getCount(); i++) {
                        groupListView.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < groupListView.getAdapter().getCount(); i++) {
                        groupListView.setItemChecked(i, true);
                    }
                } else {
                    groupListView.setItemChecked(0, false);
                }

                if (groupListView.getCheckedItemPositions() != null) {
                    selectedGroupNames = AppUtils.getCheckedNames(groupListView);
                    selectedGroupIds = AppUtils.getCheckedIds(groupListView, groupIds);
                }
                groupListView.setItemChecked(0, isAllChecked(groupListView, groupNames));
                break;

            // Opening a detail re-validates the current range, because the dates may have been
            // changed since the last load.
            case R.id.lv_Stopreportlist:
                if (validateDateRange()) {
                    if (isNetworkAvailable()) {
                        try {
                            StoppageSummaryItem item = (StoppageSummaryItem) stoppageAdapter.getItem(position);
                            Intent intent = new Intent(getActivity(), StopDetail.class);
                            // The same date format and range used for the summary are passed on,
                            // so the detail screen covers the same period.
                            intent.putExtra("fromdate", dateTimeFormat.format(fromDate.getTime()));
                            intent.putExtra("todate", dateTimeFormat.format(toDate.getTime()));
                            intent.putExtra("vehicle_id", item.getVehicleId());
                            intent.putExtra("vehicleNo", item.getVehicleNo());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        showNoInternet();
                    }
                }
                break;

            case R.id.lv_branch:
                // A branch change clears the group selection, because loadGroups fetches groups
                // per branch. The company selection is kept.
                selectedBranchIds = null;
                selectedGroupIds = null;
                selectedGroupNames = "";
                chkState = lvBranch.isItemChecked(0);
                if (position == 0 && !chkState) {
                    for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                        lvBranch.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                        lvBranch.setItemChecked(i, true);
                    }
                } else {
                    lvBranch.setItemChecked(0, false);
                }
                if (lvBranch.getCheckedItemPositions() != null) {
                    selectedBranchNames = AppUtils.getCheckedNames(lvBranch);
                    selectedBranchIds = AppUtils.getCheckedIds(lvBranch, branchIds);
                }
                lvBranch.setItemChecked(0, isAllChecked(lvBranch, branchNames));
                break;
        }
    }

    /**
     * The report is filtered on every keystroke. When nothing matches, a message is shown with the
     * query highlighted.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            reportListView.smoothScrollToPosition(0);
            // The query is lowercased with Locale.ENGLISH so the result does not depend on the
            // device locale.
            String text = searchEdit.getText().toString().toLowerCase(Locale.ENGLISH);
            stoppageAdapter.filter(text);
            if (stoppageAdapter.getCount() == 0) {
                String noMatch = getActivity().getString(R.string.no_match_found_for);
                noDataText.setText(noMatch);
                // The highlight runs from just after the message to its end. For example, an
                // 18-character message and query "ab" give a 21-character text, highlighted from
                // 18 to 21 to cover the space and "ab".
                AppUtils.highlightText(noMatch + " " + s.toString(), noMatch.length(), (s.length() + noMatch.length()) + 1, noDataText);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
