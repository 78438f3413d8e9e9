/*
 * Runs the settings screen, where the user sets the start-up screen, the port order, the alert
 * switches, the map traffic layer, the password and the app language, and can disconnect the
 * device. onCreate copies the stored screen rights into the shared AppConstants.screenRights list
 * and builds the port, alert, start-up and map dialogs once. It then hides rows and options by
 * checking that list. Click handlers show the prebuilt dialogs, while the password and language
 * dialogs are built again on each open. Server calls are queued through getApiService() and report
 * back in Retrofit callbacks, which write accepted values to app preferences. A password change, a
 * language change or a logout finishes this activity and MainActivity's instance, then opens the
 * next screen.
 */
package com.taltator.flitrack.vts.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.AppLanguageAdapter;
import com.taltator.flitrack.vts.adapters.PortSettingAdapter;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.LanguageHelper;
import com.taltator.flitrack.vts.network.ApiClient;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.PasswordEditText;
import com.taltator.flitrack.vts.widgets.touch.DragStartListener;
import com.taltator.flitrack.vts.widgets.drag.ItemDragCallback;

import java.util.ArrayList;

/**
 * One listener for every control on this screen: clicks on the rows, check changes from the
 * switches and checkboxes in several dialogs, the start-up radio group, and drag starts from the
 * port list. Each callback switches on the view id to find which control fired. Because the same
 * object listens to controls that live in different dialogs, those ids must not overlap.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        DragStartListener {


    /*START UP*/
    private AppCompatRadioButton dashboardRadio;
    /**
     * The three start-up radio buttons live inside the start-up dialog layout. They stay null
     * until initStartUpDialog assigns them, and applyPortVisibility and selectStartUpOption both
     * use them, so those two must run after it.
     */
    private AppCompatRadioButton liveTrackingRadio;
    private AppCompatRadioButton statusRadio;

    /**
     * Set in onCreate from the layout. applyPortVisibility hides mapSettingPanel when the rights
     * list lacks 1475.
     */
    private ViewGroup alertPanel, mapSettingPanel;


    /**
     * Builder for the port-order dialog. It is created and used only inside initPortDialog, and
     * portDialog is what the rest of the class uses.
     */
    private AlertDialog.Builder settingsDialogBuilder;


    /**
     * This divider is hidden unconditionally in onCreate, and applyPortVisibility may hide it
     * again.
     */
    @BindView(R.id.line_map_setting)
    View lineMapSettings;
    @BindView(R.id.line_permission)
    View linePermission;
    @BindView(R.id.line_start_up)
    View lineStartUp;
    /*CHANGE PASSWORD*/
    private AlertDialog.Builder changePasswordBuilder;

    /**
     * Checking this switch opens the disconnect confirmation. Choosing "no" there unchecks it,
     * which reaches onCheckedChanged with checked false, and that case does nothing for this id.
     */
    private SwitchCompat deactivateSwitch;

    /**
     * Rebuilt each time the password dialog opens. requestPasswordChange dismisses it after a
     * successful change, so it stays open while the request is pending or has failed.
     */
    private AlertDialog changePasswordDialog;

    /**
     * Rebound to the views of the most recent password dialog. onCheckedChanged and
     * validateAndChangePassword read them, so both depend on showChangePasswordDialog having run
     * at least once.
     */
    private PasswordEditText oldPassword, newPassword, retypePassword;

    @BindView(R.id.panelPermission)
    RelativeLayout panelPermission;

    /**
     * Created in onCreate before initPortDialog, because that method hands it to both the
     * RecyclerView and the drag callback. saveSetting reads its order string after a successful
     * save.
     */
    private PortSettingAdapter portSettingAdapter;
    /**
     * Bound in initAlertDialog. Its listener is attached only around the tvAlert click, so
     * setChecked calls made before then write nothing to preferences.
     */
    private SwitchCompat soundSwitch;
    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;
    @BindView(R.id.tvStartUp)
    RelativeLayout tvStartUp;
    /**
     * Bound in initAlertDialog. The notification switch acts as a master: when it is off, sound
     * and vibrate are disabled and unchecked.
     */
    private SwitchCompat vibrateSwitch, notificationSwitch;
    @BindView(R.id.vgLanguage)
    ViewGroup vgLanguage;

    private Context context;
    private AlertDialog languageDialog;
    /**
     * Starts as "en" and is replaced by any languageCode returned from the change-password call.
     * The failure branch of that call then uses it to decide whether to show the server's
     * localized message.
     */
    private String selectedLanguage = "en";
    private AppLanguageAdapter languageAdapter;

    private AlertDialog disconnectDialog;

    private AlertDialog portDialog;

    private AlertDialog alertDialog;

    /**
     * Holds the rights code chosen in the start-up radio group. If no radio has been checked since
     * onCreate, saving sends the initial "0".
     */
    private String startUpScreen = "0";

    private AlertDialog startUpDialog;
    private AlertDialog mapSettingDialog;


    /**
     * Set only in initPortDialog and attached to the port list. onStartDrag forwards adapter drag
     * requests to it.
     */
    private ItemTouchHelper itemTouchHelper;

    /*
     * Saves a mobile setting (port order or start up screen) on the server
     * */
    private void saveSetting(final String url, final String postStr) {
        // The url argument does two jobs: it is sent to the server as the setting key, and it
        // picks the success branch below. "port_info" stores the order string and closes the port
        // dialog, while any other key stores startUpScreen and closes the start-up dialog.
        try {
            showProgress(true);


            // enqueue returns at once and the callbacks run later, so the progress indicator is
            // turned off in both onResponse and onFailure.
            getApiService().setMobileSetting("setMobilesetting", getAppPreferences().getUserId(), url, postStr).enqueue(new Callback<AppConfigResponse>() {

                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {

                    showProgress(false);
                    try {
                        AppConfigResponse appConfigResponse = response.body();
                        String message;
                        if (appConfigResponse != null) {
                            // Only an exact, case-sensitive "SUCCESS" counts. Any other result, or
                            // a missing body, produces the generic server error toast.
                            if (appConfigResponse.result.equals("SUCCESS")) {
                                Log.e("Success : ", "Success port update");
                                if (url.equalsIgnoreCase("port_info")) {
                                    // The preference is written only after the server accepts the
                                    // change. After a failed save, the next tvPort click restores
                                    // the earlier order through applySavedOrder.
                                    getAppPreferences().setPortInfo(portSettingAdapter.buildOrderString());
                                    portDialog.dismiss();
                                    message=getString(R.string.port_save_successfully);
                                } else {
                                    // startUpScreen is read when the response arrives, so it is
                                    // whatever the radio group holds at that moment.
                                    getAppPreferences().setStartUpPosition(startUpScreen);
                                    startUpDialog.dismiss();
                                    message=getString(R.string.startup_screen_changed_successfully);
                                }
                            } else {
                                message=(getString(R.string.oops_something_wrong_server));
                            }
                        } else {message=(getString(R.string.oops_something_wrong_server));}
                        showToast(message);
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
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    private void requestPasswordChange(String oldpassword, String newPassword) {
        // Sends the user id and user name from preferences together with the old and new
        // passwords. On "SUCCESS" it clears the session with clearSessionKeepServer, resets the
        // locale, closes this screen and MainActivity's instance, and opens LoginActivity so the
        // user signs in again.
        try {

            showProgress(true);

            getApiService().changePassword("changePassword", getAppPreferences().getUserId(), getAppPreferences().getUserName(),
                    oldpassword, newPassword).enqueue(new Callback<AppConfigResponse>() {

                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {

                    showProgress(false);
                    try {
                        AppConfigResponse appConfigResponse = response.body();
                        String message="";
                        if (appConfigResponse != null) {


                            // The languageCode is stored before the result is checked, because
                            // only the failure branch below uses it.
                            if (appConfigResponse.languageCode != null) {
                                selectedLanguage = appConfigResponse.languageCode;


                            }

                            if (appConfigResponse.result.equals("SUCCESS")) {


                                // Guarded by isShowing so that dismiss runs only on a dialog that
                                // is still on screen.
                                if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
                                    changePasswordDialog.dismiss();
                                }

                                try {
                                    // Switches the app locale back to the device's system language
                                    // before the login screen opens.
                                    String newLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
                                    new LanguageHelper().setLocale(context, newLanguage);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                                getAppPreferences().clearSessionKeepServer();
                                finish();
                                MainActivity.getInstance().finish();
                                openActivity(LoginActivity.class);

                                message=(getString(R.string.password_change_successfully));

                            } else {
                                // On failure the server's message is shown. Its languageMessage
                                // takes over when selectedLanguage passes
                                // AppUtils.isLanguageSupported and that field is present. For
                                // example, a response whose code is accepted and which carries a
                                // languageMessage toasts that text instead of message.
                                message=appConfigResponse.message;

                                if (AppUtils.isLanguageSupported(selectedLanguage) && appConfigResponse.languageMessage != null) {
                                    message=appConfigResponse.languageMessage;

                                }
                            }


                        } else {
                            message=getString(R.string.oops_something_wrong_server);
                        }
                        showToast(message);
                    } catch (Exception e) {

                        // Any exception while handling the response ends here with a literal
                        // "error" toast, and none of the later steps of the success path run.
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
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /*
         * show version
         * */
    private void showAppVersion() {
        // The label is built as "V 2.6.1" from a fixed string; it is not read from package
        // information.
        tvAppVersion.setText("V".concat(" ").concat("2.6.1"));
    }


    /*
         * show or hide start up options and port settings according to screen rights
         * */
    private void applyPortVisibility() {
        // The dashboard radio is shown only when the rights list holds any of 1258, 1694, 1697 or
        // 1749. These are the same four codes that selectStartUpOption and the radio-group handler
        // treat as dashboard codes.
        try {

            if (AppConstants.screenRights.contains("1258") || AppConstants.screenRights.contains("1694")
                    || AppConstants.screenRights.contains("1697") || AppConstants.screenRights.contains("1749")) {
                dashboardRadio.setVisibility(View.VISIBLE);
            } else {
                dashboardRadio.setVisibility(View.GONE);
            }

            // With neither 1243 nor 1475 granted, the status radio, the port row and the
            // view_alert view are all hidden.
            if (!AppConstants.screenRights.contains("1243") && !AppConstants.screenRights.contains("1475")) {
                statusRadio.setVisibility(View.GONE);
                findViewById(R.id.tvPort).setVisibility(View.GONE);
                findViewById(R.id.view_alert).setVisibility(View.GONE);
            }

            // Without 1475, the live-tracking radio, the map settings row and its divider are
            // hidden.
            if (!AppConstants.screenRights.contains("1475")) {

                liveTrackingRadio.setVisibility(View.GONE);
                mapSettingPanel.setVisibility(View.GONE);
                lineMapSettings.setVisibility(View.GONE);
            }
            if("com.example.fleetone.app".equalsIgnoreCase("com.example.fleettwo.app"))
            {
                dashboardRadio.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /*App restart after change language*/
    private void relaunchLogin() {
        // Saves the adapter's chosen language to the current context's locale and to preferences.
        // It then closes this screen and MainActivity's instance and opens LoginActivity, so the
        // next screens are created in the new language.
        try {


            new LanguageHelper().setLocale(context, languageAdapter.getSelectedLanguage());
            getAppPreferences().setAppLanguage(languageAdapter.getSelectedLanguage());


            finish();
            MainActivity.getInstance().finish();
            openActivity(LoginActivity.class);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void selectStartUpOption() {
        // The stored position is numeric and is compared as a string against the rights list. A
        // stored code that is no longer granted is cleared before any radio is chosen.
        if (!AppConstants.screenRights.contains("" + getAppPreferences().getStartUpPosition())) {
            getAppPreferences().clearStartUpPosition();
        }


        AppCompatRadioButton radioButton = null;
        // A stored value of 1 means there is no specific choice, so the first granted option is
        // picked in the order dashboard, status, live tracking. For example, with rights [1243,
        // 1475] no dashboard code matches and 1243 does, so statusRadio is checked.
        if (getAppPreferences().getStartUpPosition() == 1) {
            if (AppConstants.screenRights.contains("1258") || AppConstants.screenRights.contains("1694")
                    || AppConstants.screenRights.contains("1697") || AppConstants.screenRights.contains("1749")) {
                radioButton = dashboardRadio;
            } else if (AppConstants.screenRights.contains("1243")) {
                radioButton = statusRadio;
            } else if (AppConstants.screenRights.contains("1475") || AppConstants.screenRights.contains("2032")) {
                radioButton = liveTrackingRadio;
            } else {
                return;
            }
        } else {
            // A specific stored code maps to its radio. For example, a stored 1694 selects
            // dashboardRadio, and a stored 2032 selects liveTrackingRadio.
            switch ("" + getAppPreferences().getStartUpPosition()) {

                case "1258":
                case "1694":
                case "1697":
                case "1749":
                    radioButton = dashboardRadio;
                    break;

                case "1243":
                    radioButton = statusRadio;
                    break;

                case "1475":
                case "2032":
                    radioButton = liveTrackingRadio;
                    break;
                default:
                    // An unknown code leaves every radio as it was, and startUpScreen keeps its
                    // previous value.
                    return;
            }
        }


        // radioButton cannot be null here, because every branch that leaves it null returns first.
        // Checking it makes the RadioGroup call onCheckedChanged, which sets startUpScreen to
        // match.
        radioButton.setChecked(true);


    }


    /*
     * Updates alert notification switches according to previous selection
     * */
    private void updateAlertSwitches() {

        // Copies the stored sound and vibrate flags onto their switches. The tvAlert click runs
        // this while the listeners are detached, so these calls do not write back to preferences.
        if (getAppPreferences().isSoundEnabled()) {
            soundSwitch.setChecked(true);
        } else {
            soundSwitch.setChecked(false);
        }
        if (getAppPreferences().isVibrateEnabled()) {
            vibrateSwitch.setChecked(true);
        } else {
            vibrateSwitch.setChecked(false);
        }
        // When the master notification state is off, sound and vibrate are shown unchecked and
        // disabled whatever their own stored flags say.
        if (getAppPreferences().isSwStateOn()) {
            notificationSwitch.setChecked(true);
        } else {
            soundSwitch.setEnabled(false);
            vibrateSwitch.setEnabled(false);
            soundSwitch.setChecked(false);
            vibrateSwitch.setChecked(false);
            notificationSwitch.setChecked(false);
        }


    }


    private void showDisconnectDialog() {
        // Builds a confirmation that cannot be cancelled. "Yes" runs logout, and "no" closes the
        // dialog and unchecks deactivateSwitch.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(R.string.disconnect);
        builder.setMessage(R.string.are_you_want_to_dicconnect).
                setPositiveButton(R.string.yes, (dialog, which) -> {

                    // The dialog is left open here; logout dismisses it only after the server
                    // reports "SUCCESS".
                    logout();

                }).setNegativeButton(R.string.no, (dialog, which) -> {

            dialog.dismiss();
            deactivateSwitch.setChecked(false);

        });
        disconnectDialog = builder.create();
        disconnectDialog.show();
    }


    /*
     * Hits API request for logout
     * */
    private void logout() {

        // Sends the IMEI, the fixed client tag "VTS" and the FCM token from preferences.
        showProgress(true);

        try {

            getApiService().doLogout("doLogout", getAppPreferences().getImei(), "VTS", getAppPreferences().getFcmToken()).enqueue(new Callback<AppConfigResponse>() {

                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    showProgress(false);
                    Log.e("Logout", "" + response.body());

                    try {
                        final AppConfigResponse appConfigResponse = response.body();
                        String message;
                        if (appConfigResponse != null) {
                            // Runs in this order: close the dialog, cancel every notification,
                            // clear preferences except the user id, reset ApiClient, reset the
                            // locale to the system language, finish MainActivity, open Activation,
                            // then finish this screen.
                            if (appConfigResponse.result.equals("SUCCESS")) {

                                if (disconnectDialog != null && disconnectDialog.isShowing()) {
                                    disconnectDialog.dismiss();
                                }

                                NotificationManager notificationManager = (NotificationManager)
                                        getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                getAppPreferences().clearPreservingUserId();

                                ApiClient.reset(SettingActivity.this);
                                try {
                                    String newLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
                                    new LanguageHelper().setLocale(context, newLanguage);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                MainActivity.getInstance().finish();

                                startActivity(new Intent(SettingActivity.this, Activation.class));

                                finish();

                                // The return skips the toast below, because this screen is already
                                // finishing.
                                return;

                            } else {

                                // When the server does not return "SUCCESS", only a "try again"
                                // toast is shown, and the dialog and switch are left as they are.
                                message=(getString(R.string.try_again));
                            }

                        } else {
                            message=(getString(R.string.oops_something_wrong_server));
                        }
                        showToast(message);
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
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the port adapter, which gets this activity as its listener. itemTouchHelper is
        // only set by initPortDialog.
        itemTouchHelper.startDrag(viewHolder);
    }

    /*
    * Show language dialog and hits API request with selected language
    * */
    public void showLanguageDialog() {
        // A new layout and a new AppLanguageAdapter are created on every call. relaunchLogin reads
        // the selection from this adapter, so the field must point at the dialog that is currently
        // showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

        final View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_app_language, null);

        builder.setCancelable(false);

        RecyclerView rvLanguage = alertLayout.findViewById(R.id.rv_language);
        rvLanguage.setLayoutManager(new LinearLayoutManager(this));
        languageAdapter = new AppLanguageAdapter(this);
        rvLanguage.setAdapter(languageAdapter);
        // The builder's buttons get null listeners, and real ones are attached in onShow. This way
        // Apply does not close the dialog by itself, and it stays open while the request runs or
        // after it fails.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.apply, null);
        builder.setView(alertLayout);
        languageDialog = builder.create();
        languageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                languageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        languageDialog.dismiss();
                    }
                });
                languageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
                  // Without a network connection, a toast asks the user to turn on internet and
                  // nothing is sent.
                  if(isNetworkAvailable()) {
                      showProgress(true);
                      getApiService().setUserLanguage("setUserLanguage", getAppPreferences().getUserId(),
                              languageAdapter.getSelectedLanguage()).enqueue(new Callback<AppConfigResponse>() {


                          @Override
                          public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                              showProgress(false);
                              AppConfigResponse appConfigResponse=response.body();
                              // A missing body and a non-"SUCCESS" result both lead to the generic
                              // server error. The selection stays in place so the user can tap
                              // Apply again.
                              if(appConfigResponse!=null && appConfigResponse.result.equals("SUCCESS"))
                              {
                                  showToast(getString(R.string.language_has_been_changed_successfully));
                                  // relaunchLogin runs before dismiss, while languageAdapter still
                                  // holds the confirmed selection.
                                  relaunchLogin();
                                  languageDialog.dismiss();

                              }
                              else {
                                  showToast(getString(R.string.oops_something_wrong_server));

                              }

                          }


                          @Override
                          public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                              showToast(getString(R.string.oops_something_wrong_server));
                              showProgress(false);

                          }
                      });

                  }

                  else {
                      showToast(getString(R.string.please_turn_on_internet));
                  }

                });

            }
        });

        languageDialog.setTitle(getString(R.string.language));

        languageDialog.show();


    }

    public void initPortDialog() {

        // Runs once from onCreate. It puts portSettingAdapter into the list and attaches an
        // ItemTouchHelper built on ItemDragCallback, so the user can reorder the ports by
        // dragging.
        try {

            settingsDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

            final View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null);
            settingsDialogBuilder.setPositiveButton(R.string.apply, null);
            settingsDialogBuilder.setNegativeButton(R.string.cancel, null);
            settingsDialogBuilder.setView(alertLayout);
            settingsDialogBuilder.setCancelable(false);
            settingsDialogBuilder.setTitle(getString(R.string.settings));

            RecyclerView rvPortItem = alertLayout.findViewById(R.id.rv_ports);
            rvPortItem.setHasFixedSize(true);
            rvPortItem.setAdapter(portSettingAdapter);
            rvPortItem.setLayoutManager(new LinearLayoutManager(this));
            ItemDragCallback callback = new ItemDragCallback(portSettingAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(rvPortItem);

            // The port note is shown only when the rights list includes 1243.
            if (!AppConstants.screenRights.contains("1243")) {
                alertLayout.findViewById(R.id.tv_port_note).setVisibility(View.GONE);
            }

            portDialog = settingsDialogBuilder.create();
            portDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // Apply sends the adapter's current order string under "port_info", but only
                    // when a network connection is available. saveSetting closes the dialog on
                    // success, so after a failure it stays open for another try.
                    portDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("CHECKDE_ITEM", portSettingAdapter.buildOrderString());
                            if(isNetworkAvailable()){
                                saveSetting("port_info", portSettingAdapter.buildOrderString());
                            }
                        }
                    });

                    // Cancel only closes the dialog and saves nothing. The tvPort click later
                    // calls applySavedOrder, which throws away any unsaved drag moves.
                    portDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            portDialog.dismiss();
                        }
                    });

                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Shows change password dialog
     * */
    public void showChangePasswordDialog() {

        // The dialog and its fields are built again on every open. The show-password checkbox
        // reports to onCheckedChanged through the shared id switch.
        try {

            changePasswordBuilder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

            final View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
            changePasswordBuilder.setPositiveButton(R.string.apply, null);
            changePasswordBuilder.setNegativeButton(R.string.cancel, null);
            changePasswordBuilder.setView(alertLayout);
            changePasswordBuilder.setCancelable(false);

            oldPassword = alertLayout.findViewById(R.id.txtOldPass);
            newPassword = alertLayout.findViewById(R.id.txtNewPass);
            retypePassword = alertLayout.findViewById(R.id.reyTypeNewPass);
            Button btSave = alertLayout.findViewById(R.id.btnSavePass);
            Button btCancel = alertLayout.findViewById(R.id.btnCanPass);
            AppCompatCheckBox chShowPass = alertLayout.findViewById(R.id.chShowPassword);

            chShowPass.setOnCheckedChangeListener(this);
            btSave.setOnClickListener(this);
            btCancel.setOnClickListener(this);

            changePasswordDialog = changePasswordBuilder.create();

            // Because the layout has just been inflated, the fields are checked here and cleared
            // only if they already contain text.
            if (oldPassword.length() > 0 || retypePassword.length() > 0 || newPassword.length() > 0) {
                oldPassword.setCursorVisible(true);
                oldPassword.setText("");
                newPassword.setText("");
                retypePassword.setText("");
            }

            changePasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    // Save runs validateAndChangePassword and does not close the dialog. It closes
                    // only after requestPasswordChange succeeds.
                    changePasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            validateAndChangePassword();

                        }
                    });

                    changePasswordDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // clearField runs on the old-password field before the dialog
                                // closes, and any exception it throws is logged and ignored.
                                AppUtils.clearField(context, oldPassword);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            changePasswordDialog.dismiss();
                        }
                    });

                }
            });

            changePasswordDialog.show();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*Builds the alert settings dialog*/
    public void initAlertDialog() {
        // Runs once from onCreate. The switches are bound here with no listener attached, and the
        // tvAlert click attaches listeners only after it has loaded their stored state.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

        final View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);

        builder.setCancelable(false);

        soundSwitch = alertLayout.findViewById(R.id.swSound);
        vibrateSwitch = alertLayout.findViewById(R.id.swVibrate);
        notificationSwitch = alertLayout.findViewById(R.id.swNotification);


        builder.setPositiveButton(R.string.close, null);
        builder.setView(alertLayout);


        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Close only dismisses the dialog. Each switch has already saved its own value as
                // it changed.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialog.dismiss();
                    }
                });

            }
        });
    }

    /*
     * Handles click event of Switches, checkbox
     * */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // One handler serves controls from the password, alert and map dialogs and the deactivate
        // switch. The view id decides which preference or view state changes.
        switch (compoundButton.getId()) {
            case R.id.chShowPassword:
                if (!checked) {
                    // When the box is unchecked, all three fields are masked. When it is checked,
                    // HideReturnsTransformationMethod shows the text as typed.
                    oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    retypePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    retypePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            // Only checking the switch opens the confirmation. Unchecking it, including the
            // uncheck done by the dialog's "no" button, does nothing here.
            case R.id.swDeactivate:
                if (checked) {
                    showDisconnectDialog();
                }
                break;

            case R.id.swSound:
                if (checked) {
                    getAppPreferences().setSound(true);
                } else {
                    getAppPreferences().setSound(false);
                }
                break;

            case R.id.swVibrate:
                if (checked) {
                    getAppPreferences().setVibrate(true);
                } else {
                    getAppPreferences().setVibrate(false);
                }
                break;

            case R.id.swNotification:
                if (checked) {
                    // Because this activity listens to sound and vibrate as well, checking or
                    // unchecking them here also runs their cases. For example, turning the master
                    // switch off writes setSound(false) and setVibrate(false), and then
                    // setSwState(false).
                    soundSwitch.setEnabled(true);
                    vibrateSwitch.setEnabled(true);
                    soundSwitch.setChecked(true);
                    vibrateSwitch.setChecked(true);

                } else {
                    soundSwitch.setEnabled(false);
                    vibrateSwitch.setEnabled(false);
                    soundSwitch.setChecked(false);
                    vibrateSwitch.setChecked(false);

                }
                getAppPreferences().setSwState(checked);
                break;

            // The traffic layer preference is saved as soon as the box changes; the map dialog has
            // no apply step.
            case R.id.chk_traffic:
                getAppPreferences().setTrafficLayer(checked);
                break;


        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Turns the chosen radio into a rights code. The dashboard radio takes the first granted
        // code in the order 1258, 1694, 1697, 1749. For example, with rights [1697, 1749] it
        // stores "1697", and with none of these granted startUpScreen keeps its previous value.
        switch (checkedId) {
            case R.id.rbDashboard:
                if (AppConstants.screenRights.contains("1258")) {
                    startUpScreen = "1258";
                } else if (AppConstants.screenRights.contains("1694")) {
                    startUpScreen = "1694";
                } else if (AppConstants.screenRights.contains("1697")) {
                    startUpScreen = "1697";

                } else if (AppConstants.screenRights.contains("1749")) {
                    startUpScreen = "1749";
                }

                break;

            case R.id.rbLiveTracking:
                // Live tracking prefers 2032 over 1475. The status radio always stores 1243 and
                // does not check the rights list.
                if(AppConstants.screenRights.contains("2032")){
                    startUpScreen = "2032";

                }else if(AppConstants.screenRights.contains("1475")){
                    startUpScreen = "1475";

                }

                break;
            case R.id.rbStatus:
                startUpScreen = "1243";
                break;
        }
    }


    /*
     * Handles click event of Button and TextView
     * */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.vg_map_Setting:
                mapSettingDialog.show();
                break;

            case R.id.tvPort:
                // The adapter is reset to the stored order before the dialog shows, so drag moves
                // left from a cancelled session are thrown away.
                portSettingAdapter.applySavedOrder(getAppPreferences().getPortInfo());
                portDialog.show();
                break;

            case R.id.tvAlert:
                // The listeners are removed while the stored state is loaded. Without this,
                // updateAlertSwitches would write back through onCheckedChanged, and checking the
                // master switch would force sound and vibrate on.
                soundSwitch.setOnCheckedChangeListener(null);
                vibrateSwitch.setOnCheckedChangeListener(null);
                notificationSwitch.setOnCheckedChangeListener(null);
                alertDialog.show();
                updateAlertSwitches();
                soundSwitch.setOnCheckedChangeListener(this);
                vibrateSwitch.setOnCheckedChangeListener(this);
                notificationSwitch.setOnCheckedChangeListener(this);


                break;
            case R.id.tvChangePass:
                showChangePasswordDialog();

                break;
            case R.id.tvStartUp:
                // The stored choice is checked first, so the radio group listener sets
                // startUpScreen before the dialog appears.
                selectStartUpOption();
                startUpDialog.show();
                break;

            case R.id.panelPermission:
                // This row is visible only on API 23 and above, as set in onCreate.
                openActivity(PermissionActivity.class);
                break;

        }
    }

    @OnClick(R.id.vgLanguage)
    public void onClickLanguage() {
        showLanguageDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here: ButterKnife.bind must run before the @BindView fields are used,
        // and context must be set before the init methods inflate their layouts with it.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings);
        }

        // The adapter must exist before initPortDialog attaches it to the port list.
        portSettingAdapter = new PortSettingAdapter(this, this);


        deactivateSwitch = findViewById(R.id.swDeactivate);
        ViewGroup tvChangePass = findViewById(R.id.tvChangePass);
        deactivateSwitch.setOnCheckedChangeListener(this);
        tvChangePass.setOnClickListener(this);
        ViewGroup tvStartUp = findViewById(R.id.tvStartUp);
         mapSettingPanel = findViewById(R.id.vg_map_Setting);
        tvStartUp.setOnClickListener(this);
        ViewGroup tvPort = findViewById(R.id.tvPort);
        tvPort.setOnClickListener(this);
        // The language row and the map settings divider start hidden, whatever rights the user
        // has.
        vgLanguage.setVisibility(View.GONE);
        lineMapSettings.setVisibility(View.GONE);

        alertPanel = findViewById(R.id.tvAlert);
        alertPanel.setOnClickListener(this);

        panelPermission.setOnClickListener(this);

        // Runtime permissions arrived with Android M (API 23), so the permission row and its
        // divider are shown only from that version on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            panelPermission.setVisibility(View.GONE);
            linePermission.setVisibility(View.GONE);
        } else {
            panelPermission.setVisibility(View.VISIBLE);
            linePermission.setVisibility(View.VISIBLE);
        }
        try {

            // Copies the stored rights into the shared static list. Every rights check below, and
            // those in the dialog methods, read this list, so the copy must come first.
            AppConstants.screenRights = new ArrayList<>(getAppPreferences().getScreenRights());

            findViewById(R.id.vg_map_Setting).setOnClickListener(this);

            initPortDialog();
            initAlertDialog();
            initStartUpDialog();
            initMapSettingDialog();

            // the start up radio buttons exist only once the start up dialog is built
            if(getAppPreferences().getPackageName().equalsIgnoreCase("com.example.fleetthree.app") && getAppPreferences().getUserGroupId()==100)
            {
                statusRadio.setVisibility(View.GONE);
            }

            // The change-password row needs right 1824.
            if (!AppConstants.screenRights.contains("1824")) {
                tvChangePass.setVisibility(View.GONE);
            }

            // The start-up row is shown when any dashboard code, 1475 or 1243 is granted.
            // applyPortVisibility then hides the individual radios the user cannot pick.
            if (AppConstants.screenRights.contains("1258") || AppConstants.screenRights.contains("1694")
                    || AppConstants.screenRights.contains("1697") || AppConstants.screenRights.contains("1749")
                    || AppConstants.screenRights.contains("1475") || AppConstants.screenRights.contains("1243")
            ) {
                tvStartUp.setVisibility(View.VISIBLE);
                lineStartUp.setVisibility(View.VISIBLE);
            } else {
                tvStartUp.setVisibility(View.GONE);
                lineStartUp.setVisibility(View.GONE);
            }

            applyPortVisibility();
            // If either of these feature checks returns true, the start-up row, the port row and
            // their dividers are hidden, even when the rights would allow them.
            if(AppUtils.isFeatureEnabledK("com.example.fleetone.app") || AppUtils.isFeatureEnabledM("com.example.fleetone.app")
                    ) {
                tvStartUp.setVisibility(View.GONE);
                findViewById(R.id.line_start_up).setVisibility(View.GONE);
                findViewById(R.id.view_port).setVisibility(View.GONE);
                findViewById(R.id.tvPort).setVisibility(View.GONE);

            }
            // When this check returns true, the port row, the start-up row and the port and
            // change-password dividers are hidden.
            if(AppUtils.isFeatureEnabledL("com.example.fleetone.app")) {
                findViewById(R.id.tvPort).setVisibility(View.GONE);
                findViewById(R.id.tvStartUp).setVisibility(View.GONE);
                findViewById(R.id.tvStartUp).setVisibility(View.GONE);
               findViewById(R.id.view_port).setVisibility(View.GONE);
               findViewById(R.id.view_change_pwd).setVisibility(View.GONE);

            }
            // If any of these feature checks returns true, the deactivation row and its divider
            // are hidden.
            if(AppUtils.isFeatureEnabledB("com.example.fleetone.app") || AppUtils.isFeatureEnabledC("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledD("com.example.fleetone.app") || AppUtils.isFeatureEnabledE("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledF("com.example.fleetone.app") || AppUtils.isFeatureEnabledG("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledH("com.example.fleetone.app") || AppUtils.isFeatureEnabledI("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledJ("com.example.fleetone.app") || AppUtils.isFeatureEnabledN("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledO("com.example.fleetone.app") || AppUtils.isFeatureEnabledQ("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledR("com.example.fleetone.app") || AppUtils.isFeatureEnabledS("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledT("com.example.fleetone.app") || AppUtils.isFeatureEnabledU("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledV("com.example.fleetone.app") || AppUtils.isFeatureEnabledW("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledX("com.example.fleetone.app") || AppUtils.isFeatureEnabledY("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledZ("com.example.fleetone.app") || AppUtils.isFeatureEnabledA("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledBB("com.example.fleetone.app") || AppUtils.isFeatureEnabledCC("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledDD("com.example.fleetone.app") || AppUtils.isFeatureEnabledEE("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledFF("com.example.fleetone.app") || AppUtils.isFeatureEnabledGG("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledJJ("com.example.fleetone.app") || AppUtils.isFeatureEnabledII("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledHH("com.example.fleetone.app") || AppUtils.isFeatureEnabledKK("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledLL("com.example.fleetone.app") || AppUtils.isFeatureEnabledMM("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledNN("com.example.fleetone.app") || AppUtils.isFeatureEnabledOO("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledQQ("com.example.fleetone.app") ||
                    AppUtils.isFeatureEnabledPP("com.example.fleetone.app") || AppUtils.isFeatureEnabledSS("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledTT("com.example.fleetone.app") || AppUtils.isFeatureEnabledUU("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledQQ("com.example.fleetone.app") || AppUtils.isFeatureEnabledRR("com.example.fleetone.app")
                    || AppUtils.isFeatureEnabledVV("com.example.fleetone.app")) {
                findViewById(R.id.viewDeactivate).setVisibility(View.GONE);
                findViewById(R.id.tvDeactivation).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // An exception anywhere in this block skips the rest of its setup, but showAppVersion
            // below still runs.
            e.printStackTrace();
            Log.e("rrrrrrrrrrrrrr", e.getMessage());
        }

        showAppVersion();

        // Logs the saved state and how many screen rights were loaded.
        Log.e("setting", savedInstanceState + "\n" + "size=" + AppConstants.screenRights.size());
    }


    /*This method initializes start up dialog with listener*/
    public void initStartUpDialog() {
        // Runs once from onCreate. It binds the three radio fields and registers this activity on
        // the group, so each pick updates startUpScreen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

        final View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_start_up, null);

        builder.setCancelable(false);
        RadioGroup rgStartUp = alertLayout.findViewById(R.id.rgStartUp);
        rgStartUp.setOnCheckedChangeListener(this);
        dashboardRadio = alertLayout.findViewById(R.id.rbDashboard);
        liveTrackingRadio = alertLayout.findViewById(R.id.rbLiveTracking);
        statusRadio = alertLayout.findViewById(R.id.rbStatus);

        builder.setNegativeButton(R.string.close, null);
        builder.setPositiveButton(R.string.save, null);
        builder.setView(alertLayout);
        startUpDialog = builder.create();
        startUpDialog.setOnShowListener(dialog -> {
            startUpDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> startUpDialog.dismiss());

            // Save sends whatever startUpScreen holds under "startupscreen". saveSetting closes
            // the dialog only after the server accepts it.
            startUpDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> saveSetting("startupscreen", startUpScreen));

        });
    }

    public void initMapSettingDialog() {
        // The checkbox is set from the stored traffic flag before its listener is attached, so
        // this preset does not write the preference back.
        boolean isTrafficEnable = getAppPreferences().isTrafficLayer();


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);

        final View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_map_setting, null);

        builder.setCancelable(false);
        AppCompatCheckBox appCompatCheckBox = alertLayout.findViewById(R.id.chk_traffic);
        appCompatCheckBox.setChecked(isTrafficEnable);
        appCompatCheckBox.setOnCheckedChangeListener(this);


        builder.setPositiveButton(R.string.close, null);

        builder.setView(alertLayout);
        mapSettingDialog = builder.create();
        // Close only dismisses the dialog. The traffic flag has already been saved when the box
        // changed.
        mapSettingDialog.setOnShowListener(dialog -> mapSettingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapSettingDialog.dismiss();
            }
        }));
    }

    /*
     * Validates new password and current password, show error message if needed
     * Hits change password API request
     * */
    public void validateAndChangePassword() {

        // Checks run in order and the first failure sets the toast: an old password that is empty
        // after trimming, an empty new password, an empty retyped password, trimmed values that
        // differ, and then AppUtils.containsSpace. For example, an old password of only spaces
        // trims to "" and gets please_enter_old_password.
        String message;

        if (oldPassword.getText().toString().trim().equals("")) {
            message=getString(R.string.please_enter_old_password);
        } else if (newPassword.getText().toString().equals("")) {
            message=(getString(R.string.please_enter_new_password));
        } else if (retypePassword.getText().toString().equals("")) {
            message=(getString(R.string.please_retype_new_password));
        } else if (!newPassword.getText().toString().trim().equals(retypePassword.getText().toString().trim())) {
            message=(getString(R.string.retype_password_doesn_match));
        }
        else if (AppUtils.containsSpace(newPassword) || AppUtils.containsSpace(retypePassword)) {
            message=(getString(R.string.space_not_allowed_in_password));
        } else {
            try {
                AppUtils.clearField(context, oldPassword);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (isNetworkAvailable()) {
                // The retyped value is sent as the new password. It has already been checked to
                // equal the new password once both are trimmed.
                requestPasswordChange(oldPassword.getText().toString().trim(), retypePassword.getText().toString().trim());

            } else {

                showNoInternet();

            }

            // The return skips the toast below. Success and failure messages come from
            // requestPasswordChange, or from showNoInternet when offline.
            return;
        }

        showToast(message);
    }


}
