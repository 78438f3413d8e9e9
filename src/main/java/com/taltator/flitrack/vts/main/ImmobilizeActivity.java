package com.taltator.flitrack.vts.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One vehicle's immobilizer and security switches, each shown only when the vehicle has that
 * feature ("TRUE" in the isImmobilize / isSecurity extras). Every change is sent at once as the
 * SOAP command live tracking sends (SubmitImmobilizeCommand or SubmitSecurityCommand, action On or
 * Off, on port 81 of the server), and the server's reply is shown as a toast.
 */
public class ImmobilizeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private String imei, vehicleId, accountId, serverIp;
    private TextView immobilizeStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immobilize);
        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getIntent().getStringExtra("vehicleNumber"));
        imei = getIntent().getStringExtra("imeiNo");
        vehicleId = getIntent().getStringExtra("vehicleId");
        accountId = getAppPreferences().getUserId();
        serverIp = getAppPreferences().getServerIp();
        immobilizeStatusText = findViewById(R.id.tv_immobilize);
        if ("TRUE".equalsIgnoreCase(getIntent().getStringExtra("isImmobilize")))
            findViewById(R.id.panel_IMB).setVisibility(View.VISIBLE);
        if ("TRUE".equalsIgnoreCase(getIntent().getStringExtra("isSecurity")))
            findViewById(R.id.panel_SEC).setVisibility(View.VISIBLE);
        ((SwitchButton) findViewById(R.id.swImmobilize)).setOnCheckedChangeListener(this);
        ((SwitchButton) findViewById(R.id.swSecurity)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String action = isChecked ? "On" : "Off";
        if (buttonView.getId() == R.id.swImmobilize) {
            // The icon shows the requested state, not a confirmed one.
            immobilizeStatusText.setCompoundDrawablesWithIntrinsicBounds(0, isChecked ? R.drawable.imz_yellow_on : R.drawable.imz_yellow_off, 0, 0);
            new CommandTask().execute("SubmitImmobilizeCommand", action);
        } else {
            new CommandTask().execute("SubmitSecurityCommand", action);
        }
    }

    /**
     * Sends one command: params are the SOAP method and "On"/"Off".
     */
    private class CommandTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                SoapObject request = new SoapObject("http://tempuri.org/", params[0]);
                request.addProperty("imeino", imei);
                request.addProperty("action", params[1]);
                request.addProperty("vehicleid", vehicleId);
                request.addProperty("actionby", accountId);
                request.addProperty("commandfrom", "Mobile");
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                new HttpTransportSE("https://" + serverIp + ":81/WebService.asmx").call("http://tempuri.org/" + params[0], envelope);
                return envelope.getResponse();
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            showProgress(false);
            // An empty SOAP result reads as "anyType{}" and shows nothing.
            if (!String.valueOf(result).contains("anyType"))
                showToast(String.valueOf(result));
        }
    }
}
