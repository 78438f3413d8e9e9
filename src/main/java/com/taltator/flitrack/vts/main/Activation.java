/*
 * Turns a server name into the app's server configuration and then hands off to login. onCreate
 * picks the layout and sets the locale. It then skips straight to LoginActivity when an activation
 * key is stored, or fills in a preset name chosen by the first matching brand check and resolves
 * it at once. Without a preset, the user types a name and presses the button, which goes through
 * onClick and activate. checkServerName queries the getToConnectStatus action; on SUCCESS it
 * stores the server URL in ApiClient's static fields and in preferences, saves the server details
 * and opens LoginActivity.
 */
package com.taltator.flitrack.vts.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.LanguageHelper;
import com.taltator.flitrack.vts.network.ApiClient;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

public class Activation extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and read by activate and ApiClient.reset. It holds the most recently created
     * Activation.
     */
    static Activation instance;

    private PasswordEditText activationKeyField;
    /**
     * The name that activate resolves. onClick overwrites it from the input field, and the preset
     * path in onCreate copies its local choice here.
     */
    private String serverName;
    private String packageName;
    /**
     * Filled by ButterKnife.bind through Activation_ViewBinding, so it is null until onCreate
     * binds it.
     */
    @BindView(R.id.panel_server_name)
    RelativeLayout panelServerName;

    /**
     * Queries the getToConnectStatus action with the given name and handles the answer on the main
     * thread. Progress is hidden first on both the response and the failure path.
     */
    private void checkServerName(String name) {
        try {
            showProgress(true);
            getApiService().getConnectStatus("getToConnectStatus", name).enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    showProgress(false);
                    Log.e("Activation", "" + String.valueOf(response.body()));
                    AppConfigResponse configResponse = response.body();
                    if (configResponse != null) {
                        if (configResponse.result.equals("SUCCESS")) {
                            // Only the first data object is read. SERVERNAME, IPADDRESS and
                            // SERVERURL must be present, because get returns null for a missing
                            // key and getAsString then throws.
                            JsonObject server = configResponse.data.get(0);

                            String foundServerName = server.get("SERVERNAME").getAsString();
                            String ipAddress = server.get("IPADDRESS").getAsString();

                            // SENDERID is optional; without it, the value assigned on this line is
                            // saved.
                            String senderId = "YOUR_SENDER_ID";
                            if (server.has("SENDERID")) {
                                senderId = server.get("SENDERID").getAsString();
                            }

                            // The static baseUrl and the stored base URL both get the same
                            // SERVERURL value, and the static retrofit field is set to null, all
                            // before LoginActivity opens.
                            ApiClient.baseUrl = server.get("SERVERURL").getAsString();
                            getAppPreferences().setBaseUrl(server.get("SERVERURL").getAsString());
                            ApiClient.retrofit = null;
                            // The trimmed name that was sent is saved alongside the server name,
                            // address and sender id the server returned.
                            getAppPreferences().saveServerInfo(name.trim(), foundServerName, ipAddress,senderId);
                            openActivity(LoginActivity.class);
                            // Finishing after the start removes the activation screen from the
                            // back stack.
                            finish();
                        } else {
                            // A non-SUCCESS result means the name was not accepted, and the user
                            // stays here to retry.
                            showToast(getString(R.string.invalid_server_name));
                        }
                    } else {
                        showToast(getString(R.string.oops_something_wrong_server));
                    }
                }

                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showProgress(false);
                    Log.e("Activation", "" + t.getMessage());
                    showToast(getString(R.string.oops_something_wrong_server));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onClick, which already runs on the UI thread, so runOnUiThread runs the block at
     * once. It reads the serverName field, so that field must be set first.
     */
    public void activate() {
        try {
            runOnUiThread(() -> {
                // instance must already be set by onCreate, since it serves as the host activity
                // for hiding the keyboard.
                AppUtils.hideKeyboard(instance, activationKeyField);
                if (isNetworkAvailable()) {
                    showProgress(true);
                    checkServerName(serverName);
                } else {
                    showNoInternet();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only a value that is empty after trimming is rejected. The field's text becomes
        // serverName before activate reads it.
        serverName = activationKeyField.getText().toString().trim();
        if (serverName.equals("") || serverName.equals(" ")) {
            showToast(getString(R.string.please_enter_server_name));
        } else {
            activate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getPackageName();
        // The layout depends on the running package name, so one package gets a different screen.
        // Both layouts need panel_server_name, because the binding below requires it.
        setContentView(packageName.equals("com.taltator.tcsgps.vts") ? R.layout.activation_page_tcsgps : R.layout.activation_page);

        // Must follow setContentView, since the binding looks up panel_server_name in the content
        // view.
        ButterKnife.bind(this);
        // Any matching brand check hides the server-name panel. Each brand checked here also has a
        // preset name in the chain below.
        if (AppUtils.isBrand2( "com.taltator.aryagps.vts") || AppUtils.isBrand3("com.taltator.aryagps.vts") ||
                AppUtils.isBrand4( "com.taltator.aryagps.vts") || AppUtils.isBrand5( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand6( "com.taltator.aryagps.vts") || AppUtils.isBrand7( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand8( "com.taltator.aryagps.vts") || AppUtils.isBrand9( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand10( "com.taltator.aryagps.vts") || AppUtils.isBrand11( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand10( "com.taltator.aryagps.vts") || AppUtils.isBrand12( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand13( "com.taltator.aryagps.vts") || AppUtils.isBrand14( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand15( "com.taltator.aryagps.vts") || AppUtils.isBrand16( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand17( "com.taltator.aryagps.vts") || AppUtils.isBrand18( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand19( "com.taltator.aryagps.vts") || AppUtils.isBrand20( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand21( "com.taltator.aryagps.vts") || AppUtils.isBrand22( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand23( "com.taltator.aryagps.vts") || AppUtils.isBrand24( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand25( "com.taltator.aryagps.vts") || AppUtils.isBrand26( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand27( "com.taltator.aryagps.vts") || AppUtils.isBrand28( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand29( "com.taltator.aryagps.vts") || AppUtils.isBrand30( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand32( "com.taltator.aryagps.vts") || AppUtils.isBrand31( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand33( "com.taltator.aryagps.vts") || AppUtils.isBrand34( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand35( "com.taltator.aryagps.vts") || AppUtils.isBrand36( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand37( "com.taltator.aryagps.vts") || AppUtils.isBrand38( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand39( "com.taltator.aryagps.vts") || AppUtils.isBrand41( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand42( "com.taltator.aryagps.vts") || AppUtils.isBrand43( "com.taltator.aryagps.vts") ||
                AppUtils.isBrand40( "com.taltator.aryagps.vts") || AppUtils.isBrand44( "com.taltator.aryagps.vts")) {
            panelServerName.setVisibility(View.GONE);
        }


        // Set before anything reads it: ApiClient.reset below, and activate after a button press.
        instance = this;
        try {
            // Takes the language from the system-wide configuration rather than the app's own
            // resources. A failure here is only logged.
            String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            new LanguageHelper().setLocale(this, lang);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getAppPreferences().setPackageName(getPackageName());
        activationKeyField = findViewById(R.id.edActivationKey);
        Button btActivation = findViewById(R.id.btnActive);
        btActivation.setOnClickListener(this);
        if (isNetworkAvailable()) {
            if (getAppPreferences().hasActivationKey()) {
                // finish runs before openActivity here. finish only marks the activity to close,
                // so the start still happens.
                finish();
                openActivity(LoginActivity.class);
            } else {

                // This local shadows the serverName field until it is copied below. The first
                // brand check that matches decides the value.
                String serverName = "";
                // ApiClient is reset before any preset lookup is queued.
                ApiClient.reset(instance);
                if (AppUtils.isBrand1("com.taltator.aryagps.vts")) {
                    serverName = "indiantruckers";
                } else if (AppUtils.isBrand2( "com.taltator.aryagps.vts")) {
                    serverName = "geny";
                } else if (AppUtils.isBrand3( "com.taltator.aryagps.vts")) {
                    serverName = "prosoftek";
                } else if (AppUtils.isBrand4( "com.taltator.aryagps.vts")) {
                    serverName = "mappingw";
                } else if (AppUtils.isBrand5( "com.taltator.aryagps.vts")) {
                    serverName = "SatrunAWS";
                } else if (AppUtils.isBrand6( "com.taltator.aryagps.vts")) {
                    serverName = "ti";
                } else if (AppUtils.isBrand7( "com.taltator.aryagps.vts")) {
                    serverName = "xenotic";
                } else if (AppUtils.isBrand8( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand9( "com.taltator.aryagps.vts")) {
                    serverName = "eagleeyes";
                } else if (AppUtils.isBrand10( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand11( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand12( "com.taltator.aryagps.vts")) {
                    serverName = "webgpstrack";
                } else if (AppUtils.isBrand13( "com.taltator.aryagps.vts")) {
                    serverName = "easysecure";
                } else if (AppUtils.isBrand14( "com.taltator.aryagps.vts")) {
                    serverName = "vts360";
                } else if (AppUtils.isBrand15( "com.taltator.aryagps.vts")) {
                    serverName = "Asset";
                } else if (AppUtils.isBrand16( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand17( "com.taltator.aryagps.vts")) {
                    serverName = "krishtrack";
                } else if (AppUtils.isBrand18( "com.taltator.aryagps.vts")) {
                    serverName = "value";
                } else if (AppUtils.isBrand19( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand20( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand21( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand22( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand23( "com.taltator.aryagps.vts")) {
                    serverName = "Invention";
                } else if (AppUtils.isBrand24( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand18( "com.taltator.aryagps.vts")) {
                    serverName = "value";
                } else if (AppUtils.isBrand19( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand20( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand21( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand22( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand23( "com.taltator.aryagps.vts")) {
                    serverName = "Invention";
                } else if (AppUtils.isBrand25( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand26( "com.taltator.aryagps.vts")) {
                    serverName = "roadmatics";
                } else if (AppUtils.isBrand27( "com.taltator.aryagps.vts")) {
                    serverName = "srag";
                } else if (AppUtils.isBrand28( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand29( "com.taltator.aryagps.vts")) {
                    serverName = "Natural";
                } else if (AppUtils.isBrand30( "com.taltator.aryagps.vts")) {
                    serverName = "trivedagps";
                } else if (AppUtils.isBrand31( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand32( "com.taltator.aryagps.vts")) {
                    serverName = "prosoftek";
                } else if (AppUtils.isBrand33( "com.taltator.aryagps.vts")) {
                    serverName = "gpslinker";
                } else if (AppUtils.isBrand34( "com.taltator.aryagps.vts")) {
                    serverName = "Vts360";
                } else if (AppUtils.isBrand35( "com.taltator.aryagps.vts")) {
                    serverName = "Vts360";
                } else if (AppUtils.isBrand36( "com.taltator.aryagps.vts")) {
                    serverName = "starktrack";
                } else if (AppUtils.isBrand37( "com.taltator.aryagps.vts")) {
                    serverName = "prosoftek";
                } else if (AppUtils.isBrand38( "com.taltator.aryagps.vts")) {
                    serverName = "prosoftek";
                } else if (AppUtils.isBrand39( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand41( "com.taltator.aryagps.vts")) {
                    serverName = "maruti";
                } else if (AppUtils.isBrand42( "com.taltator.aryagps.vts")) {
                    serverName = "Securemedevices";
                } else if (AppUtils.isBrand43( "com.taltator.aryagps.vts")) {
                    serverName = "technovia";
                } else if (AppUtils.isBrand40( "com.taltator.aryagps.vts")) {
                    serverName = "woodword";
                } else if (AppUtils.isBrand44( "com.taltator.aryagps.vts")) {
                    serverName = "prosoftek";
                } else {
                    // no preset server for this build
                    return;
                }
                // Both the field and the input text get the preset. Because onClick rereads the
                // input text, a retry after a failed lookup sends the same name unless the user
                // edits it.
                this.serverName = serverName;
                activationKeyField.setText(serverName);
                // Resolves immediately, without a button press; on success this activity finishes.
                checkServerName(serverName);
            }
        } else {
            // No retry is offered, because the activity closes right after the toast.
            showToast(getString(R.string.please_turn_on_internet));
            finish();
        }
    }
}
