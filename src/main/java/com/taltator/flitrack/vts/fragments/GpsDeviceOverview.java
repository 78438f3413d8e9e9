/*
 * Shows the account's devices in a list and refreshes it from the server each time the screen
 * resumes. onCreateView must run first: it fills progressBar, noDataText and adapter, which
 * loadDevices and its callbacks later use. The adapter is built over the devices list, so
 * loadDevices refills that one list in place and onItemClick reads from it by row position. A
 * successful reply rebuilds the list and decides whether to show the empty-state text. A failed or
 * rejected reply leaves the rows already shown untouched.
 */
package com.taltator.flitrack.vts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.main.AddDeviceActivity;
import com.taltator.flitrack.vts.main.EditGpsDevice;
import com.taltator.flitrack.vts.model.GpsDeviceItem;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account's GPS devices from the server. The add button opens AddDeviceActivity and a row
 * opens EditGpsDevice with that device; the list is loaded again each time the screen shows, so a
 * device added or edited there appears on return.
 */
public class GpsDeviceOverview extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Do not replace this list with a new object: the adapter keeps this exact instance, so
     * loadDevices clears and refills it, and onItemClick indexes it by row position.
     */
    private ArrayList<GpsDeviceItem> devices = new ArrayList<>();
    private ArrayAdapter<GpsDeviceItem> adapter;
    private ProgressBar progressBar;
    private TextView noDataText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gps_device, container, false);
        setActionBarTitle(getString(R.string.GPS_DEVICE));
        progressBar = view.findViewById(R.id.pb_gps_device);
        noDataText = view.findViewById(R.id.tv_no_device);
        view.findViewById(R.id.fab_add_device).setOnClickListener(this);
        adapter = new ArrayAdapter<GpsDeviceItem>(getActivity(), R.layout.lay_gps_device, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The ListView passes back a row that has scrolled off as convertView. Reusing it
                // means a new row is inflated only when none is offered.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.lay_gps_device, parent, false);
                GpsDeviceItem device = getItem(position);
                ((TextView) row.findViewById(R.id.tv_device_name)).setText(device.getDeviceName());
                ((TextView) row.findViewById(R.id.tv_vehicle_number)).setText(device.getVehicleNumber());
                ((TextView) row.findViewById(R.id.tv_imei)).setText(device.getImei());
                return row;
            }
        };
        ListView deviceList = view.findViewById(R.id.lv_gps_device);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than once in onCreateView means a device added or edited in the
        // activities started below is on screen when the user comes back.
        loadDevices();
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), AddDeviceActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), EditGpsDevice.class);
        // The position indexes devices directly because the adapter shows that list in the same
        // order. The item travels as an extra, so GpsDeviceItem must be Parcelable or Serializable
        // for this putExtra overload to apply.
        intent.putExtra("GpsDeviceItem", devices.get(position));
        startActivity(intent);
    }

    /**
     * Each row carries the device's fields as text and its configured ports in PORTDATA, a JSON
     * array of {PROPERTYNAME, PORTALLOCATION, DEVICEPORTSPECIFICATIONID}.
     */
    private void loadDevices() {
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        getApiService().getGpsDeviceList("getGPSDeviceList", getAppPreferences().getUserId())
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        AppConfigResponse config = response.body();
                        // Retrofit gives a null body for a non-2xx reply. That case, and any
                        // result other than exactly "SUCCESS", shows the server error and returns
                        // before the list is cleared.
                        if (config == null || !config.result.equals("SUCCESS")) {
                            showServerError();
                            return;
                        }
                        // Clearing happens only after a successful reply, so on failure the
                        // previous rows stay on screen.
                        devices.clear();
                        for (JsonObject row : config.data) {
                            // Every other column is read with getAsString. PORTDATA is an array,
                            // so it is kept as its JSON text via toString and reaches
                            // GpsDeviceItem as one string.
                            devices.add(new GpsDeviceItem(row.get("GPSDEVICEID").getAsString(), row.get("DEVICENAME").getAsString(),
                                    row.get("IMEINO").getAsString(), row.get("SIMNUMBER").getAsString(), row.get("VEHICLEID").getAsString(),
                                    row.get("VEHICLENUMBER").getAsString(), row.get("COMPANYID").getAsString(), row.get("LOCATIONID").getAsString(),
                                    row.get("LOCATIONNAME").getAsString(), row.get("DEVICEMODELID").getAsString(), row.get("DEVICEMODEL").getAsString(),
                                    row.get("CREATEDDATE").getAsString(), row.get("EXPIREDATE").getAsString(), row.get("PORTDATA").toString()));
                        }
                        // The adapter does not observe the list, so without this call the ListView
                        // would keep drawing the old rows.
                        adapter.notifyDataSetChanged();
                        // The text is shown only when a successful reply had zero rows. INVISIBLE
                        // hides it but keeps its space in the layout.
                        noDataText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    }

                    @Override
                    public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                        // A transport failure, such as no network, hides the spinner and shows the
                        // error without touching the list.
                        progressBar.setVisibility(View.INVISIBLE);
                        showServerError();
                    }
                });
    }
}
