/*
 * Drives an Android form that registers a GPS device for a vehicle and, optionally, a new company,
 * branch and login. onCreate binds the views and calls fetchInitialData. Its response fills the
 * device-model, vehicle-model, reseller and company lists, and only then attaches the selection
 * listeners that run the cascade in onItemSelected: a reseller choice reloads companies, device
 * models and themes, a company choice reloads branches and users, and a branch choice reloads
 * users. Picking a device model from the autocomplete fetches its port specifications into a
 * bottom sheet, whose state callback swaps the toolbar and a dimming image. The ids chosen in the
 * spinners live in fields that the fetch methods and the save request read, so each field must be
 * set before the call that sends it.
 */
package com.taltator.flitrack.vts.main;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.NamedItemAdapter;
import com.taltator.flitrack.vts.adapters.PortAllocationAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.model.PortAllocation;
import com.taltator.flitrack.vts.model.PortSpec;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.LockableBottomSheetBehavior;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the listener for several things: text changes, clicks and focus on the device-model
 * box, item clicks in its dropdown, and selections on all seven spinners. Each callback branches
 * on the view id or on the name of the selected item.
 */
public class AddDeviceActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Id of the chosen branch. It is 0 both when nothing is chosen and for "Add New", since both
     * placeholder items carry id 0; fetchUsers and the save request send it as is.
     */
    private int branchId;
    private int resellerId;
    /**
     * Set from the company spinner or, for a company admin, from the first entry of the initial
     * company data; fetchLocations and fetchUsers read it.
     */
    private int companyId;
    /**
     * Replaced by the language code of a save response, and used to decide whether the server's
     * localized message is shown instead of the plain one.
     */
    private String language = "en";
    /**
     * Behaviour of the port-specification sheet. With a peek height of 0, the collapsed state puts
     * the sheet out of view.
     */
    private BottomSheetBehavior bottomSheet;
    /**
     * Ids picked in the theme, user, group and model lists. Each stays 0 until a selection sets
     * it; for the device model, only a dropdown click sets it.
     */
    private int themeId, userId, userGroupId, vehicleModelId, deviceModelId;

    /**
     * Formats the picked expiry date for the request. The zeros in its pattern are literal text,
     * so the time part is always written as midnight.
     */
    private SimpleDateFormat serverDateFormat;
    private SimpleDateFormat displayDateFormat;
    /**
     * Holds the last picked expiry date so the picker reopens on it; unchecking the licence box
     * replaces it with a fresh calendar from AppUtils.
     */
    private Calendar calendar;
    /**
     * Null unless a date has been picked while the licence box was checked; sent unchanged in the
     * save request.
     */
    private String expireDate;
    /**
     * Each adapter lists PortAllocation items, each an id plus a name. The placeholders
     * "--Select--" and "Add New" that lead some lists are recognised throughout by their name, not
     * by their id.
     */
    private NamedItemAdapter resellerAdapter;
    private NamedItemAdapter companyAdapter;
    private NamedItemAdapter vehicleModelAdapter;
    private NamedItemAdapter userGroupAdapter;
    private NamedItemAdapter themeAdapter;
    private NamedItemAdapter userAdapter;
    private NamedItemAdapter branchAdapter;
    private NamedItemAdapter deviceModelAdapter;

    /**
     * Holds the port rows shown in the sheet; its countActivePorts feeds the port button label and
     * its buildPortJson feeds the save request.
     */
    private PortAllocationAdapter portAllocationAdapter;
    /**
     * Specifications of the model last fetched. While this list is empty, the port button refuses
     * to open the sheet.
     */
    private ArrayList<PortSpec> portSpecifications;
    /**
     * Name of the model last picked from the dropdown. The save and port buttons compare it with
     * the typed text, so editing the text after a pick makes both refuse until a model is picked
     * again.
     */
    private String selectedDeviceModel = "";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.act_device_model)
    AppCompatAutoCompleteTextView actDeviceModel;
    @BindView(R.id.ed_vehicle_number)
    PasswordEditText edVehicleNumber;
    @BindView(R.id.ed_mobile_number)
    AppCompatEditText edMobileNumber;
    @BindView(R.id.ed_sim_number)
    AppCompatEditText edSimNumber;
    @BindView(R.id.ed_imei)
    AppCompatEditText edImei;
    @BindView(R.id.sp_reseller)
    AppCompatSpinner spReseller;
    @BindView(R.id.sp_branch)
    AppCompatSpinner spBranch;
    @BindView(R.id.sp_user)
    AppCompatSpinner spUser;
    @BindView(R.id.sp_theme)
    AppCompatSpinner spTheme;
    @BindView(R.id.sp_user_group)
    AppCompatSpinner spUserGroup;
    @BindView(R.id.sp_vehicle_model)
    AppCompatSpinner spVehicleModel;
    /**
     * Shown only while the licence box is checked; it holds the expiry date field.
     */
    @BindView(R.id.panel_expire_date)
    ViewGroup panelExpireDate;
    @BindView(R.id.chk_vehicle_licence)
    AppCompatCheckBox chVehicleLicence;
    @BindView(R.id.ed_expire_date)
    PasswordEditText edExpireDate;
    @BindView(R.id.panel_add_user)
    ViewGroup panelAddUser;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    /**
     * Save checks the reseller and company spinners only while these panels are visible;
     * fetchInitialData makes them visible depending on the user type.
     */
    @BindView(R.id.panel_reseller)
    ViewGroup panelReseller;
    @BindView(R.id.panel_company)
    ViewGroup panelCompany;
    /**
     * Made visible by choosing "Add New" in the company spinner; it holds the field for the new
     * company name.
     */
    @BindView(R.id.panel_company_name)
    ViewGroup panelCompanyName;
    /**
     * Made visible by choosing "Add New" in the branch spinner; it holds the field for the new
     * branch name.
     */
    @BindView(R.id.panel_branch_name)
    ViewGroup panelBranchName;
    @BindView(R.id.ed_branch)
    PasswordEditText edBranch;
    @BindView(R.id.ed_company)
    PasswordEditText edCompany;
    @BindView(R.id.ed_loginId)
    PasswordEditText edLoginId;
    @BindView(R.id.ed_password)
    PasswordEditText edPassword;
    @BindView(R.id.ed_re_enterPassword)
    PasswordEditText edReTypePassword;
    @BindView(R.id.sp_company)
    AppCompatSpinner spCompany;
    @BindView(R.id.tb_port_allocation)
    Toolbar tbPortAllocation;
    @BindView(R.id.rv_port_allocation)
    RecyclerView rvPortAllocation;
    @BindView(R.id.btn_port_allocation)
    Button btnPort;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.img_select_port)
    ImageView imgSelectPort;
    @BindView(R.id.img_blur)
    ImageView imgBlur;

    /**
     * Set to this activity in onCreate and used for toasts and network checks.
     */
    private Context context;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Back first closes an expanded port sheet, and leaves the screen only when the sheet is not
     * expanded.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Checking the box shows the expiry-date panel. Unchecking it also drops the picked date, so
     * the request carries a null expiry and the picker restarts from a fresh calendar.
     */
    @OnCheckedChanged(R.id.chk_vehicle_licence)
    void onChekedVehicleLicence(CompoundButton checkBox, boolean checked) {
        if (checked) {
            panelExpireDate.setVisibility(View.VISIBLE);
        } else {
            expireDate = null;
            edExpireDate.setText(null);
            panelExpireDate.setVisibility(View.GONE);
            calendar = AppUtils.getCalendar(this);
        }
    }


    /**
     * Only the save button is handled. Other clicks that reach here, such as those on the
     * device-model box, match no case and do nothing. Any exception thrown while checking or
     * sending is logged, and the form stays open.
     */
    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                // Checks run in form order and stop at the first failure, each with its own
                // message. The order is: reseller and company (only when their panels are shown),
                // branch, matching passwords, vehicle number, vehicle model, SIM, IMEI, device
                // model, and the expiry date when the licence box is checked.
                case R.id.btn_save:
                    if (panelReseller.getVisibility() == View.VISIBLE) {
                        if (getSpinnerItemName(spReseller, spReseller.getSelectedItemPosition()).equals("--Select--")) {
                            AppUtils.showSnackbar(v, getString(R.string.select_reseller));
                            return;
                        }
                    }
                    if (panelCompany.getVisibility() == View.VISIBLE) {
                        if (getSpinnerItemName(spCompany, spCompany.getSelectedItemPosition()).equals("--Select--")) {
                            AppUtils.showSnackbar(v, getString(R.string.select_company));
                            return;
                        } else if (getSpinnerItemName(spCompany, spCompany.getSelectedItemPosition()).equals("Add New")) {
                            if (!AppUtils.validateField(edCompany, getString(R.string.enter_company_name), v)) {
                                return;
                            }
                        }
                    }
                    if (getSpinnerItemName(spBranch, spBranch.getSelectedItemPosition()).equals("--Select--")) {
                        AppUtils.showSnackbar(v, getString(R.string.select_branch));
                        return;
                    } else if (getSpinnerItemName(spBranch, spBranch.getSelectedItemPosition()).equals("Add New")) {
                        if (!AppUtils.validateField(edBranch, getString(R.string.enter_branch_name), v)) {
                            return;
                        }
                    }
                    // Compares the trimmed texts, so two empty password fields pass this check.
                    if (!edPassword.getText().toString().trim().equals(edReTypePassword.getText().toString().trim())) {
                        AppUtils.showSnackbar(v, getString(R.string.retype_password_doesn_match));
                        return;
                    }
                    if (!AppUtils.validateField(edVehicleNumber, getString(R.string.enter_vehicle_number), v))
                        return;
                    if (getSpinnerItemName(spVehicleModel, spVehicleModel.getSelectedItemPosition()).equals("--Select--")) {
                        AppUtils.showSnackbar(v, getString(R.string.select_vehicle_model));
                        return;
                    }
                    if (!AppUtils.validateField(edSimNumber, getString(R.string.enter_valid_sim_number), v))
                        return;
                    if (!AppUtils.validateField(edImei, getString(R.string.enter_imei_number), v)) return;

                    if (!AppUtils.validateField(actDeviceModel, getString(R.string.select_device_model), v))
                        return;
                    // The typed text must equal the name picked from the dropdown. Text that
                    // merely matches a model name without a pick leaves selectedDeviceModel empty
                    // or different, so it is refused.
                    if (!selectedDeviceModel.equals(actDeviceModel.getText().toString().trim())) {
                        AppUtils.showToast(context, getString(R.string.select_device_model));
                        return;
                    }
                    // Only the picker fills the date field, so a blank field here means no date
                    // has been picked since the box was checked.
                    if (chVehicleLicence.isChecked() == true) {
                        if (edExpireDate.getText().toString().trim().equals("")) {
                            showToast(getString(R.string.select_expire_date));
                            return;
                        }
                    }

                    // Values are sent trimmed; mobile number and login id are sent without any
                    // check here, the password once its retyped copy matches.
                    String branch = edBranch.getText().toString().trim();
                    String company = edCompany.getText().toString().trim();
                    String loginId = edLoginId.getText().toString().trim();
                    String password = edPassword.getText().toString().trim();
                    String mobileNumber = edMobileNumber.getText().toString().trim();
                    String vehicleNumber = edVehicleNumber.getText().toString().trim();
                    String simNumber = edSimNumber.getText().toString().trim();
                    String imei = edImei.getText().toString().trim();

                    // Sends the ids held in fields, each 0 where nothing or a placeholder was
                    // chosen. Alongside them go the typed company and branch names, the logged-in
                    // user id from the preferences, the expiry date and the port JSON built by the
                    // port adapter.
                    if (isNetworkAvailable()) {
                        showProgress(true);
                        getApiService().setAddDeviceData("setAddDeviceData", resellerId, companyId, company, branchId, branch, userId, loginId, password, mobileNumber, themeId, userGroupId, vehicleNumber,
                                vehicleModelId, simNumber, imei, deviceModelId, getAppPreferences().getUserId(), expireDate,
                                portAllocationAdapter.buildPortJson()).enqueue(new Callback<AppConfigResponse>() {
                            @Override
                            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                                try {
                                    showProgress(false);
                                    AppConfigResponse config = response.body();
                                    // On "SUCCESS" the screen closes. Any other result shows the
                                    // server's message, replaced by its localized form when that
                                    // form is present and the stored language is supported. A null
                                    // body shows a generic server error.
                                    if (config != null) {
                                        if (config.languageCode != null) {
                                            AddDeviceActivity.this.language = config.languageCode;
                                        }
                                        if (config.result.equals("SUCCESS")) {
                                            AddDeviceActivity.this.showToast(getString(R.string.success));
                                           finish();
                                        } else {
                                            String message = config.message;
                                            if (AppUtils.isLanguageSupported(language) && (config.languageMessage != null))
                                                message = config.languageMessage;
                                            AddDeviceActivity.this.showToast(message);
                                        }
                                    } else {
                                        AddDeviceActivity.this.showToast(getString(R.string.oops_something_wrong_server));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                                showProgress(false);
                                AddDeviceActivity.this.showToast(getString(R.string.oops_something_wrong_server));
                            }
                        });
                    } else {
                        showNoInternet();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Order matters here. Views are bound before the adapters are attached, and the adapters are
     * attached before fetchInitialData fills them. Without a network, the screen shows a toast and
     * closes instead of loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_activity);
        context = AddDeviceActivity.this;
        ButterKnife.bind(this);
        calendar = AppUtils.getCalendar(this);
        calendar = AppUtils.getCalendar(this);
        serverDateFormat = AppUtils.getDateFormat(this, "yyyy-MM-dd 00:00:00");
        displayDateFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy");
        // The sheet starts with a peek height of 0, so none of it shows until
        // fetchPortSpecifications or the port button expands it.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.view_port_specification));
        bottomSheet.setPeekHeight(0);
        bottomSheet.setBottomSheetCallback(new SheetStateCallback());
        tbPortAllocation.setTitle(getString(R.string.port_specification));
        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getString(R.string.add_device));
        resellerAdapter = new NamedItemAdapter(this);
        branchAdapter = new NamedItemAdapter(this);
        companyAdapter = new NamedItemAdapter(this);
        themeAdapter = new NamedItemAdapter(this);
        userAdapter = new NamedItemAdapter(this);
        userGroupAdapter = new NamedItemAdapter(this);
        vehicleModelAdapter = new NamedItemAdapter(this);
        deviceModelAdapter = new NamedItemAdapter(this);
        portAllocationAdapter = new PortAllocationAdapter(this, false);
        portSpecifications = new ArrayList<>();
        spReseller.setAdapter(resellerAdapter);
        spCompany.setAdapter(companyAdapter);
        spBranch.setAdapter(branchAdapter);
        spUser.setAdapter(userAdapter);
        spTheme.setAdapter(themeAdapter);
        spUserGroup.setAdapter(userGroupAdapter);
        spVehicleModel.setAdapter(vehicleModelAdapter);
        // A threshold of 1 lets the device-model dropdown filter after the first typed character;
        // focus and touch also open it.
        actDeviceModel.setThreshold(1);
        actDeviceModel.setAdapter(deviceModelAdapter);
        rvPortAllocation.setAdapter(portAllocationAdapter);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // The activity's text watcher clears the ports when this text becomes empty, and its focus
        // listener opens the dropdown.
        actDeviceModel.addTextChangedListener(this);
        actDeviceModel.setOnFocusChangeListener(this);
        Log.e("AddDevice", getAppPreferences().getResellerId() + "  : ResellerId");
        // Starts from the stored reseller id. For reseller and company-admin users,
        // fetchInitialData replaces it with the first reseller in the response.
        resellerId = getAppPreferences().getResellerId();
        // The port button shows the label followed by "(0)" until ports are counted.
        updatePortButton(0);
        if (isNetworkAvailable()) {
            fetchInitialData();
        }
        else {
            showToast(getString(R.string.no_internet));
            finish();
        }
    }

    /**
     * Opening the dropdown on focus lets the user pick a model without typing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            actDeviceModel.showDropDown();
        }
    }

    /**
     * Works only with a network, because a pick immediately fetches port specifications. Offline,
     * the text is cleared, which through onTextChanged also drops any ports of an earlier model.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (isNetworkAvailable()) {
            PortAllocation allocation = deviceModelAdapter.getItemAt(pos);
            deviceModelId = allocation.getId();
            // Setting the text fires onTextChanged, but with a non-empty name, so the previous
            // model's ports stay until the new fetch replaces them.
            actDeviceModel.setText(allocation.getName());
            selectedDeviceModel = allocation.getName();
            // Hides the keyboard so it does not cover the port sheet that the fetch expands.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(actDeviceModel.getWindowToken(), 0);
            fetchPortSpecifications(String.valueOf(deviceModelId));

        }
        else {
            actDeviceModel.setText(null);
            showNoInternet();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // setSelection(0) on a spinner just emptied by clear() can still report position 0
        // (Robolectric's spinner does); there is no item to read then.
        if (position >= parent.getAdapter().getCount()) return;

        // Each case records the chosen id in its field. The reseller and company cases also empty
        // the dependent lists and reset their spinners to position 0 before loading, so no branch
        // or user of a previous parent stays selected.
        switch (parent.getId()) {
            case R.id.sp_reseller:
                // Picking "--Select--" sets resellerId to 0, the id of that placeholder.
                resellerId = resellerAdapter.getItemAt(position).getId();
                String resellerName = resellerAdapter.getItemAt(position).getName();
                branchAdapter.clear();
                userAdapter.clear();
                companyAdapter.clear();

                spBranch.setSelection(0);
                spUser.setSelection(0);
                spCompany.setSelection(0);
                userGroupAdapter.clear();

                // Companies, device models and themes are reloaded only for a real reseller.
                // Offline, the spinner returns to the placeholder, whose own selection clears the
                // dependent lists again.
                if (!resellerName.equals("--Select--")) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        fetchCompanies();
                        fetchDeviceModels();
                        fetchThemes();
                    }
                    else {
                        AppUtils.showToast(context, getString(R.string.internet_connection_not_available));
                        spReseller.setSelection(0);
                    }
                }
                break;
            case R.id.sp_company:
                String companyName = companyAdapter.getItemAt(position).getName();
                // branchId is reset together with the lists, so fetchUsers, run below for a real
                // company, sends branch id 0 rather than a branch of the previous company.
                companyId = companyAdapter.getItemAt(position).getId();

                branchAdapter.clear();
                branchId = 0;
                userAdapter.clear();

                spBranch.setSelection(0);
                spUser.setSelection(0);

                switch (companyName) {
                    case "--Select--":
                        panelCompanyName.setVisibility(View.GONE);
                        break;
                    // "Add New" shows the company name field. The branch list then holds only the
                    // two placeholders, so the branch can only be left unchosen or named as new.
                    case "Add New":
                        panelCompanyName.setVisibility(View.VISIBLE);
                        // a new company has no branches yet: the list offers its placeholders, so a new one can be named
                        branchAdapter.setItems(new ArrayList<>(Arrays.asList(new PortAllocation(0, "--Select--"), new PortAllocation(0, "Add New"))));
                        break;
                    default:
                        panelCompanyName.setVisibility(View.GONE);
                        // Offline, the spinner returns to "--Select--", whose selection hides the
                        // company name panel.
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            fetchLocations();
                            fetchUsers();
                        }
                        else {
                            AppUtils.showToast(context, getString(R.string.internet_connection_not_available));
                            spCompany.setSelection(0);
                        }
                        break;
                }
                break;
            case R.id.sp_branch:
                // A real branch fetches users again, now filtered by this branch's id. "Add New"
                // only reveals the name field and leaves branchId at 0.
                String branchName = branchAdapter.getItemAt(position).getName();
                branchId = branchAdapter.getItemAt(position).getId();
                switch (branchName) {
                    case "--Select--":
                        panelBranchName.setVisibility(View.GONE);
                        break;
                    case "Add New":
                        panelBranchName.setVisibility(View.VISIBLE);
                        break;
                    default:
                        if (isNetworkAvailable()) {
                            panelBranchName.setVisibility(View.GONE);
                            fetchUsers();
                        }
                        else {
                            AppUtils.showToast(context, getString(R.string.internet_connection_not_available));
                            spBranch.setSelection(0);
                        }
                        break;
                }
                break;
            case R.id.sp_user:
                // The placeholder, matched without regard to case, maps to user id 0.
                String subUser = userAdapter.getItemAt(position).getName();
                if (subUser.equalsIgnoreCase("--Select--")) {
                    userId = 0;
                }
                else {
                    userId = userAdapter.getItemAt(position).getId();
                }
                break;
            case R.id.sp_user_group:
                userGroupId = userGroupAdapter.getItemAt(position).getId();
                break;
            case R.id.sp_theme:
                themeId = themeAdapter.getItemAt(position).getId();
                break;
            case R.id.sp_vehicle_model:
                vehicleModelId = vehicleModelAdapter.getItemAt(position).getId();
                break;
        }
    }

    /**
     * The port-select image and the dimming image both close the sheet and refresh the count on
     * the port button. The button itself opens the sheet only for a model picked from the dropdown
     * whose specifications have loaded.
     */
    @OnClick({R.id.img_select_port, R.id.btn_port_allocation, R.id.img_blur})
    void onMyButtonClick(View v) {
        switch (v.getId()) {
            case R.id.img_select_port:
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                int count = portAllocationAdapter.countActivePorts();
                updatePortButton(count);
                break;
            case R.id.btn_port_allocation:
                if (!selectedDeviceModel.equals(actDeviceModel.getText().toString().trim())) {
                    AppUtils.showToast(context, getString(R.string.select_device_model));
                    return;
                }
                // An empty list means no model has been fetched, its fetch returned no
                // specifications, or the text was cleared since.
                if (portSpecifications.size() != 0) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                else {
                    AppUtils.showToast(context, getString(R.string.device_model_data_not_available));
                }
                break;
            case R.id.img_blur:
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                int activeCount = portAllocationAdapter.countActivePorts();
                updatePortButton(activeCount);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Clearing the device-model text drops all ports and specifications and resets the count to 0;
     * any other edit keeps them.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().equals("")) {
            portAllocationAdapter.clearPorts();
            portSpecifications.clear();
            updatePortButton(0);
        }
    }

    /**
     * Opens a date picker at the last picked date, or at the calendar's date when none has been
     * picked.
     */
    @OnClick(R.id.ed_expire_date)
    void onClickExpireDate(View v) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Two renderings of the same day: the server form with its literal midnight time,
                // and the day-month-year form shown in the field.
                expireDate = serverDateFormat.format(calendar.getTime());
                edExpireDate.setText(displayDateFormat.format(calendar.getTime()));
                Log.e("Seeeeee", expireDate);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(this, listener, year, month, day);
        // DatePickerDialog is its own click listener: on the positive button it reports the chosen
        // date to the listener above. The negative button has no listener and just closes without
        // changing the date.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Opens the dropdown in a posted runnable, after the touch has been processed. Returning false
     * lets the view handle the touch as usual.
     */
    @OnTouch(R.id.act_device_model)
    public boolean onTouchDeviceModel() {
        actDeviceModel.post(new Runnable() {
            @Override
            public void run() {
                actDeviceModel.showDropDown();
                actDeviceModel.requestFocus();
            }
        });
        return false;
    }

    /**
     * Leaves without saving; nothing entered is kept.
     */
    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
      finish();
    }


    /**
     * Keeps the toolbar, the dimming image and the port count in step with the sheet. When
     * collapsed, it shows the toolbar, hides the image and recounts active ports. When expanded,
     * it hides the toolbar, shows the image and locks a lockable sheet.
     */
    private class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(View view, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    setToolbarVisible(false);
                    imgBlur.animate().alpha(.4f).setDuration(250).start();
                    imgBlur.setVisibility(View.GONE);
                    int count = portAllocationAdapter.countActivePorts();
                    updatePortButton(count);
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    setToolbarVisible(true);
                    imgBlur.animate().alpha(.4f).setDuration(250).start();
                    imgBlur.setVisibility(View.VISIBLE);
                    // The lock applies only when the layout's sheet uses
                    // LockableBottomSheetBehavior. A plain behaviour stays unlocked, and the
                    // dragging case below pushes it back to expanded.
                    if (bottomSheet instanceof LockableBottomSheetBehavior) {
                        ((LockableBottomSheetBehavior) bottomSheet).setLocked(true);
                    }
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    // the sheet is not meant to be dragged; keep it expanded
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
            }
        }

        @Override
        public void onSlide(View view, float slideOffset) {
        }
    }

    /**
     * Returns the item name at a position by mapping the spinner's id to its adapter. Any other
     * spinner, the vehicle-model one included, falls back to the vehicle-model adapter. Callers
     * compare the result with the placeholder names.
     */
    private String getSpinnerItemName(Spinner spinner, int position) {
        NamedItemAdapter spinnerAdapter;
        switch (spinner.getId()) {
            case R.id.sp_reseller:
                spinnerAdapter = resellerAdapter;
                break;
            case R.id.sp_company:
                spinnerAdapter = companyAdapter;
                break;
            case R.id.sp_branch:
                spinnerAdapter = branchAdapter;
                break;
            case R.id.sp_user:
                spinnerAdapter = userAdapter;
                break;
            default:
                spinnerAdapter = vehicleModelAdapter;
                break;
        }
        return spinnerAdapter.getItemAt(position).getName();
    }

    /**
     * For example, 3 active ports give the port label followed by "(3)".
     */
    private void updatePortButton(int activeCount) {
        String portSpecification = getString(R.string.port_specification);
        btnPort.setText(portSpecification + "(" + activeCount + ")");
    }

    /**
     * Device models get no placeholder item, because they feed the autocomplete box, where the
     * typed text stands in for a selection. The box is cleared first, which through onTextChanged
     * also clears the ports of a model from the previous list. A parse failure leaves the adapter
     * empty, since it was cleared before parsing.
     */
    private void populateDeviceModels(String devicemodels) {
        deviceModelAdapter.clear();
        ArrayList<PortAllocation> items = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(devicemodels);
            items.clear();
            if (actDeviceModel.getText().length() > 0) {
                actDeviceModel.setText(null);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                items.add(new PortAllocation(item.getInt("DEVICEMODELID"), item.getString("DEVICEMODEL")));
            }
            deviceModelAdapter.setItems(items);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the reseller list behind a "--Select--" item with id 0. If parsing fails, setItems is
     * skipped and the spinner keeps its earlier items.
     */
    private void populateResellers(String reseller) {
        ArrayList<PortAllocation> items = new ArrayList<>();
        items.add(new PortAllocation(0, "--Select--"));
        try {
            JSONArray jsonArray = new JSONArray(reseller);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                items.add(new PortAllocation(item.getInt("RESELLERID"), item.getString("RESELLERNAME")));
            }
            resellerAdapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // true hides the main toolbar while the port sheet is open
    private void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

   /**
    * Built like the reseller list, but the adapter is emptied first, so a parse failure leaves the
    * vehicle-model spinner with nothing to choose.
    */
   private void populateVehicleModels(String vehicleModels) {
        vehicleModelAdapter.clear();
        ArrayList<PortAllocation> items = new ArrayList<PortAllocation>();
        items.add(new PortAllocation(0, "--Select--"));
        try {
            JSONArray jsonArray = new JSONArray(vehicleModels);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                items.add(new PortAllocation(item.getInt("VEHICLEMODELID"), item.getString("VEHICLEMODEL")));
            }
            vehicleModelAdapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Companies are listed behind "--Select--" and "Add New", both with id 0. For example, two
     * companies from the server give four items, and the first real company sits at position 2.
     */
    private void populateCompanies(String companies) {
        ArrayList<PortAllocation> items = new ArrayList<>();
        items.add(new PortAllocation(0, "--Select--"));
        items.add(new PortAllocation(0, "Add New"));
        try {
            JSONArray jsonArray = new JSONArray(companies);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                items.add(new PortAllocation(item.getInt("COMPANYID"), item.getString("COMPANYNAME")));
            }
            companyAdapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the port specifications with those of the given model. Each entry becomes a
     * PortSpec holding its id, property name, category and a port list led by a "--Select--" item.
     * A non-empty result expands the sheet at once; an empty one clears everything, resets the
     * count to 0 and tells the user no data is available.
     */
    private void fetchPortSpecifications(String modelId) {
        showProgress(true);
        getApiService().getPortSpecification("getPortSpecification", modelId).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                showProgress(false);
                try {
                    AppConfigResponse config = response.body();
                    if (config != null) {
                        if (config.result.equals("SUCCESS")) {
                            if (config.data.size() > 0) {
                                // Old specifications are replaced by the new response's; an empty
                                // response drops them (below).
                                if (portSpecifications.size() > 0) {
                                    // Clearing both lists before adding keeps the specifications
                                    // of an earlier model from mixing with the new ones.
                                    portSpecifications.clear();
                                    portAllocationAdapter.clearPorts();
                                }
                                for (int i = 0; i < config.data.size(); i++) {
                                    JsonObject jsonObject = config.data.get(i);
                                    int modelPortSpecId = jsonObject.get("MODELPORTSPECIFICATIONID").getAsInt();
                                    String propName = jsonObject.get("PROPERTYNAME").getAsString();
                                    String propCategory = jsonObject.get("PROPERTYCATEGORY").getAsString();
                                    ArrayList<PortAllocation> allocatePorts = new ArrayList<>();
                                    allocatePorts.add(new PortAllocation(0, "--Select--"));
                                    com.google.gson.JsonArray portArray = jsonObject.get("PORTALLOCATIONDATA").getAsJsonArray();
                                    for (int j = 0; j < portArray.size(); j++) {
                                        JsonObject port = portArray.get(j).getAsJsonObject();
                                        int allocateId = port.get("PORTALLOCATIONID").getAsInt();
                                        String portName = port.get("PORTNAME").getAsString();
                                        allocatePorts.add(new PortAllocation(allocateId, portName));
                                    }

                                    portSpecifications.add(new PortSpec(modelPortSpecId, propName, propCategory, allocatePorts));

                                }
                                // Hides the main toolbar before expanding; the sheet's state
                                // callback does the same once the expanded state is reached.
                                setToolbarVisible(true);
                                portAllocationAdapter.setPorts(portSpecifications);

                                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                            } else {
                                portSpecifications.clear();
                                portAllocationAdapter.setPorts(portSpecifications);
                                updatePortButton(0);
                                showToast(getString(R.string.device_model_data_not_available));
                            }
                        } else {
                            showToast(getString(R.string.oops_something_wrong_server));
                        }

                    } else {
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                } catch (Exception e) {
                    showToast("error");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                showProgress(false);
                showToast(getString(R.string.oops_something_wrong_server));
            }
        });
    }

    /**
     * Loads the form's start-up data in one request. The first data object carries device models,
     * resellers, vehicle models and companies as nested arrays, which are passed on as JSON text
     * to the populate methods.
     */
    private void fetchInitialData() {
        showProgress(true);
        getApiService().getDeviceFormData("getGpsDeviceResellerDeviceModelVehicleModel", getAppPreferences().getUserId(), getAppPreferences().getResellerId())
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        showProgress(false);
                        try {
                            AppConfigResponse config = response.body();
                            if (config != null) {
                                if (config.result.equals("SUCCESS")) {
                                    if (config.data.size() > 0) {
                                        JsonObject jsonObject = config.data.get(0);
                                        String deviceModels = jsonObject.get("DEVICEMODELDATA").toString();
                                        String reSeller = jsonObject.get("RESELLERDATA").toString();
                                        String vehicleModels = jsonObject.get("VEHICLEMODELDATA").toString();
                                        String companies = jsonObject.get("COMPANYDATA").toString();

                                        if (deviceModels != null) {
                                            populateDeviceModels(deviceModels);
                                        }

                                        if (vehicleModels != null) {
                                            populateVehicleModels(vehicleModels);
                                        }

                                        if (reSeller != null) {
                                            // Reseller and company-admin users do not choose a
                                            // reseller: the first reseller in the response is
                                            // taken and its themes are loaded. All other users get
                                            // the reseller and company panels and pick from the
                                            // list.
                                            if (getAppPreferences().getUserType().equals("reseller") || getAppPreferences().getUserType().equals("company admin")) {
                                                JSONArray resellerJsonArray = new JSONArray(reSeller);
                                                JSONObject firstReseller = resellerJsonArray.getJSONObject(0);
                                                resellerId = firstReseller.getInt("RESELLERID");
                                                fetchThemes();
                                            }else {
                                                panelReseller.setVisibility(View.VISIBLE);
                                                panelCompany.setVisibility(View.VISIBLE);
                                                populateResellers(reSeller);
                                            }
                                        }
                                        if (companies != null) {
                                            // Only a company admin skips the company choice: the
                                            // first company's id is taken, and its branches and
                                            // users are loaded at once. Everyone else, resellers
                                            // included, gets the company panel and the list.
                                            if (getAppPreferences().getUserType().equals("company admin")) {
                                                JSONArray companyArray = new JSONArray(companies);
                                                JSONObject firstCompany = companyArray.getJSONObject(0);
                                                companyId = firstCompany.getInt("COMPANYID");
                                                fetchLocations();
                                                fetchUsers();
                                            } else {
                                               panelCompany.setVisibility(View.VISIBLE);
                                                populateCompanies(companies);
                                            }
                                        }
                                    }
                                } else {
                                    showToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showToast(getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("error");
                        }
                        // Listeners are attached here, after the lists have been handled, whether
                        // or not the reply succeeded or parsing threw. A failed call ends in
                        // onFailure and attaches none, so no cascade and no port fetch can run.
                        spReseller.setOnItemSelectedListener(AddDeviceActivity.this);
                        spCompany.setOnItemSelectedListener(AddDeviceActivity.this);
                        spBranch.setOnItemSelectedListener(AddDeviceActivity.this);
                        spUser.setOnItemSelectedListener(AddDeviceActivity.this);
                        spTheme.setOnItemSelectedListener(AddDeviceActivity.this);
                        spUserGroup.setOnItemSelectedListener(AddDeviceActivity.this);
                        spVehicleModel.setOnItemSelectedListener(AddDeviceActivity.this);
                        actDeviceModel.setOnItemClickListener(AddDeviceActivity.this);
                        actDeviceModel.setOnClickListener(AddDeviceActivity.this);
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        showProgress(false);
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    /**
     * Reloads the company list for the current resellerId; the response data goes as JSON text to
     * populateCompanies, which adds the placeholders.
     */
    private void fetchCompanies() {
        showProgress(true);
        getApiService().getCompany("getCompany", getAppPreferences().getUserId(), String.valueOf(resellerId)).enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        try {
                            showProgress(false);
                            AppConfigResponse config = response.body();
                            if (config != null) {
                                if (config.result.equals("SUCCESS")) {
                                    String spinnerDatas = config.data.toString();
                                    populateCompanies(spinnerDatas);
                                } else {
                                    showToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showToast(getString(R.string.oops_something_wrong_server));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        showProgress(false);
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    /**
     * Themes come without a placeholder item. An empty reply leaves the earlier list in place, and
     * this call shows no progress indicator.
     */
    private void fetchThemes() {
        getApiService().getVtsTheme("getVTSTheme",resellerId)
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        try {
                            AppConfigResponse config = response.body();
                            if (config != null) {
                                if (config.result.equals("SUCCESS")) {
                                    ArrayList<PortAllocation> items = new ArrayList<>();
                                    if (config.data.size() > 0) {
                                        for (int i = 0; i < config.data.size(); i++) {
                                            JsonObject jsonObject = config.data.get(i);
                                            items.add(new PortAllocation(jsonObject.get("THEMEID").getAsInt(), jsonObject.get("THEMENAME").getAsString()));
                                        }
                                        themeAdapter.setItems(items);
                                    }
                                } else {
                                    showToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showToast(getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            showToast("error");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    // fetch locations spinner
    private void fetchLocations() {
        // Lists the current company's branches behind "--Select--" and "Add New", so even a
        // company without branches offers a way to name a new one.
        getApiService().getLocation("getLocation", companyId)
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        try {
                            AppConfigResponse config = response.body();
                            if (config != null) {
                                if (config.result.equals("SUCCESS")) {
                                    ArrayList<PortAllocation> items = new ArrayList<>();
                                    items.add(new PortAllocation(0, "--Select--"));
                                    items.add(new PortAllocation(0, "Add New"));
                                    if (config.data.size() > 0) {
                                        for (int i = 0; i < config.data.size(); i++) {
                                            JsonObject jsonObject = config.data.get(i);
                                            items.add(new PortAllocation(jsonObject.get("LOCATIONID").getAsInt(), jsonObject.get("LOCATIONNAME").getAsString()));
                                        }
                                    }
                                    branchAdapter.setItems(items);
                                } else {
                                    showToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showToast(getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            showToast("error");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    /**
     * Reloads device models for the current resellerId; populateDeviceModels also clears the model
     * text and, with it, any loaded ports.
     */
    private void fetchDeviceModels() {
        showProgress(true);
        getApiService().getGpsDeviceModel("getGPSDeviceModel", resellerId)
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        showProgress(false);
                        try {
                            AppConfigResponse config = response.body();
                            if (config != null) {
                                if (config.result.equals("SUCCESS")) {
                                    String devicemodels = config.data.toString();
                                    populateDeviceModels(devicemodels);
                                } else {
                                    showToast(getString(R.string.oops_something_wrong_server));
                                }
                            } else {
                                showToast(getString(R.string.oops_something_wrong_server));
                            }
                        } catch (Exception e) {
                            showToast("error");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        showProgress(false);
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                });
    }

    /**
     * Asks for users by reseller, company and branch id, any of which may be 0. The list is led by
     * "--Select--", which the user spinner maps to user id 0.
     */
    private void fetchUsers() {
        try {
            getApiService().getUsers("getUsers", resellerId, companyId, branchId)
                    .enqueue(new Callback<AppConfigResponse>() {
                        @Override
                        public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                            try {
                                AppConfigResponse config = response.body();
                                if (config != null) {
                                    if (config.result.equals("SUCCESS")) {
                                        ArrayList<PortAllocation> items = new ArrayList<>();
                                        items.add(new PortAllocation(0, "--Select--"));
                                        for (int i = 0; i < config.data.size(); i++) {
                                            JsonObject jsonObject = config.data.get(i);
                                            items.add(new PortAllocation(jsonObject.get("USERID").getAsInt(),
                                                    jsonObject.get("USERNAME").getAsString()));
                                        }
                                        userAdapter.setItems(items);
                                    } else {
                                        showToast(getString(R.string.oops_something_wrong_server));
                                    }
                                } else {
                                    showToast(getString(R.string.oops_something_wrong_server));
                                }
                            } catch (Exception e) {
                                showToast("error");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                            showToast(getString(R.string.oops_something_wrong_server));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
