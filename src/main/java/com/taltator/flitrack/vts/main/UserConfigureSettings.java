/*
 * Lets a signed-in user pick one of their tracked devices, then read or change its settings: the
 * central, auxiliary and SOS numbers, the device password, the data interval, language with
 * timezone, and the alarm clock time, plus power-off and monitor commands. onCreate wires up the
 * views and the fixed spinner lists, then fetches the user's devices through LoadDevicesTask over
 * SocketClient. Choosing a device sets imei and loads that device's current configuration through
 * RequestTask into ConfigCallback, which fills the fields. Set buttons send a SOAP
 * SubmitConfigurationCommand through SubmitCommandTask. Check buttons send pipe-delimited query
 * strings through requestData, and ResultCallback shows the reply in a toast. The fields imei,
 * interval, languageId, timezone and alarmCalendar carry choices from the spinner and picker
 * callbacks into onClick, and all tasks share one progress dialog.
 */
package com.taltator.flitrack.vts.main;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.DeviceConfigSpinnerAdapter;
import com.taltator.flitrack.vts.adapters.IdNamePairAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.extra.RequestTask;
import com.taltator.flitrack.vts.extra.SocketClient;
import com.taltator.flitrack.vts.listener.ResponseListener;
import com.taltator.flitrack.vts.model.Device;
import com.taltator.flitrack.vts.model.IdNamePair;
import com.taltator.flitrack.vts.model.IntervalMode;
import com.taltator.flitrack.vts.widgets.LoadingDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own click listener for the buttons and its own item-selected listener for
 * the spinners, so both callbacks dispatch on the view id.
 */
public class UserConfigureSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Spinner deviceSpinner;
    private Spinner dataIntervalSpinner, languageSpinner;
    private EditText edCentralNumber, edAuxiliaryNumber, ed_ChangePwd, ed_SosNo;
    private TextView btnDataInterval, btnCentralno, btnMobileNumber, btnChangePwd, btnSosno, btnTimezone;
    private SocketClient webService;
    private LoadingDialog2 progressDialog;
    private SimpleDateFormat timeformat;
    /**
     * Set in onItemSelected from the chosen Device; every command and query built in onClick and
     * the refresh menu item embed it, so it must be set before they can reach a real device.
     */
    private String imei;
    private String userId;
    private String appPackage;
    private ArrayList<Device> deviceList;
    private DeviceConfigSpinnerAdapter deviceAdapter;
    private Context context;
    /**
     * Written only when the timezone spinner reports a selection, and sent together with
     * languageId by the btnTimezone command.
     */
    private String timezone;
    /**
     * languageId holds the id of the chosen language entry (0 or 1 from the list built in
     * onCreate). interval holds the chosen IntervalMode's value, for example 30 for the first
     * entry. Both stay 0 until their spinner fires.
     */
    private int languageId, interval;
    private AppPreferences sessionStore;
    private ArrayList<IntervalMode> intervalModes;
    private ArrayList<IdNamePair> languageList;
    private IdNamePairAdapter intervalAdapter;
    private IntervalMode selectedInterval;
    private TextView callButton;
    private ImageView imgPowerOff;
    private IdNamePairAdapter languageAdapter;
    private EditText ed_alarmTime;
    private TextView btnAlarm;
    private Spinner timezoneSpinner;
    private TextView checkCentralBtn, checkIntervalBtn, checkParentBtn, checkPwdBtn, checkSosBtn, checkAlarmBtn;
    private IdNamePair selectedLanguage;
    /**
     * Holds the alarm hour and minute. It starts at the current time, then the time picker or
     * ConfigCallback overwrites it; both the set and check alarm commands read it rather than the
     * text field.
     */
    private Calendar alarmCalendar;
    private Device selectedDevice;
    /**
     * Sends a query through RequestTask and routes the reply to ResultCallback, which dismisses
     * the dialog shown here. Offline, only a toast appears and nothing is sent.
     */
    private void requestData(String request) {
        if (NetworkUtil.isNetworkAvailable(context)){
            showProgress(true);
            new RequestTask(context,request,new ResultCallback()).execute();
        }else {
            AppUtils.showToast(context,getString(R.string.no_internet));
        }
    }
    /**
     * Posts to the UI thread because it is called from task and callback paths. The isShowing
     * checks make repeated show or hide calls harmless, so overlapping tasks share one dialog and
     * the first hide closes it.
     */
    private void showProgress(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } else  {
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Builds the socket request from the stored user id; user id 42 gives GETIMEINO|42|. Offline
     * it does nothing, and onCreate shows the no-internet notice itself.
     */
    public void loadDeviceList(){
        if (NetworkUtil.isNetworkAvailable(context)){
            String request = "GETIMEINO|"+userId+"|";
            LoadDevicesTask devicesTask = new LoadDevicesTask();
            devicesTask.execute(new String[]{request});
        }
    }
    @Override
    public void onClick(View view) {
        // With no connection no branch runs; the no-internet notice is shown instead.
        if (NetworkUtil.isNetworkAvailable(context)){
            switch (view.getId()) {
                case R.id.img_pwr_off:
                    SubmitCommandTask submitCommandTask = new SubmitCommandTask();
                    // The four arguments map in order to imeino, action, commandparameter and
                    // commandtype in sendCommand. The parameter joins a command key and its value
                    // with a $ sign. A new task is created per command.
                    submitCommandTask.execute(imei, "SET", "POWEROFF$POWEROFF", "POWER_OFF");
                    break;
                case R.id.txt_call:
                    // The monitor command is sent once the central number field holds some text;
                    // the number itself isn't part of the command.
                    if(edCentralNumber.getText().toString().equals("")){
                        AppUtils.showToast(context, "Enter Your Central Number");
                    }
                    else{
                        SubmitCommandTask monitorTask = new SubmitCommandTask();
                        monitorTask.execute(imei, "SET", "MONITOR$MONITOR", "MONITOR");
                    }

                    break;
                case R.id.btn_check_parent1:
                    if (!AppUtils.validateNotEmpty(context,edCentralNumber,"Enter number first")) return;
                    // Check buttons ask for the stored value instead of setting it. For imei 123
                    // and number 9876543210 this builds
                    // FINDMEEAUXILARYNUMBERDATA|123|9876543210|SOS1|, and ResultCallback toasts
                    // the reply's RESULT.
                    String request = "FINDMEEAUXILARYNUMBERDATA|"+imei+"|"+edCentralNumber.getText().toString().trim()+"|SOS1|";
                    requestData(request);
                    break;
                case R.id.btn_check_password:
                    if (!AppUtils.validateNotEmpty(context,ed_ChangePwd,"Enter demotrack_password first")) return;
                    // Reuses the request variable declared in an earlier case, since all cases
                    // share one switch scope.
                    request = "FINDMEEPASSWORDDATA|"+imei+"|"+ed_ChangePwd.getText().toString().trim()+"|PW|";
                    requestData(request);
                    break;
                case R.id.btnDataInterval:
                    // A set enables its matching check button so the user can verify the change;
                    // the refresh menu item disables all six again.
                    checkIntervalBtn.setEnabled(true);
                    SubmitCommandTask intervalTask = new SubmitCommandTask();
                    // interval comes from the data interval spinner, so choosing Power Save Mode
                    // sends INTERVAL$60.
                    intervalTask.execute(imei, "SET", "INTERVAL$" + interval, "DATA_INTERVAL");
                    break;
                case R.id.btn_check_data_interval:
                    // Queries with the spinner's current value, not the last value that was sent.
                    request = "FINDMEEDATAINTERVALDATA|"+imei+"|"+interval+"|UPLOAD|";
                    requestData(request);
                    break;
                case R.id.btn_check_sos:
                    if (!AppUtils.validateNotEmpty(context,ed_SosNo,"Enter number first")) return;
                    request = "FINDMEESOS3DATA|"+imei+"|"+ed_SosNo.getText().toString().trim()+"|SOS3|";
                    requestData(request);
                    break;

                case R.id.btn_check_alarm:
                    // Hour and minute are joined without zero padding, so 7:05 becomes 7:5;
                    // btnAlarm sends the same format.
                    String time = alarmCalendar.get(Calendar.HOUR_OF_DAY) + ":" + alarmCalendar.get(Calendar.MINUTE);
                    request = "FINDMEEALARMCLOCKDATA|"+imei+"|"+time+"|REMIND|";
                    requestData(request);
                    break;

                case R.id.btnCentralno:
                    // Emptiness is tested on trimmed text, but length on the untrimmed text, so
                    // only input of at least 10 characters gets past this chain.
                    if (edCentralNumber.getText().toString().trim().equals("")) {
                        AppUtils.showToast(context, "Please Enter Central Number");
                    } else if (edCentralNumber.getText().toString().length() < 10) {
                        AppUtils.showToast(context, "Enter 10 Digit Central Number");
                    } else {
                        // One click starts two independent tasks. The central number and SOS slot
                        // 1 get the same value, which the btn_check_parent1 query later checks as
                        // SOS1.
                        checkCentralBtn.setEnabled(true);
                        // 10-digit numbers are sent with a leading zero
                        if (edCentralNumber.getText().toString().length() == 10) {
                            SubmitCommandTask centralNumberTask2 = new SubmitCommandTask();
                            // For input 9876543210 this sends NUMBER$09876543210 and
                            // NUM1$09876543210.
                            centralNumberTask2.execute(imei, "SET", "NUMBER$" + "0" + edCentralNumber.getText().toString().trim(), "CENTRAL_NUMBER");
                            SubmitCommandTask centralNumberTask1 = new SubmitCommandTask();
                            centralNumberTask1.execute(imei, "SET", "NUM1$" + "0" + edCentralNumber.getText().toString().trim(), "SOS1_NUMBER");
                        } else {
                            // Input longer than 10 characters is sent unchanged after trimming.
                            SubmitCommandTask centralNumberTask2 = new SubmitCommandTask();
                            centralNumberTask2.execute(imei, "SET", "NUMBER$" + edCentralNumber.getText().toString().trim(), "CENTRAL_NUMBER");
                            SubmitCommandTask centralNumberTask1 = new SubmitCommandTask();
                            centralNumberTask1.execute(imei, "SET", "NUM1$" + edCentralNumber.getText().toString().trim(), "SOS1_NUMBER");

                        }
                    }
                    break;

                case R.id.btn_check_parent2:
                    // The SOS2 check queries the value typed in the auxiliary field.
                    if (!AppUtils.validateNotEmpty(context,edAuxiliaryNumber,"Enter number first")) return;
                    request = "FINDMEEAUXILARYNUMBERDATA|"+imei+"|"+edAuxiliaryNumber.getText().toString().trim()+"|SOS2|";
                    requestData(request);
                    break;
                case R.id.btnAuxilaryno:
                    // Mirrors the central number flow: the AUXNUMBER and NUM2 commands both
                    // receive the auxiliary number, with a leading zero added when it is exactly
                    // 10 characters.
                    if (edAuxiliaryNumber.getText().toString().trim().equals("")) {
                        AppUtils.showToast(context, "Please Enter Auxiliary Number");
                    } else {
                        if (edAuxiliaryNumber.getText().toString().length() < 10) {
                            AppUtils.showToast(context, "Enter 10 Digit Auxiliary Number");
                        } else {
                            checkParentBtn.setEnabled(true);
                            if (edAuxiliaryNumber.getText().toString().length() == 10) {
                                SubmitCommandTask mobileNumberTask = new SubmitCommandTask();
                                mobileNumberTask.execute(imei, "SET", "AUXNUMBER$" + "0" + edAuxiliaryNumber.getText().toString().trim(), "AUXILIARY_NUMBER");
                                SubmitCommandTask mobileNumberTask2 = new SubmitCommandTask();
                                mobileNumberTask2.execute(imei, "SET", "NUM2$" + "0" + edAuxiliaryNumber.getText().toString().trim(), "SOS2_NUMBER");
                            } else {
                                SubmitCommandTask mobileNumberTask = new SubmitCommandTask();
                                mobileNumberTask.execute(imei, "SET", "AUXNUMBER$" + edAuxiliaryNumber.getText().toString().trim(), "AUXILIARY_NUMBER");
                                SubmitCommandTask mobileNumberTask2 = new SubmitCommandTask();
                                mobileNumberTask2.execute(imei, "SET", "NUM2$" + edAuxiliaryNumber.getText().toString().trim(), "SOS2_NUMBER");
                            }
                        }
                    }
                    break;

                case R.id.btnChangePwd:
                    if (ed_ChangePwd.getText().toString().trim().equals("")) {
                        AppUtils.showToast(context, "Please Enter Change Device Password");
                    } else {
                        // Requires at least 6 characters; 123456 is sent as PASSWORD$123456.
                        if (ed_ChangePwd.getText().toString().length() < 6) {
                            AppUtils.showToast(context, "Enter 6 Digit Change Password");
                        } else {
                            checkPwdBtn.setEnabled(true);
                            SubmitCommandTask changePwdTask = new SubmitCommandTask();
                            changePwdTask.execute(imei, "SET", "PASSWORD$" + ed_ChangePwd.getText().toString().trim(), "CHANGE_PASSWORD");
                        }
                    }
                    break;

                case R.id.btnSosno:
                    if (ed_SosNo.getText().toString().trim().equals("")) {
                        AppUtils.showToast(context, "Please Enter Sos-Number");
                    } else {
                        if (ed_SosNo.getText().toString().length() < 10) {
                            AppUtils.showToast(context, "Enter 10 Digit Sos-Number");
                        } else {
                            checkSosBtn.setEnabled(true);
                            // SOS slot 3 gets a single command, with the same leading-zero rule
                            // for 10-character input.
                            if (ed_SosNo.getText().toString().length() == 10) {
                                SubmitCommandTask SOSTask3 = new SubmitCommandTask();
                                SOSTask3.execute(imei, "SET", "NUM3$" + "0" + ed_SosNo.getText().toString().trim(), "SOS3_NUMBER");
                            } else {
                                SubmitCommandTask SOSTask3 = new SubmitCommandTask();
                                SOSTask3.execute(imei, "SET", "NUM3$" + ed_SosNo.getText().toString().trim(), "SOS3_NUMBER");
                            }

                        }
                    }
                    break;

                case R.id.btnTimezone:
                    SubmitCommandTask languageAndTimezoneTask = new SubmitCommandTask();
                    // Language and timezone travel in one parameter separated by a semicolon:
                    // language 1 with timezone value T gives LAN$1;TZ$T.
                    languageAndTimezoneTask.execute(imei, "SET", "LAN$" + languageId + ";TZ$" + timezone, "LANGUAGE_TIMEZONE");
                    break;

                case R.id.ed_alarmtime:
                    // Opens in 12-hour mode at the time held in alarmCalendar. A picked time
                    // updates the calendar, and the field shows it as hh:mm aa, so 19:05 is shown
                    // as 07:05 PM.
                    TimePickerDialog alarmTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            alarmCalendar.set(Calendar.MINUTE, minute);
                            ed_alarmTime.setText(timeformat.format(alarmCalendar.getTime()));
                        }
                    }, alarmCalendar.get(Calendar.HOUR_OF_DAY), alarmCalendar.get(Calendar.MINUTE), false);
                    alarmTimePicker.show();
                    break;
                case R.id.btnAlarm:
                    // The field only tells whether a time exists; the value sent comes from
                    // alarmCalendar, which the picker and ConfigCallback keep in step with the
                    // field.
                    if (ed_alarmTime.getText().toString().trim().equals("")) {
                        AppUtils.showToast(context, "Enter Alarm Clock Time");
                    } else {
                        checkAlarmBtn.setEnabled(true);
                        time = alarmCalendar.get(Calendar.HOUR_OF_DAY) + ":" + alarmCalendar.get(Calendar.MINUTE);
                        SubmitCommandTask alarmTimeTask = new SubmitCommandTask();
                        alarmTimeTask.execute(imei, "SET", "ALARMTIME$" + time, "WATCH_ALARM");
                    }
                    break;

            }
        } else {
            NetworkUtil.showNoInternet(context);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_user__configure__settings);
        // Callbacks and tasks use this context for toasts, network checks and RequestTask.
        context = this;

        // Used only by LoadDevicesTask to fetch the device list.
        webService = new SocketClient(this);
        progressDialog = new LoadingDialog2(this);

        alarmCalendar = Calendar.getInstance();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.device_configurator);
        }

        deviceSpinner = findViewById(R.id.spinner_deviceid);
        dataIntervalSpinner = findViewById(R.id.spinner_data_interval);
        languageSpinner = findViewById(R.id.spinner_timer);
        timezoneSpinner=findViewById(R.id.sp_time_zone);
        dataIntervalSpinner.setOnItemSelectedListener(this);
        languageSpinner.setOnItemSelectedListener(this);
        callButton=findViewById(R.id.txt_call);
        edCentralNumber = findViewById(R.id.ed_centerNumberSetting);
        edAuxiliaryNumber = findViewById(R.id.ed_auxiliaryNumberSetting);
        ed_ChangePwd = findViewById(R.id.ed_ChangeDevicePwd);
        ed_SosNo = findViewById(R.id.ed_SosNumber);
        ed_alarmTime=findViewById(R.id.ed_alarmtime);
        callButton.setOnClickListener(this);
        btnDataInterval = findViewById(R.id.btnDataInterval);
        btnCentralno = findViewById(R.id.btnCentralno);
        btnMobileNumber = findViewById(R.id.btnAuxilaryno);
        btnChangePwd = findViewById(R.id.btnChangePwd);
        btnSosno = findViewById(R.id.btnSosno);
        btnTimezone=findViewById(R.id.btnTimezone);
        btnAlarm=findViewById(R.id.btnAlarm);
        btnDataInterval.setOnClickListener(this);
        btnCentralno.setOnClickListener(this);
        btnMobileNumber.setOnClickListener(this);
        btnChangePwd.setOnClickListener(this);
        btnSosno.setOnClickListener(this);
        btnTimezone.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        ed_alarmTime.setOnClickListener(this);

        intervalAdapter = new IdNamePairAdapter(this);
        languageAdapter = new IdNamePairAdapter(this);
        deviceAdapter = new DeviceConfigSpinnerAdapter(this);
        deviceSpinner.setOnItemSelectedListener(this);
        languageSpinner.setOnItemSelectedListener(this);
        timezoneSpinner.setOnItemSelectedListener(this);

        // Fixed choices. ConfigCallback matches server values against them, by interval value and
        // by language name, so a server value missing from these lists leaves its spinner
        // unchanged.
        intervalModes = new ArrayList<IntervalMode>();
        languageList = new ArrayList<IdNamePair>();
        intervalModes.add(new IntervalMode(1, "Quick Mode", 30));
        intervalModes.add(new IntervalMode(2, "Power Save Mode", 60));
        intervalModes.add(new IntervalMode(3, "Super Save Mode", 90));
        languageList.add(new IdNamePair(0, "English"));
        languageList.add(new IdNamePair(1, "Chinese"));
        deviceSpinner.setAdapter(deviceAdapter);
        dataIntervalSpinner.setAdapter(intervalAdapter);
        intervalAdapter.setItems(intervalModes);
        languageSpinner.setAdapter(languageAdapter);
        languageAdapter.setItems(languageList);

        // userId feeds the device request and the actionby SOAP property; appPackage decides the
        // server URL in sendCommand.
        sessionStore = new AppPreferences(this);
        userId = sessionStore.getUserId();
        appPackage = sessionStore.getPackageName();
        // The timezone spinner offers one entry.
        ArrayList<String> timezoneList = new ArrayList<String>();
        timezoneList.add("+5.30");

        ArrayAdapter<String> timezoneAdapter = new ArrayAdapter<String>(UserConfigureSettings.this,
                android.R.layout.simple_list_item_1, timezoneList);

        timezoneSpinner.setAdapter(timezoneAdapter);



        imgPowerOff = findViewById(R.id.img_pwr_off);
        imgPowerOff.setOnClickListener(this);
        checkCentralBtn = findViewById(R.id.btn_check_parent1);
        checkCentralBtn.setOnClickListener(this);
        checkIntervalBtn = findViewById(R.id.btn_check_data_interval);
        checkIntervalBtn.setOnClickListener(this);
        checkParentBtn = findViewById(R.id.btn_check_parent2);
        checkParentBtn.setOnClickListener(this);
        checkPwdBtn = findViewById(R.id.btn_check_password);
        checkPwdBtn.setOnClickListener(this);
        checkSosBtn = findViewById(R.id.btn_check_sos);
        checkSosBtn.setOnClickListener(this);
        checkAlarmBtn = findViewById(R.id.btn_check_alarm);
        checkAlarmBtn.setOnClickListener(this);

        // Created before loadDeviceList starts any network work, so the picker and ConfigCallback
        // can format times.
        timeformat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        // The offline branch is where the no-internet notice appears, because loadDeviceList is
        // silent when offline.
        if(NetworkUtil.isNetworkAvailable(this)){
            loadDeviceList();
        }else {
            NetworkUtil.showNoInternet(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dd, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Dispatches by spinner id; the default branch handles the language spinner, the only
        // other spinner that reports here.
        switch (adapterView.getId()) {
            case R.id.sp_time_zone:
                // Any selection stores this fixed string whatever the position.
                timezone= "+5.50";

                break;
            case R.id.spinner_deviceid:
                // Choosing a device stores its imei and at once loads that device's saved
                // configuration into the fields through ConfigCallback.
                selectedDevice = (Device)deviceAdapter.getItem(position);
                imei = ""+selectedDevice.getImei();
                Log.e("DeviceIMEI",""+imei);

                String request = "FINDMEECONFIGURATORDATA|"+imei+"|";
                if (NetworkUtil.isNetworkAvailable(context)){
                    showProgress(true);
                    new RequestTask(context,request,new ConfigCallback()).execute();
                }else {
                    AppUtils.showToast(context,getString(R.string.no_internet));
                }
                break;

            case R.id.spinner_data_interval:
                // For position 2 this stores the Super Save Mode entry and sets interval to 90.
                selectedInterval = (IntervalMode) intervalAdapter.getItem(position);
                interval = selectedInterval.getInterval();
                Log.d("error",""+interval);
                break;

            default:
                // For position 1 this picks Chinese and sets languageId to 1.
                selectedLanguage = (IdNamePair) languageAdapter.getItem(position);
                languageId = selectedLanguage.getId();
                Log.d("error",""+languageId);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Fills the form from the JSON configuration reply for the selected device and moves the
     * spinners and alarmCalendar to match it.
     */
    private class ConfigCallback implements ResponseListener {
        @Override
        public void onResponse(String response) {
            showProgress(false);
            if (response != null) {
                String alarmclock = null;
                String language = null;
                try {
                    // This local interval shadows the field. If parsing stops before DATAINTRAVAL,
                    // it stays 0, matches none of 30, 60 or 90, and leaves the spinner unchanged.
                    int interval = 0;
                    // a parse failure is logged and the remaining steps still run
                    try {
                        JSONObject jObject = new JSONObject(response);
                        String centralno = jObject.getString("CENTRALNUMBER");
                        String auxilaryno = jObject.getString("AUXILARYNUMBER");
                        String sosNumber = jObject.getString("SOS3");

                        interval = jObject.getInt("DATAINTRAVAL");
                        String password = jObject.getString("PASSWORD");

                        alarmclock = jObject.getString("ALARMCLOCK");
                        language = jObject.getString("LANGUAGE");
                        edCentralNumber.setText(centralno);
                        edAuxiliaryNumber.setText(auxilaryno);
                        ed_SosNo.setText(sosNumber);

                        ed_ChangePwd.setText(password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // If parsing failed before ALARMCLOCK was read, alarmclock is still null; this
                    // call then throws, and the outer catch skips every remaining step.
                    if (!alarmclock.equals("")) {
                        ed_alarmTime.setText(alarmclock);
                    }

                    // Selecting the entry triggers onItemSelected, which copies the server value
                    // into the interval field; a reply of 60 selects index 1.
                    for (int i = 0; i < intervalModes.size(); i++) {
                        if (interval == intervalModes.get(i).getInterval()) {
                            dataIntervalSpinner.setSelection(i);
                            break;
                        }
                    }

                    // Matches by display name, so a reply of Chinese selects index 1; the names in
                    // the list are distinct, so at most one entry matches.
                    for (int i = 0; i < languageList.size(); i++) {
                        if (language.equals(languageList.get(i).getName())) {
                            languageSpinner.setSelection(i);
                        }
                    }



                    try {
                        // Expects H:M text. 18:30 sets hour 18 and minute 30 and replaces the raw
                        // text with 06:30 PM. Text without a colon or with non-numeric parts is
                        // logged, and the raw text set above stays.
                        alarmCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(alarmclock.split(":")[0]));
                        alarmCalendar.set(Calendar.MINUTE,Integer.parseInt(alarmclock.split(":")[1]));
                        String time = timeformat.format(alarmCalendar.getTime());
                        ed_alarmTime.setText(time);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one configuration command as a SOAP call off the UI thread. A fresh instance is used
     * per command because an AsyncTask can be executed only once.
     */
    private class SubmitCommandTask extends AsyncTask<String, Integer, Object> {

        /**
         * Holds either the SOAP response or the string Error; onPostExecute reads this field.
         */
        private Object result;

        protected Object sendCommand(String... params) {

            try {
                SoapObject request = new SoapObject(
                        "http://tempuri.org/",
                        "SubmitConfigurationCommand");

                request.addProperty("imeino", params[0]);

                request.addProperty("action", params[1]);

                request.addProperty("commandparameter", params[2]);

                request.addProperty("commandtype", params[3]);

                // Besides the four caller arguments, the request carries vehicleid 0 and the
                // signed-in userId as actionby.
                request.addProperty("vehicleid", 0);

                request.addProperty("actionby", userId);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // Uses ksoap2's .NET encoding mode, set on the SOAP 1.1 envelope, for the asmx
                // endpoint.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                String serverIp = sessionStore.getServerIp();
                // Uses https to the stored server IP. For one specific package name the default
                // port is used; for every other package, port 81.
                String serverUrl = appPackage.equals("com.taltator.balin.vts") ? "https://" + serverIp + "/WebService.asmx" : "https://" + serverIp + ":81/WebService.asmx";
                HttpTransportSE transport = new HttpTransportSE(serverUrl);

                // The SOAP action is the namespace followed by the method name, matching the
                // SoapObject built above.
                transport.call("http://tempuri.org/SubmitConfigurationCommand", envelope);

                result = envelope.getResponse();

                Log.d("result :", "" + result);

            } catch (Exception ex) {
                // Any failure, such as a network, TLS or SOAP fault, becomes the literal Error,
                // which then shows as a toast.
                result = "Error";
            }
            return result;
        }

        @Override
        protected Object doInBackground(String... requests) {
            return sendCommand(requests);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            showProgress(false);
            // A reply whose text contains anyType produces no toast; any other reply, including
            // Error, is shown.
            if(!result.toString().contains("anyType")) {
                AppUtils.showToast(context, this.result.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared dialog before the background call starts.
            showProgress(true);
        }

    }

    /**
     * Raw AsyncTask, so the parameters and the result are cast by hand in doInBackground and
     * onPostExecute.
     */
    private class LoadDevicesTask extends AsyncTask {

        protected String fetchDevices(String... params) {
            String request = params[0];
            // Blocking socket call on the background thread; its reply is the raw JSON text that
            // showDevices parses.
            return webService.sendRequest(request);
        }

        protected void showDevices(String result) {
            super.onPostExecute(result);
            Log.d("Result:",""+result);
            showProgress(false);
            // A new list is made on every load. If an entry fails to parse, the devices read
            // before it are still handed to the adapter.
            deviceList = new ArrayList<>();
            if(result != null) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each array element must supply IMEINO as a number and EMPLOYEENAME as
                        // text.
                        long imeiNo = jsonObject.getLong("IMEINO");
                        String name = jsonObject.getString("EMPLOYEENAME");
                        Device device = new Device(imeiNo,name);
                        deviceList.add(device);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Filling the adapter fills the device spinner; a device chosen there triggers the
                // configuration load in onItemSelected.
                deviceAdapter.setItems(deviceList);
            }else {
                // A null reply means the socket request returned nothing.
                AppUtils.showToast(context,"Sorry Fail to connect");
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // loadDeviceList passes a String[] as the varargs array itself, so this cast holds at
            // runtime.
            return fetchDevices((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showDevices((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
    }
    /**
     * Shows the RESULT text of a check query reply. A reply that is not JSON or lacks RESULT is
     * only logged, and a null reply asks the user to retry.
     */
    private class ResultCallback implements ResponseListener{
        @Override
        public void onResponse(String response) {
            showProgress(false);
            if (response != null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("RESULT");
                    AppUtils.showToast(context,result);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                AppUtils.showToast(context,"Try again later.");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hides the soft keyboard for the focused view before closing the screen.
        if (item.getItemId() == android.R.id.home) {
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            this.finish();
        }
        if (item.getItemId() == R.id.optionRefresh) {

            // Refresh disables all check buttons; each one is enabled again only after its
            // matching set command is sent. It then reloads the configuration for the current
            // imei.
            checkCentralBtn.setEnabled(false);
            checkIntervalBtn.setEnabled(false);
            checkParentBtn.setEnabled(false);
            checkPwdBtn.setEnabled(false);
            checkSosBtn.setEnabled(false);
            checkAlarmBtn.setEnabled(false);
            String request = "FINDMEECONFIGURATORDATA|"+imei+"|";
            if (NetworkUtil.isNetworkAvailable(context)){
                showProgress(true);
                new RequestTask(context,request,new ConfigCallback()).execute();
            }else {
                AppUtils.showToast(context,"No Internet try again later");
            }
        }

        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
