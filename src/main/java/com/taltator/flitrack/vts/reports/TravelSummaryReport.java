/*
 * Shows a per-vehicle travel summary for a chosen date range, narrowed by company, branch and
 * group filters picked in a slide-in panel. onCreateView binds the views, starts the range at
 * 00:00:00 of the day given by AppUtils.getCalendar, and requests the summary at once. The Apply
 * button requests again after isValidDateRange accepts the range. Opening the panel loads
 * companies, and branches or groups are fetched on demand for the checked companies. List clicks
 * store the checked names and ids in fields that loadTravelSummary sends, and tapping a result row
 * opens TravelDetail with the same range.
 */
package com.taltator.flitrack.vts.reports;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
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
import com.taltator.flitrack.vts.adapters.TravelSummaryAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.TravelSummaryItem;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.slideDatePicker.DatePickerListener;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker;
import com.taltator.flitrack.vts.slideDatePicker.SlideDatePicker.DatePickerBuilder;
import com.taltator.flitrack.vts.widgets.BaseFragment;
import com.taltator.flitrack.vts.widgets.LoadingDialog;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is its own listener for the search box, every button and all four lists, so onClick
 * and onItemClick choose their work by view id.
 */
public class TravelSummaryReport extends BaseFragment implements TextWatcher, android.view.View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; it covers only
     * the two annotated fields lvBranch and btnBranch.
     */
    Unbinder unbinder;
    private static String reportTitle = "Travel Summary";

    private TextView noDataText;
    private ListView travelList;
    private EditText searchEdit;
    private Button fromDateButton;
    private Button toDateButton;
    private View rootView;
    private TravelSummaryAdapter travelAdapter;
    /**
     * Bounds of the report range; the date pickers write into them, and loadTravelSummary zeroes
     * their seconds before formatting.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    /**
     * dateTimeFormat produces the strings sent to the server and to TravelDetail;
     * displayDateFormat adds a line break so the buttons show the date above the time.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat displayDateFormat;
    private DatePickerListener fromDatePicker;
    private DatePickerListener toDatePicker;
    private String userId;

    private ArrayAdapter<String> checkListAdapter;
    private Button btnCompany;
    private Button btnGroup;
    private Button btnFilterApply;
    private ListView companyList;
    private ListView groupList;
    private ViewGroup filterPanel;
    private LinearLayout reportLayout;
    private ImageView overlayView;
    /**
     * The name and id lists run in parallel: row i of a selector ListView shows name i and maps to
     * id i, and index 0 always holds "All" with id "0" once a load succeeds.
     */
    private ArrayList<String> companyNameList;
    private ArrayList<String> companyIdList;
    /**
     * Stays null until a company row is clicked; the group and branch buttons refuse to load while
     * it is null.
     */
    private String companyIds;
    private String groupIds;
    private ArrayList<String> groupIdList;
    private ArrayList<String> groupNameList;
    private ProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    /**
     * Checked-row maps taken from the ListViews in onItemClick; only their null check is used
     * before the names and ids are read.
     */
    private SparseBooleanArray companyCheckedPositions;
    private SparseBooleanArray groupCheckedPositions;
    /**
     * Scratch lists refilled by the restore methods from the comma-separated name strings.
     */
    private ArrayList<String> groupSelection, companySelection, branchSelection;
    /**
     * Names of the checked rows, split at commas by the restore methods so the check marks come
     * back after a list is rebuilt; "" means nothing was chosen.
     */
    private String companyNames = "";
    private String groupNames = "";
    private String branchIds;
    /**
     * Handle for the latest summary request, disposed in onDestroyView.
     */
    private Disposable requestSubscription;
    /**
     * These two views are injected by ButterKnife, unlike the rest which are found with
     * findViewById, so they are usable only after bind in onCreateView.
     */
    @BindView(R.id.lv_branch)
    ListView lvBranch;
    @BindView(R.id.btn_branch)
    Button btnBranch;
    private String branchNames = "";
    private ArrayList<String> branchIdList;
    private ArrayList<String> branchNameList;
    private ArrayAdapter branchAdapter;
    private SparseBooleanArray branchCheckedPositions;

    /**
     * Fetches the groups for the given company and branch ids and rebuilds the group list, keeping
     * "All" at row 0, then reapplies the saved check marks and recomputes the "All" row.
     */
    private void loadGroups(String companiesId, String branchesId) {
        showProgress(true);
        try {
            // enqueue runs the call off the main thread and Retrofit on Android delivers these
            // callbacks on the main thread, so the callbacks may touch views directly.
            getApiService().getGroups("getGroup", getAppPreferences().getUserId(),
                    companiesId, branchesId).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        showProgress(false);
                        AppConfigResponse appConfigResponse = response.body();
                        if (appConfigResponse != null) {
                            if (appConfigResponse.result.equals("SUCCESS")) {
                                if (appConfigResponse.data.size() > 0) {
                                    // Clearing both lists before adding keeps them the same
                                    // length, so row i of groupList still maps to
                                    // groupIdList.get(i).
                                    groupIdList.clear();
                                    groupNameList.clear();
                                    groupIdList.add("0");
                                    groupNameList.add("All");
                                    for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                        JsonObject appConfigDetail = appConfigResponse.data.get(i);
                                        String groupId = appConfigDetail.get("GROUPID").getAsString();
                                        String groupName = appConfigDetail.get("GROUPNAME").getAsString();
                                        // Leaves only the group list open, with the arrows marking
                                        // the group section as the expanded one.
                                        companyList.setVisibility(View.GONE);
                                        lvBranch.setVisibility(View.GONE);

                                        groupNameList.add(groupName);
                                        groupIdList.add(groupId);
                                        btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                        btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);

                                    }
                                    groupList.setVisibility(View.VISIBLE);
                                    // The adapter wraps groupNameList itself, so the rows shown
                                    // are the names just collected, including "All" at row 0.
                                    checkListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, groupNameList);

                                    groupList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                    groupList.setAdapter(checkListAdapter);
                                    // Saved group names are matched by row text; a company click
                                    // sets groupNames to "", which leaves every row unchecked.
                                    if (companyNames != null) {
                                        restoreGroupSelection(groupNames, groupList);
                                    }
                                    // set "All"
                                    groupList.setItemChecked(0, areAllItemsChecked(groupList, groupNameList));


                                } else {
                                    // With no groups the id and name lists are emptied, so no
                                    // stale group can be mapped to an id later.
                                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.no_group_available));
                                    companyList.setVisibility(View.GONE);
                                    groupIdList.clear();
                                    groupNameList.clear();
                                    btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                                }
                            } else {
                                showToast(getActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
                            showToast(getActivity().getString(R.string.oops_something_wrong_server));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    // A network or conversion failure hides the spinner and shows the generic
                    // server error.
                    showProgress(false);
                    showToast(getActivity().getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the filter panel, removes the overlay and slides the report back to its resting
     * position; the adapter is refreshed first when it exists.
     */
    private void resetFilterPanel() {
        if (travelAdapter != null)
            travelAdapter.notifyDataSetChanged();
        filterPanel.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.GONE);
        setContentTranslation(0.0f);
    }

    /**
     * Requests the user's companies each time the filter panel opens and fills the company list
     * with "All" at row 0, then reapplies the saved company checks.
     */
    private void loadCompanies() {
        showProgress(true);
        try {
            getApiService().getCompany("getCompany", getAppPreferences().getUserId(), null).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        showProgress(false);
                        AppConfigResponse appConfigResponse = response.body();
                        if (appConfigResponse != null) {
                            if (appConfigResponse.result.equals("SUCCESS")) {
                                if (appConfigResponse.data.size() > 0) {
                                    companyNameList.clear();
                                    companyIdList.clear();
                                    // Id "0" stands beside the "All" label so the ids and rows
                                    // stay aligned from index 0.
                                    companyIdList.add("0");
                                    companyNameList.add("All");
                                    for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                        JsonObject appConfigDetail = appConfigResponse.data.get(i);
                                        String companyId = appConfigDetail.get("COMPANYID").getAsString();
                                        String companyName = appConfigDetail.get("COMPANYNAME").getAsString();
                                        companyNameList.add(companyName);
                                        companyIdList.add(companyId);
                                    }
                                    checkListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, companyNameList);
                                    companyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                    companyList.setAdapter(checkListAdapter);
                                    // At this point the list holds at least the "All" row, so the
                                    // buttons disabled in onOptionsItemSelected become clickable
                                    // whenever the server returned companies.
                                    if (companyNameList.size() > 0) {
                                        btnCompany.setClickable(true);
                                        btnGroup.setClickable(true);
                                        btnFilterApply.setClickable(true);
                                    }
                                    // On the first load companyNames is "", and "".split(",")
                                    // gives a single empty entry that matches no row, so every row
                                    // starts unchecked.
                                    restoreCompanySelection(companyNames, companyList);
                                    // set "All"
                                    companyList.setItemChecked(0, areAllItemsChecked(companyList, companyNameList));
                                }
                            } else {
                                showToast(getActivity().getString(R.string.oops_something_wrong_server));
                            }
                        } else {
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
     * Clears the search, formats the range, empties the current rows and requests the summary with
     * the stored company, branch and group ids, any of which may be null.
     */
    private void loadTravelSummary() {
        // Clearing the text fires onTextChanged, which filters the adapter with an empty string
        // before the new data arrives.
        searchEdit.setText(null);
        // Zeroing seconds sends minute-aligned times; for example 14:35:27 becomes 14:35:00 in the
        // dd-MM-yyyy HH:mm:ss string.
        fromCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.SECOND, 0);

        String from = dateTimeFormat.format(fromCalendar.getTime());
        String to = dateTimeFormat.format(toCalendar.getTime());
        loadingDialog.show();
        // A previous no-data or no-match message is cleared and hidden before the new request.
        if (noDataText.getText().length() > 0) {
            searchEdit.setText("");
            searchEdit.clearFocus();
            noDataText.setVisibility(View.GONE);
        }
        if (travelAdapter != null) {
            travelAdapter.clearData();
        }
        // The request runs on a new thread and its result is observed on the main thread, so
        // onNext and onError may update views.
        getApiService().getTravelSummary("getTravelSummary", getAppPreferences().getUserId(),
                from, to, companyIds, branchIds, groupIds)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse<ArrayList<TravelSummaryItem>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept so onDestroyView() can act on the pending request after the views are unbound.
                requestSubscription = disposable;
            }

            @Override
            public void onNext(ApiResponse<ArrayList<TravelSummaryItem>> response) {
                // The dialog is dismissed first, so it closes on every onNext path.
                loadingDialog.dismiss();
                if (response != null) {
                    if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                        ArrayList<TravelSummaryItem> reportList = response.getData();
                        // The adapter was cleared before the request, so an empty list leaves no
                        // rows and only the no_data message shows.
                        if (reportList.size() > 0) {
                            noDataText.setVisibility(View.GONE);
                            travelAdapter.setData(reportList);
                        } else {
                            noDataText.setText(getActivity().getString(R.string.no_data));
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showToast(getActivity().getString(R.string.oops_something_wrong_server));
                    }

                    // A successful or failed result closes an open filter panel the same way
                    // resetFilterPanel does.
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        filterPanel.setVisibility(View.INVISIBLE);
                        overlayView.setVisibility(View.GONE);
                        setContentTranslation(0.0f);
                    }
                } else {
                    showToast(getActivity().getString(R.string.oops_something_wrong_server));
                }
            }

            @Override
            public void onError(Throwable error) {
                // Any error from the request or its conversion closes the dialog and shows the
                // generic server message.
                loadingDialog.dismiss();
                showToast(getActivity().getString(R.string.oops_something_wrong_server));
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Fetches branches for the checked companies and rebuilds lvBranch with "All" at row 0,
     * closing the company and group lists, then restores the saved branch checks.
     */
    private void loadBranches(String companiesIds) {
        showProgress(true);
        try {
            getApiService().getBranches("getBranch", getAppPreferences().getUserId(), companiesIds).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {
                        AppConfigResponse appConfigResponse = response.body();
                        showProgress(false);
                        if (appConfigResponse != null) {

                            if (appConfigResponse.result.equals("SUCCESS")) {
                                if (appConfigResponse.data.size() > 0) {
                                    branchIdList.clear();
                                    branchNameList.clear();
                                    branchIdList.add("0");
                                    branchNameList.add("All");
                                    for (int i = 0; i < appConfigResponse.data.size(); i++) {
                                        JsonObject branchesDetail = appConfigResponse.data.get(i);
                                        // Branch rows use lowercase keys, unlike the uppercase
                                        // keys of companies and groups.
                                        String branchId = branchesDetail.get("branch_id").getAsString();
                                        String branchName = branchesDetail.get("branch_name").getAsString();
                                        companyList.setVisibility(View.GONE);
                                        groupList.setVisibility(View.GONE);
                                        // keep duplicate branch names distinguishable
                                        if (branchNameList.contains(branchName))
                                            branchName = branchName + " ";

                                        branchNameList.add(branchName);
                                        branchIdList.add(branchId);
                                        lvBranch.setVisibility(View.VISIBLE);
                                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                                        btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);


                                    }
                                    // The branch list uses the app's own row layout, which must
                                    // contain a TextView with id android.R.id.text1.
                                    branchAdapter = new ArrayAdapter(activity, R.layout.lay_live_track_filter, android.R.id.text1, branchNameList);

                                    lvBranch.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                                    lvBranch.setAdapter(branchAdapter);
                                    if (companyNames != null) {
                                        restoreBranchSelection(branchNames, lvBranch);
                                    }
                                    // set "All"
                                    lvBranch.setItemChecked(0, areAllItemsChecked(lvBranch, branchNameList));

                                } else {
                                    // With no branches a short toast is shown toward the end edge
                                    // and both branch lists are emptied so no stale id is mapped.
                                    Toast toast = Toast.makeText(activity, activity.getString(R.string.no_branch_available), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.END, 50, 0);
                                    toast.show();
                                    branchIdList.clear();
                                    branchNameList.clear();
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
                        // Unlike the other loaders, a parsing exception here also shows a short
                        // "error" toast.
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
     * Finds the report views, wires the search box and the Apply button, and creates the loading
     * dialog that loadTravelSummary shows again on the same instance, so one dismiss closes it.
     */
    private void bindViews() {
        noDataText = rootView.findViewById(R.id.txtNoDataAvalable);
        searchEdit = rootView.findViewById(R.id.edSearch);
        fromDateButton = rootView.findViewById(R.id.btnFromDate);
        toDateButton = rootView.findViewById(R.id.btnToDate);
        travelList = rootView.findViewById(R.id.travelList);
        Button applyButton = rootView.findViewById(R.id.btnApply);

        searchEdit.addTextChangedListener(this);
        applyButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialogTheme);
        loadingDialog.show();
    }

    /**
     * Hides the keyboard opened for the search box.
     */
    private void hideKeyboard() {
        AppUtils.hideKeyboard(getActivity(), searchEdit);
    }


    /**
     * Order matters: ButterKnife must bind before lvBranch and btnBranch get listeners, the lists
     * must exist before any loader fills them, and bindViews must run before the date labels and
     * the first request use its views and dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.travel_summary_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        progressDialog = new LoadingDialog2(getActivity());
        groupSelection = new ArrayList<String>();
        branchSelection = new ArrayList<String>();
        companySelection = new ArrayList<String>();

        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.TRAVEL_SUMMARY);

        reportLayout = rootView.findViewById(R.id.travelReportMain);
        filterPanel = rootView.findViewById(R.id.filterPanel);
        companyNameList = new ArrayList<String>();
        companyIdList = new ArrayList<String>();
        groupIdList = new ArrayList<String>();
        groupNameList = new ArrayList<String>();

        // Creates loadingDialog and the search, date and result views that the rest of this method
        // uses.
        bindViews();
        btnCompany = rootView.findViewById(R.id.btnCompany);
        btnGroup = rootView.findViewById(R.id.btnGroup);
        btnFilterApply = rootView.findViewById(R.id.btnFilterApply);
        companyList = rootView.findViewById(R.id.lvCompany);
        groupList = rootView.findViewById(R.id.lvGroup);
        overlayView = rootView.findViewById(R.id.iv_overlay);
        companyList.setOnItemClickListener(this);
        groupList.setOnItemClickListener(this);

        btnCompany.setOnClickListener(this);
        btnGroup.setOnClickListener(this);
        btnFilterApply.setOnClickListener(this);
        overlayView.setOnClickListener(this);

        branchIdList = new ArrayList<String>();
        branchNameList = new ArrayList<String>();
        lvBranch.setOnItemClickListener(this);
        btnBranch.setOnClickListener(this);
        userId = AppPreferences.getInstance(getActivity()).getUserId();
        fromCalendar = AppUtils.getCalendar(getActivity());
        toCalendar = AppUtils.getCalendar(getActivity());
        dateTimeFormat = AppUtils.getDateFormat(getActivity(), "dd-MM-yyyy HH:mm:ss");
        displayDateFormat = AppUtils.getDateFormat(getActivity(), "dd-MM-yyyy \n HH:mm");
        // Only the from bound is moved to 00:00:00; if getCalendar gives 14:35, the first request
        // covers 00:00 to 14:35 of that day.
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromDateButton.setText(displayDateFormat.format(fromCalendar.getTime()));
        toDateButton.setText(displayDateFormat.format(toCalendar.getTime()));
        // Picking a date only updates the calendar and its label; no request is sent until Apply
        // is pressed.
        toDatePicker = new DatePickerListener() {

            @Override
            public void onDateSet(Date date) {
                toCalendar.setTime(date);
                toDateButton.setText(displayDateFormat.format(date));
            }
        };

        fromDatePicker = new DatePickerListener() {

            @Override
            public void onDateSet(Date date) {
                fromCalendar.setTime(date);
                fromDateButton.setText(displayDateFormat.format(date));
            }
        };
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        travelList.setOnItemClickListener(this);
        travelAdapter = new TravelSummaryAdapter(getActivity());
        travelList.setAdapter(travelAdapter);
        // The first request is sent with no company, branch or group chosen, so all three id
        // fields are null.
        loadTravelSummary();
        return rootView;
    }

    /**
     * Shifts the report layout sideways by the given pixels; the panel opens with the negative
     * panel width so the report slides left beside it, and 0 puts it back.
     */
    public void setContentTranslation(float factor) {

        reportLayout.setTranslationX(factor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's own options menu is created and its items reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu that holds the filter item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_livetracking, menu);
    }

    /**
     * Checks each row whose text equals one of the comma-separated names and unchecks every other
     * row; with rows All, A, B, C and "A,C", rows 1 and 3 are checked. A null string returns after
     * clearing the selection and leaves the checks as they are.
     */
    public void restoreGroupSelection(String groupNames, ListView groupList) {
        groupSelection.clear();

        if (groupNames != null) {
            groupSelection.addAll(Arrays.asList(groupNames.split(",")));
        } else return;

        int totalGroupData = groupList.getAdapter().getCount();
        for (int i = 0; i < totalGroupData; i++) {
            String itemValue = (String) groupList.getAdapter().getItem(i);
            if (groupSelection.contains(itemValue)) {
                groupList.setItemChecked(i, true);
            } else
                groupList.setItemChecked(i, false);
        }
    }


    /**
     * The filter item toggles the panel; opening it disables the group and apply buttons until
     * loadCompanies succeeds, and disables the company button only when no companies have been
     * loaded yet.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_filter) {
            hideKeyboard();
            if (filterPanel.getVisibility() == View.INVISIBLE) {
                filterPanel.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                setContentTranslation(-filterPanel.getWidth());
                if (companyIdList.size() == 0)
                    btnCompany.setClickable(false);
                btnGroup.setClickable(false);
                btnFilterApply.setClickable(false);

                loadCompanies();
            } else {
                filterPanel.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.GONE);
                setContentTranslation(0.0f);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports whether every row after "All" is checked, walking from index 1 and stopping at the
     * first unchecked row. With rows All, A, B and both A and B checked it returns true; with A
     * unchecked it stops at index 1 and returns false. A list of only "All", or an empty list,
     * returns false.
     */
    public boolean areAllItemsChecked(ListView listView, ArrayList<String> arrayList) {
        boolean allChecked = false;
        if (arrayList.size() > 0) {
            for (int i = 1; i < arrayList.size(); i++) {
                allChecked = listView.isItemChecked(i);
                if (!allChecked) {
                    break;
                }
            }
        }
        return allChecked;
    }

    /**
     * Filtering happens in onTextChanged, so nothing is needed after the change.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Same matching as restoreGroupSelection, applied to the company list.
     */
    public void restoreCompanySelection(String companyNames, ListView companyList) {
        companySelection.clear();
        if (companyNames != null) {
            companySelection.addAll(Arrays.asList(companyNames.split(",")));
        } else return;
        int totalCompanyData = companyList.getAdapter().getCount();
        for (int i = 0; i < totalCompanyData; i++) {
            String itemValue = (String) companyList.getAdapter().getItem(i);
            if (companySelection.contains(itemValue)) {
                companyList.setItemChecked(i, true);
            } else
                companyList.setItemChecked(i, false);
        }
    }

    /**
     * Accepts the range when the to time is not earlier than the from time and the whole days
     * between them number at most seven.
     */
    public boolean isValidDateRange() {
        boolean isValid = false;
        long fromDateMillies = fromCalendar.getTimeInMillis();
        long toDateMilles = toCalendar.getTimeInMillis();
        // Integer division truncates toward zero, so 7 days 23 hours gives days 7 and passes while
        // 8 full days fails, and a to time under one minute before the from time gives minutes 0
        // and is not rejected. Equal times pass.
        long differMillie = toDateMilles - fromDateMillies;
        long seconds = differMillie / 1000;
        long minutes = differMillie / (60 * 1000);
        long hours = differMillie / (60 * 60 * 1000);
        long days = differMillie / (24 * 60 * 60 * 1000);
        if (minutes < 0) {
            // seconds and hours feed only this log line; the checks use minutes and days.
            Log.e("dhours", hours + "\t from millie" + fromDateMillies + "\tto millies" + toDateMilles);
            Toast.makeText(getActivity(), getActivity().getString(R.string.to_date_must_be_grater_then_from_date), Toast.LENGTH_LONG).show();
        } else {
            if (days <= 7) {
                isValid = true;
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.date_difference_not_allow_more_then_seven_day), Toast.LENGTH_LONG).show();
            }
        }
        return isValid;
    }


    /**
     * No work is needed before the text changes.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Same matching as restoreGroupSelection, applied to the branch list; duplicate names rely on
     * the trailing space added in loadBranches.
     */
    public void restoreBranchSelection(String branchNames, ListView branchList) {
        branchSelection.clear();
        if (branchNames != null) {
            branchSelection.addAll(Arrays.asList(branchNames.split(",")));
        } else return;
        int totalBranchData = branchList.getAdapter().getCount();
        for (int i = 0; i < totalBranchData; i++) {
            String itemValue = (String) branchList.getAdapter().getItem(i);
            if (branchSelection.contains(itemValue)) {
                branchList.setItemChecked(i, true);
            } else
                branchList.setItemChecked(i, false);
        }
    }

    /**
     * Unbinds the ButterKnife views, disposes the pending summary request so its observer receives
     * no more events once the views are released, and closes the dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (requestSubscription != null)
            requestSubscription.dispose();
        // The disposed request can no longer dismiss its dialog.
        loadingDialog.dismiss();
    }


    /**
     * All buttons and the overlay route here; the date buttons, both applies, the overlay and the
     * three section headers are told apart by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFromDate:
                // The picker opens at the current from time and cannot go past the time given by
                // AppUtils.getCalendar when it opens; the choice reaches fromDatePicker.
                new DatePickerBuilder(getActivity().getSupportFragmentManager())
                        .setListener(fromDatePicker)
                        .setInitialDate(fromCalendar.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(getActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
            case R.id.btnToDate:
                new DatePickerBuilder(getActivity().getSupportFragmentManager())
                        .setListener(toDatePicker)
                        .setInitialDate(toCalendar.getTime())
                        .setTheme(SlideDatePicker.HOLO_DARK)
                        .setIs24HourTime(true)
                        .setMaxDate(AppUtils.getCalendar(getActivity()).getTime())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
            case R.id.btnApply:
                // The report's own Apply checks the range before requesting, unlike
                // btnFilterApply, which requests directly.
                if (isValidDateRange()) {
                    hideKeyboard();
                    loadTravelSummary();
                }
                break;

            // Tapping the dimmed overlay closes the panel and slides the report back.
            case R.id.iv_overlay:
                filterPanel.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.GONE);
                setContentTranslation(0.0f);
                break;

            // Toggles the company list; opening it closes the branch and group lists, flips the
            // arrows and reapplies the saved company checks.
            case R.id.btnCompany:
                if (companyList.getVisibility() == View.VISIBLE) {
                    companyList.setVisibility(View.GONE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);

                } else {
                    companyList.setVisibility(View.VISIBLE);
                    groupList.setVisibility(View.GONE);
                    lvBranch.setVisibility(View.GONE);
                    btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    restoreCompanySelection(companyNames, companyList);
                }

                break;
            // Groups are fetched again on every open and need a company choice, because the
            // request filters by the checked companies and branches.
            case R.id.btnGroup:
                if (groupList.getVisibility() == View.VISIBLE) {
                    groupList.setVisibility(View.GONE);
                    btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    if (companyIds != null) {
                        // branchIds may still be null here when no branch was chosen.
                        loadGroups(companyIds, branchIds);
                    } else {
                        // Without a company the company list is opened and the group list stays
                        // closed.
                        AppUtils.showToast(getActivity(), getActivity().getString(R.string.please_select_company));
                        companyList.setVisibility(View.VISIBLE);
                        groupList.setVisibility(View.GONE);
                        lvBranch.setVisibility(View.GONE);
                        btnGroup.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    }
                }

                break;
            // Requests with the current filter ids, then closes the panel.
            case R.id.btnFilterApply:
                loadTravelSummary();
                resetFilterPanel();
                break;
            // Branches, like groups, are fetched again on every open and need a company choice.
            case R.id.btn_branch:
                if (lvBranch.getVisibility() == View.VISIBLE) {
                    lvBranch.setVisibility(View.GONE);
                    btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                } else {
                    if (companyIds != null) {
                        loadBranches(companyIds);
                    } else {
                        AppUtils.showToast(getActivity(), getActivity().getString(R.string.please_select_company));
                        lvBranch.setVisibility(View.VISIBLE);
                        lvBranch.setVisibility(View.GONE);
                        btnBranch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                        btnCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rotatedrawable, 0);
                    }
                }
                break;
        }
    }


    /**
     * Handles clicks on the result list and on the three selector lists, telling them apart by the
     * parent's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewId = parent.getId();
        if (viewId == R.id.travelList) {
            // The detail screen receives the same range as the summary, so it is checked again
            // before opening.
            if (isValidDateRange()) {
                if (isNetworkAvailable()) {
                    try {
                        // position refers to the adapter's current, possibly filtered, rows.
                        TravelSummaryItem reportItem = (TravelSummaryItem) travelAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), TravelDetail.class);
                        intent.putExtra("fromdate", dateTimeFormat.format(fromCalendar.getTime()));
                        intent.putExtra("todate", dateTimeFormat.format(toCalendar.getTime()));
                        intent.putExtra("vehicle_id", reportItem.getVehicleId());
                        intent.putExtra("vehicleNo", reportItem.getVehicleNo());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    showNoInternet();
            }
        } else if (viewId == R.id.lvCompany) {
            // Any company click drops all saved names and ids, because branches and groups are
            // fetched for the chosen companies.
            companyNames = "";
            groupNames = "";
            branchNames = "";
            companyIds = null;
            groupIds = null;
            branchIds = null;
            // In multiple-choice mode the ListView toggles the row before calling this listener,
            // so row 0 unchecked here means "All" was just cleared.
            if (position == 0 && !companyList.isItemChecked(0)) {
                //Check or uncheck all child items

                for (int i = 0; i < companyList.getAdapter().getCount(); i++) {
                    companyList.setItemChecked(i, false);
                }
            } else if (position == 0) {
                for (int i = 0; i < companyList.getAdapter().getCount(); i++) {
                    companyList.setItemChecked(i, true);
                }
            } else {
                //Uncheck the "All" option
                companyList.setItemChecked(0, false);
            }
            // group list visibility = false
            if (groupList.getVisibility() == View.VISIBLE) {
                groupList.setVisibility(View.GONE);
                groupIdList.clear();
                groupNameList.clear();

            }
            // In multiple-choice mode this map is normally non-null, so the names and ids of the
            // checked rows are read from the list through AppUtils.
            companyCheckedPositions = companyList.getCheckedItemPositions();
            if (companyCheckedPositions != null) {
                companyNames = AppUtils.getCheckedNames(companyList);
                companyIds = AppUtils.getCheckedIds(companyList, companyIdList);
            }
            // Example with rows All, A, B: checking A and then B leaves "All" checked after this
            // step, and unchecking A afterwards clears it.
            companyList.setItemChecked(0, areAllItemsChecked(companyList, companyNameList));
        } else if (viewId == R.id.lvGroup) {
            // Only the group ids are reset here; groupNames is replaced by the fresh values below.
            groupIds = null;
            if (position == 0 && !groupList.isItemChecked(0)) {
                //Check or uncheck all child items
                for (int i = 0; i < groupList.getAdapter().getCount(); i++) {
                    groupList.setItemChecked(i, false);
                }
            } else if (position == 0) {
                for (int i = 0; i < groupList.getAdapter().getCount(); i++) {
                    groupList.setItemChecked(i, true);
                }
            } else {
                //Uncheck the "All" option
                groupList.setItemChecked(0, false);
            }
            groupCheckedPositions = groupList.getCheckedItemPositions();
            if (groupCheckedPositions != null) {
                groupNames = AppUtils.getCheckedNames(groupList);
                groupIds = AppUtils.getCheckedIds(groupList, groupIdList);
            }
            groupList.setItemChecked(0, areAllItemsChecked(groupList, groupNameList));

        } else if (viewId == R.id.lv_branch) {
            // Changing branches also drops the group choice, because groups are fetched for the
            // chosen branches.
            branchIds = null;
            groupIds = null;
            groupNames = "";
            if (position == 0 && !lvBranch.isItemChecked(0)) {
                //Check or uncheck all child items
                for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                    lvBranch.setItemChecked(i, false);
                }
            } else if (position == 0) {
                for (int i = 0; i < lvBranch.getAdapter().getCount(); i++) {
                    lvBranch.setItemChecked(i, true);
                }
            } else {
                //Uncheck the "All" option
                lvBranch.setItemChecked(0, false);
            }
            branchCheckedPositions = lvBranch.getCheckedItemPositions();
            if (branchCheckedPositions != null) {
                branchNames = AppUtils.getCheckedNames(lvBranch);
                branchIds = AppUtils.getCheckedIds(lvBranch, branchIdList);
            }
            lvBranch.setItemChecked(0, areAllItemsChecked(lvBranch, branchNameList));
        }
    }


    /**
     * Filters the result rows by the lowercased search text and shows a no-match message when
     * nothing is left.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            travelList.smoothScrollToPosition(0);
            // Lowercasing with the English locale keeps the case folding the same whatever the
            // device locale is.
            String strSearch = searchEdit.getText().toString().toLowerCase(Locale.ENGLISH);
            travelAdapter.filter(strSearch);
            if (travelAdapter.getCount() == 0) {
                String noMatFound = getActivity().getString(R.string.no_match_found_for);
                noDataText.setText(noMatFound);
                // The highlight spans from the end of the message to the end of the query; with an
                // 18-character message and "abc" it covers indexes 18 to 22, the joining space and
                // the query.
                AppUtils.highlightText(noMatFound + " " + text.toString(), noMatFound.length(), text.length() + noMatFound.length() + 1, noDataText);
                noDataText.setVisibility(View.VISIBLE);
            } else
                noDataText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
