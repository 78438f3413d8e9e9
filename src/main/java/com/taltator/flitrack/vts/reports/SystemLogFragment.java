/*
 * Shows a device status log for one IMEI picked by the user, fetched over a socket. When a network
 * is present, initViews binds the views and starts a SystemLogTask that asks for the user's IMEI
 * list, and the reply fills the drop-down of the autocomplete box. Choosing an entry stores its
 * text in searchText and starts a second task. That task's reply, a JSON array, is copied into the
 * string fields and shown by showDetails. Both tasks send through the one SocketClient made in
 * onCreateView, so it must exist before initViews runs.
 */
package com.taltator.flitrack.vts.reports;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.extra.SocketClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemLogFragment extends Fragment implements
        AdapterView.OnItemClickListener{

    /**
     * Set from the autocomplete text on each item click, and read on the background thread by
     * fetchSystemLog to build the log request.
     */
    private String searchText;
    private TextView companyView,branchView,vehicleView,deviceModelView,simNoView,imeiView;
    private TextView latitudeView,longitudeView,ignitionView,powerView;
    private TextView speedView,odometerView,actualTimeView,receiveTimeView,statusView;
    private AutoCompleteTextView imeiInput;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    /**
     * Hold the last parsed log record, and showDetails prints them. They start as null, which
     * string concatenation prints as "null".
     */
    private String company, branch,vehicle, deviceModel, simNo, imei,latitude,longitude,ignition,power,speed,odometer,actualTime,receiveTime,status;
    private View rootView;
    private SocketClient socketClient;

    private void initViews() {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SYSTEM_LOG);
        scrollView = rootView.findViewById(R.id.scrollView);
        // The details stay hidden until a log reply arrives.
        scrollView.setVisibility(View.INVISIBLE);
        companyView = rootView.findViewById(R.id.txtCompany);
        branchView = rootView.findViewById(R.id.txtBranch);
        vehicleView = rootView.findViewById(R.id.txtVehicle);
        deviceModelView = rootView.findViewById(R.id.txtDeviceModel);
        simNoView = rootView.findViewById(R.id.txtSimno);
        imeiView = rootView.findViewById(R.id.txtImei);
        latitudeView = rootView.findViewById(R.id.txtLatitude);
        longitudeView = rootView.findViewById(R.id.txtLongitute);
        ignitionView = rootView.findViewById(R.id.txtIgnition);
        powerView = rootView.findViewById(R.id.txtPower);
        speedView = rootView.findViewById(R.id.txtSpeed);
        odometerView = rootView.findViewById(R.id.txtOdometer);
        actualTimeView = rootView.findViewById(R.id.txtDataActualTime);
        receiveTimeView = rootView.findViewById(R.id.txtDataReceiveTime);
        statusView = rootView.findViewById(R.id.txtStatus);
        imeiInput = rootView.findViewById(R.id.autoCompleteTextView);

        progressBar = rootView.findViewById(R.id.pb_system);

        progressBar.setVisibility(View.VISIBLE);
        if(NetworkUtil.isNetworkAvailable(getActivity()))
        {
        // The request word "getIMEI" selects the IMEI-list branch in fetchSystemLog.
        new SystemLogTask().execute(new String[]{"getIMEI"});
        }

        // Registered only after the views are bound, so a selection can only start a log request
        // once the fields exist.
        imeiInput.setOnItemClickListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.system_log_fragmentnew,container,false);

        // Made before initViews, since the task that initViews starts sends through this client.
        socketClient = new SocketClient(getActivity());


        // Without a network no view field is bound and no request is sent, and the inflated layout
        // is returned as is.
        if(NetworkUtil.isNetworkAvailable(getActivity())) {
            initViews();
        }
        return rootView;
    }

    public void showDetails()
    {
        // Company has no ": " prefix, unlike every other field here.
        companyView.setText(company);
        branchView.setText(": " +branch);
        vehicleView.setText(": " + vehicle);
        deviceModelView.setText(": " + deviceModel);
        simNoView.setText(": " + simNo);
        imeiView.setText(": " + imei);
        latitudeView.setText(": " + latitude);
        longitudeView.setText(": " + longitude);
        ignitionView.setText(": " + ignition);
        powerView.setText(": " + power);
        speedView.setText(": " + speed);
        odometerView.setText(": " + odometer);
        actualTimeView.setText(": " + actualTime);
        receiveTimeView.setText(": " + receiveTime);
        statusView.setText(": " + status);

        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground runs fetchSystemLog off the main thread, and onPostExecute hands the reply to
     * parseResult on the main thread, where views may be changed. params[0] selects the request
     * type.
     */
    public class SystemLogTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSystemLog((String[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            parseResult((String)result);
        }
        protected String fetchSystemLog(String... params) {

            // Read from preferences on the worker thread, though only the IMEI-list request uses
            // it.
            String userid = AppPreferences.getInstance(getActivity()).getUserId();

            String request = null;

            // "getIMEI" asks for the user's IMEI list, anything else for the log of the chosen IMEI
            if (params[0].equals("getIMEI"))
            {
                // For user id 42 the request is "getIMEI|42|".
                request = params[0] + "|" + userid + "|";
            }
            else {
                // For a chosen entry "X" this sends "Systemlog|X|". onItemClick passes "IMEI",
                // which lands here.
                request = "Systemlog|" + searchText + "|";
            }

            // Returns whatever the socket client answers, and parseResult handles a null reply.
            return socketClient.sendRequest(request);
        }
        protected void parseResult(String result) {

            super.onPostExecute(result);
            // The bar is hidden and the details are made visible first, and the IMEI branch then
            // hides the details again.
            progressBar.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);

            // A reply starting with "IMEI" is the id list; anything else is parsed as a JSON array
            // of log records. No reply at all (the server not reached) is taken as an empty one.
            if (result == null) result = "";
            if (result.startsWith("IMEI")) {
                scrollView.setVisibility(View.INVISIBLE);
                // Each comma-separated piece of the reply, the first one included, becomes a
                // drop-down row.
                String[] imeis = result.split("\\,");
                for (int i = 0; i < imeis.length; i++) {
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, imeis);
                // A threshold of 1 opens suggestions after the first typed character.
                imeiInput.setThreshold(1);
                imeiInput.setAdapter(adapter);
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Every record overwrites the same fields, so with three records only the
                    // third is shown. An empty array leaves the previous values.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject record = jsonArray.getJSONObject(i);
                        // getString throws JSONException when a key is missing, so fields set
                        // before it keep their new values while later ones keep the old ones.
                        company = record.getString("Company");
                        branch = record.getString("Branch");
                        vehicle = record.getString("Vehicle");
                        deviceModel = record.getString("Device_model");
                        simNo = record.getString("Simno");
                        imei = record.getString("Imei");
                        latitude = record.getString("Latitude");
                        longitude = record.getString("Longitude");
                        ignition = record.getString("Ignition");
                        power = record.getString("Power");
                        speed = record.getString("Speed");
                        odometer = record.getString("Odometer");
                        actualTime = record.getString("Data_actual_time");
                        receiveTime = record.getString("Data_recived_time");
                        status = record.getString("Status");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception", e.getMessage());
                }
                // Runs even after a parse failure and shows whatever the fields hold, for example
                // ": null" after a first reply that fails.
                showDetails();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the box, which holds the chosen entry's text after the click.
        searchText = imeiInput.getText().toString();
        if(NetworkUtil.isNetworkAvailable(getActivity())) {
            new SystemLogTask().execute(new String[]{"IMEI"});

        }
        // Hides the keyboard whether or not a request was started.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
