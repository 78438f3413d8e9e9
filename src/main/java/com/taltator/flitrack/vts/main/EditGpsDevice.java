/*
 * Screen for editing a GPS device passed in as a serialized GpsDeviceItem under the intent extra
 * GpsDeviceItem. onCreate fills the form, reads the device's current port settings into
 * devicePortMap, and requests the model's port specifications. loadPortSpecification merges the
 * two into portSpecifications, marks the ports the device already uses, and hands the list to
 * PortAllocationAdapter. Ports are edited in a bottom sheet that opens fully from the port button
 * and reloads the list each time it collapses. Save validates the IMEI and SIM fields, then sends
 * the form with the adapter's port JSON and finishes on success.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.PortAllocationAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.GpsDeviceItem;
import com.taltator.flitrack.vts.model.PortAllocation;
import com.taltator.flitrack.vts.model.PortSpec;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;
import com.taltator.flitrack.vts.widgets.LockableBottomSheetBehavior;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditGpsDevice extends BaseActivity {

    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.tv_device_model)
    TextView tvDeviceModel;
    @BindView(R.id.tv_vehicle_number)
    TextView tvVehicleNumber;
    @BindView(R.id.tv_created_date)
    TextView tvCreatedDate;
    @BindView(R.id.tv_expire_date)
    TextView tvExpireDate;

    @BindView(R.id.ed_device_name)
    PasswordEditText edDeviceName;
    @BindView(R.id.ed_imei)
    AppCompatEditText edImei;
    @BindView(R.id.ed_sim_number)
    AppCompatEditText edSimNumber;
    @BindView(R.id.rv_port_allocation)
    RecyclerView rvPortAllocation;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_port_allocation)
    Button btnPort;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tb_port_allocation)
    Toolbar tbPortAllocation;
    @BindView(R.id.img_blur)
    ImageView imgBlur;
    @BindView(R.id.img_select_port)
    ImageView imgSelectPort;
    @BindView(R.id.panel_expire_date)
    ViewGroup panelExpireDate;

    /**
     * Device being edited; set once in onCreate from the intent and read by populateFields and
     * both requests, so the extra must be present.
     */
    private GpsDeviceItem gpsDevice;
    /**
     * Read directly by LoadingDialogToggle in the same package.
     */
    LoadingDialog2 loadingDialog;
    private BottomSheetBehavior bottomSheetBehavior;
    private PortAllocationAdapter portAdapter;
    /**
     * Rows shown in the port sheet; each successful load that returns data clears and rebuilds
     * them.
     */
    private ArrayList<PortSpec> portSpecifications;
    /**
     * Ports already configured on the device, keyed by property name; each value holds the
     * allocation id at index 0 and the device port specification id at index 1.
     */
    private Hashtable<String, String[]> devicePortMap;
    /**
     * Language of the last save error. It stays en until a response carries a languageCode, and
     * later responses without one reuse the previous value.
     */
    private String language = "en";

    /**
     * Shows the count after the port label, e.g. 3 gives the label followed by (3); it is called
     * only with the number of ports read in onCreate.
     */
    private void updatePortButton(int count) {
        btnPort.setText(getString(R.string.port_specification) + "(" + count + ")");
    }
    /**
     * Fetches the port specifications for modelId and rebuilds portSpecifications. A spec whose
     * PROPERTYNAME is a key in devicePortMap becomes a checked row carrying the device's
     * allocation and specification ids. A SUCCESS response with no data leaves the previous rows
     * in place. A missing field or wrong type in the data is caught and printed, and any rows
     * already added stay in portSpecifications without being passed to the adapter again.
     */
    private void loadPortSpecification(String modelId) {
        showProgress(true);
        getApiService()
                .getPortSpecification("getPortSpecification", modelId)
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        showProgress(false);
                        try {
                            AppConfigResponse baseResponse = response.body();
                            if (baseResponse != null) {
                                if (baseResponse.result.equals("SUCCESS")) {
                                    if (baseResponse.data.size() > 0) {
                                        // Clearing first stops a reload from appending copies of
                                        // the rows from the previous load.
                                        if (portSpecifications.size() > 0) {
                                            portSpecifications.clear();
                                            portAdapter.notifyDataSetChanged();
                                        }
                                        for (int i = 0; i < baseResponse.data.size(); i++) {
                                            JsonObject object = baseResponse.data.get(i);
                                            int modelPortSpecId = object.get("MODELPORTSPECIFICATIONID").getAsInt();
                                            String portName = object.get("PROPERTYNAME").getAsString();
                                            String propertyCategory = object.get("PROPERTYCATEGORY").getAsString();
                                            String devicePortSpecId = "";
                                            String allocationId = "";
                                            boolean isChecked = false;
                                            // Ports already configured on the device start out selected
                                            if(devicePortMap.containsKey(portName)){
                                                allocationId = devicePortMap.get(portName)[0];
                                                devicePortSpecId = devicePortMap.get(portName)[1];
                                                isChecked = true;
                                                Log.e("YESSSSSSSSS",allocationId);
                                                Log.e("YESS>devicePorSpId : ",devicePortSpecId);
                                            }
                                            ArrayList<PortAllocation> portAllocations = new ArrayList<>();
                                            // Each row's choices start with this --Select-- entry
                                            // with id 0, followed by the model's allocations, so a
                                            // row can show no allocation chosen.
                                            portAllocations.add(new PortAllocation(0, "--Select--"));
                                            JsonArray portAllocationData = object.get("PORTALLOCATIONDATA").getAsJsonArray();

                                            for (int j = 0; j < portAllocationData.size(); j++) {
                                                JsonObject portAllocationDetail = portAllocationData.get(j).getAsJsonObject();
                                                int portId = portAllocationDetail.get("PORTALLOCATIONID").getAsInt();
                                                String portAllocation = portAllocationDetail.get("PORTNAME").getAsString();
                                                portAllocations.add(new PortAllocation(portId, portAllocation));
                                            }
                                            // allocationId and devicePortSpecId stay empty for ports
                                            // not configured on the device.
                                            portSpecifications.add(new PortSpec(isChecked, devicePortSpecId, modelPortSpecId, portName, propertyCategory, portAllocations, allocationId));
                                        }
                                        portAdapter.setPortSpecifications(portSpecifications);
                                    }
                                } else
                                    showToast(getString(R.string.oops_something_wrong_server));
                            } else
                                showToast(getString(R.string.oops_something_wrong_server));

                        } catch (Exception ex) {
                            ex.printStackTrace();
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
     * Sends the edited name, SIM number and IMEI together with the device's stored ids, the user
     * and project ids, the app language and the adapter's current port choices. On SUCCESS a toast
     * is shown and the screen closes. Otherwise the form stays open and the server's message is
     * shown, or a generic server error when there is none.
     */
    private void saveDevice(String simNumber, String imei, String deviceName) {
        showProgress(true);

        getApiService().editGpsDevice(
                "editGPSDevice",
                getAppPreferences().getUserId(),
                getAppPreferences().getProjectId(),
                gpsDevice.getDeviceId(),
                gpsDevice.getCompanyId(),
                gpsDevice.getLocationId(),
                deviceName,
                simNumber,
                imei,
                gpsDevice.getDeviceModelId(),
                gpsDevice.getVehicleId(),
                getAppPreferences().getAppLanguage(),
                portAdapter.buildPortJson()
        ).enqueue(new Callback<AppConfigResponse>() {
            @Override
            public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                try {
                    showProgress(false);
                    AppConfigResponse baseResponse = response.body();
                    if (baseResponse != null) {
                        if (baseResponse.result.equals("SUCCESS")) {
                            showToast(getString(R.string.device_data_updated_successfully));
                            finish();
                        } else {
                            // Every branch below shows a toast; a supported non-English language
                            // swaps in languageMessage only when the response carries one.
                            if (baseResponse.message != null) {
                                String errorMessage = baseResponse.message;
                                if(baseResponse.languageCode != null)
                                    language = baseResponse.languageCode;
                                // The translated message is only shown for supported languages
                                if(language.equals("en")){
                                    showToast(errorMessage);
                                } else if (AppUtils.isLanguageSupported(language)){
                                    if(baseResponse.languageMessage != null)
                                        errorMessage = baseResponse.languageMessage;
                                    showToast(errorMessage);
                                } else
                                    showToast(errorMessage);
                            } else
                                showToast(getString(R.string.oops_something_wrong_server));
                        }
                    } else
                        showToast(getString(R.string.oops_something_wrong_server));

                } catch (Exception ex) {
                    ex.printStackTrace();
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
     * Called from the sheet callback: hidden when the sheet expands, shown again when it
     * collapses.
     */
    private void setToolbarHidden(boolean isHidden) {
        toolbar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the device into the form; an empty expire date hides the whole expiry panel instead
     * of showing a blank label.
     */
    private void populateFields() {
        edDeviceName.setText(gpsDevice.getDeviceName());
        edImei.setText(gpsDevice.getImei());
        edSimNumber.setText(gpsDevice.getSimNumber());

        tvVehicleNumber.setText(gpsDevice.getVehicleNumber());
        tvLocation.setText(gpsDevice.getLocationName());
        tvDeviceModel.setText(gpsDevice.getDeviceModel());
        tvCreatedDate.setText(gpsDevice.getCreatedDate());
        String expireDate = gpsDevice.getExpireDate();
        if (expireDate.equals("")) {
            panelExpireDate.setVisibility(View.GONE);
        } else {
            panelExpireDate.setVisibility(View.VISIBLE);
            tvExpireDate.setText(expireDate);
        }
    }

    /**
     * Back first closes an open port sheet and leaves the screen only when the sheet is collapsed;
     * any other state, including settling, counts as open.
     */
    @Override
    public void onBackPressed() {
        int state = bottomSheetBehavior.getState();
        if (state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else
            super.onBackPressed();
    }

    @OnClick({R.id.btn_save, R.id.btn_cancel, R.id.btn_port_allocation, R.id.img_blur
              ,R.id.img_select_port })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // Save stops at the first field validateField rejects, IMEI before SIM; the device
                // name is only trimmed and sent without a check.
                if (!AppUtils.validateField(edImei, getString(R.string.enter_imei_number), view))
                    return;
                if (!AppUtils.validateField(edSimNumber, getString(R.string.enter_valid_sim_number), view))
                    return;

                String deviceName = edDeviceName.getText().toString().trim();
                String simNumber = edSimNumber.getText().toString().trim();
                String imeiNumber = edImei.getText().toString().trim();

                if (isNetworkAvailable())
                    saveDevice(simNumber, imeiNumber, deviceName);
                else
                    showNoInternet();
                break;
            case R.id.btn_port_allocation:
                // The sheet opens only once a load has filled the port list; before that, or after
                // a failed load, a toast is shown instead.
                if (portSpecifications.size() > 0)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else
                    showToast(getString(R.string.device_model_data_not_available));
                break;
            // Tapping the dimmed backdrop or the select icon closes the sheet and reloads the
            // ports; SheetStateCallback also reloads when it reports the collapsed state.
            case R.id.img_blur:
            case R.id.img_select_port:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                String modelId = gpsDevice.getDeviceModelId();
                loadPortSpecification(modelId);
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gps_device);
        ButterKnife.bind(this);

        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getString(R.string.edit_device));

        // The cast assumes the extra holds a GpsDeviceItem.
        gpsDevice = (GpsDeviceItem) getIntent().getSerializableExtra("GpsDeviceItem");

        // Peek height 0 gives the collapsed sheet no visible height, so it shows only when set to
        // expanded.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.view_port_specification));
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setBottomSheetCallback(new SheetStateCallback());

        tbPortAllocation.setTitle(getString(R.string.port_specification));
        loadingDialog = new LoadingDialog2(this);
        portAdapter = new PortAllocationAdapter(this, true);
        portSpecifications = new ArrayList<>();
        devicePortMap = new Hashtable<>();

        rvPortAllocation.setAdapter(portAdapter);
        populateFields();

        // Reads the device's stored ports; an entry with PROPERTYNAME Ignition, PORTALLOCATION 3
        // and DEVICEPORTSPECIFICATIONID 17 becomes Ignition -> [3, 17]. A repeated name keeps the
        // last entry. A parse error skips the remaining entries and the button count, but the port
        // request below still runs.
        try {
            JSONArray portData = new JSONArray(gpsDevice.getPortSpecificationJson());
            for (int i = 0; i < portData.length(); i++) {
                JSONObject object = portData.getJSONObject(i);
                String portLabel = object.getString("PROPERTYNAME");
                String portAllocation = object.getString("PORTALLOCATION");
                String devicePortSpecId = object.getString("DEVICEPORTSPECIFICATIONID");
                devicePortMap.put(portLabel, new String[]{portAllocation,devicePortSpecId});
            }
            updatePortButton(portData.length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The map is filled synchronously before this request, so loadPortSpecification can mark
        // the device's existing ports.
        if (isNetworkAvailable())
            loadPortSpecification(gpsDevice.getDeviceModelId());
        else
            showNoInternet();
    }

    /**
     * Keeps the screen in step with the sheet. Collapsed shows the toolbar, hides the backdrop and
     * reloads the ports. Expanded hides the toolbar, shows the backdrop and locks the sheet when
     * the behavior is lockable.
     */
    private class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_DRAGGING:
                    // Dragging always opens the sheet fully
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    setToolbarHidden(false);
                    imgBlur.animate().alpha(0.4f).setDuration(250).start();
                    imgBlur.setVisibility(View.GONE);
                    String modelId = gpsDevice.getDeviceModelId();
                    loadPortSpecification(modelId);
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    setToolbarHidden(true);
                    imgBlur.animate().alpha(0.4f).setDuration(250).start();
                    imgBlur.setVisibility(View.VISIBLE);
                    // The lock applies only when the layout attaches a
                    // LockableBottomSheetBehavior; with a plain behavior this step is skipped.
                    if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
                        LockableBottomSheetBehavior sheetBehavior = (LockableBottomSheetBehavior) bottomSheetBehavior;
                        sheetBehavior.setLocked(true);
                    }
                    break;

            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    }
}
