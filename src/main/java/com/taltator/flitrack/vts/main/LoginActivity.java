package com.taltator.flitrack.vts.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.AccountAdapter;
import com.taltator.flitrack.vts.db.AccountStore;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.LanguageHelper;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.model.Account;
import com.taltator.flitrack.vts.network.ApiClient;
import com.taltator.flitrack.vts.network.AppConfigResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as its own TextWatcher, with empty callbacks, and as the click listener for the
 * saved-account dropdown under the username field.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Set at the start of onCreate and used as the Context for dialogs, keyboard hiding,
     * permission requests and finishing from network callbacks. Because it is static, it always
     * points to the most recently created instance.
     */
    private static LoginActivity currentActivity;
    /**
     * The password is read from this field again when saving the account and the session, so what
     * the user sees here at response time is what gets stored.
     */
    private EditText passwordField;

    /**
     * Hidden while an automatic login runs. Shown again on every failure path, so the user can
     * sign in by hand.
     */
    @BindView(R.id.cardView)
    ViewGroup cardView;

    @BindView(R.id.relativeLogin)
    RelativeLayout relativeLogin;

    /**
     * May be absent from the layout. onCreate checks it for null before writing the server name
     * into it.
     */
    @BindView(R.id.tvConnectedTo)
    TextView tvConnectedTo;

    @BindView(R.id.tv_change_server)
    TextView tvChangeServer;

    /**
     * Holds only the server-name part of the connected-to line, with the colour and bold spans
     * applied over its full length.
     */
    private Spannable connectedToText;

    /**
     * Starts at 0, so the first back press always shows the exit hint instead of leaving.
     */
    private long lastBackPressTime; //This will contain timestamp of last backPress

    private AutoCompleteTextView usernameField;
    private CheckBox rememberCheckBox;
    private AccountAdapter accountAdapter;
    private AccountStore accountStore;
    /**
     * Loaded once in onCreate from AccountStore and handed to the adapter. Accounts saved during
     * this session are not added to it.
     */
    private ArrayList<Account> savedAccounts;
    /**
     * username and password are set either by btnLogin (trimmed) or from preferences in onCreate,
     * and performLogin sends them as they are. screenInfoJson keeps the raw SCREENINFO text from
     * the last successful login.
     */
    private String username, password, screenInfoJson;
    /**
     * Results of the last shouldShowRequestPermissionRationale checks, made when a permission was
     * denied.
     */
    boolean showPhoneRationale, showLocationRationale;
    /**
     * Stays false until the token fetch in startLogin succeeds, and is sent to the server as a
     * login parameter. On the automatic-login path from onCreate it stays false, because
     * checkLicence is called without a token fetch.
     */
    private boolean fcmTokenReady;
    /**
     * Read in onCreate. It selects the label set in loadScreenLabels and decides whether the login
     * animation plays.
     */
    private String packageName;

    /**
     * Loaded and attached only for three specific package names; otherwise both fields stay null.
     */
    Animation loginAnimation = null;
    ViewGroup loginContainer;
    /**
     * The characters ampersand, backslash, double quote, single quote, percent and the two angle
     * brackets, blocked in both login fields.
     */
    private String forbiddenChars = "&\\\"'%<>";

    /**
     * Under the InputFilter contract, returning "" drops the inserted text and returning null
     * keeps it as typed. The test is whether the whole inserted text occurs inside forbiddenChars.
     * Typing a single '<' gives source "<", which is contained, so it is dropped. Typing 'a' is
     * kept. On a deletion the source is empty, and contains("") is true, so "" comes back, which
     * is the same as what a deletion inserts anyway.
     */
    private InputFilter charFilter = (source, start, end, dest, dstart, dend) -> {

        if (source != null && forbiddenChars.contains("" + source)) {
            return "";
        }
        return null;
    };


    /**
     * Shown after a successful login when the server includes a message. The dialog cannot be
     * cancelled, so the OK button is the only way forward, and it opens MainActivity and finishes
     * this screen. Any exception while building the dialog is only printed, and the user stays on
     * this screen.
     */
    private void showLicenceWarning(String message) {
        try {
            // The static activity reference is used as the dialog context because this runs from
            // inside the network response callback.
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.currentActivity, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.licence_warning));
            builder.setIcon(R.drawable.alert_licence);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openActivity(MainActivity.class);
                    finish();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When hiding the card, the container's gravity is first set to centre-horizontal and a layout
     * pass is requested. Showing the card does not reset that gravity.
     */
    private void showCard(boolean visible) {

        if (visible) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            relativeLogin.setGravity(Gravity.CENTER_HORIZONTAL);
            relativeLogin.requestLayout();
            cardView.setVisibility(View.GONE);
        }

    }

    /**
     * Makes a blocking call, which is why startLogin runs it on the io scheduler. An IOException
     * leaves the result as "", so the Single still succeeds and an empty token is stored. A null
     * token, or an exception other than IOException (for example from a null sender id), makes the
     * Single fail instead, because RxJava 2 does not allow a null result from fromCallable.
     */
    private String fetchFcmToken(String senderId) {

        String token = "";
        try {
            Log.d("TAG", "Getting new token");
            token = FirebaseInstanceId.getInstance().getToken(senderId.trim(), "FCM");
            Log.d("TAG", "Token received");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("e", "e", e);
        }
        return token;
    }

    /**
     * Each of these four click handlers, wired from the layout, passes a fixed web address to
     * openLink.
     */
    public void onClickFb(View view) {
        openLink("https://www.facebook.com/examplecorp");
    }

    public void onClickYouTube(View view) {
        openLink("https://www.youtube.com/channel/examplechannel");
    }

    public void onClickTwitter(View view) {
        openLink("https://twitter.com/examplecorp");
    }

    public void onClickPaymentGetWay(View view) {
        openLink("https://www.payumoney.com/webfronts/#/index/examplecorp");
    }

    /**
     * When no installed app can handle ACTION_VIEW for the address, startActivity throws
     * ActivityNotFoundException. That is caught here and becomes a toast.
     */
    private void openLink(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);
        } catch (Exception ex) {
            showToast("Browser not found");
        }
    }

    /**
     * Checks only that the network is reachable, using NetworkUtil.isOnline on a new thread
     * because that call blocks. Results come back on the main thread. When online it goes on to
     * performLogin. When offline it shows the card again and the no-internet notice.
     */
    private void checkLicence() {
        showProgress(true);
        final NetworkUtil networkUtil = new NetworkUtil();
        Single.fromCallable(networkUtil::isOnline).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(Boolean isNetwork) {
                // The spinner is hidden before branching. performLogin turns it on again for the
                // request itself.
                showProgress(false);
                if (isNetwork) {
                    performLogin();
                } else {
                    showCard(true);
                    NetworkUtil.showNoInternet(LoginActivity.currentActivity);
                }
                Log.e("LoginDebug", "" + isNetwork);
            }

            // Reached when isOnline throws. The card comes back so the user can retry, along with
            // a try-again toast.
            @Override
            public void onError(Throwable e) {
                showCard(true);
                showProgress(false);
                String s = getString(R.string.try_again);
                showToast(s);
                Log.e("LoginDebug", "" + e.getMessage());

            }
        });

    }


    /**
     * Rebuilds AppConstants.screenNames, a map from screen id to label, for the running package.
     * The first switch maps the package name to an index, and the second switch picks the label
     * set; unknown packages get -1 and use the default set. It reads AppConstants.screenRights, so
     * it must run after performLogin has set the rights list. Where several ids can carry one
     * label, the first id found in the rights list wins. For example, rights ["1694","1749"] put
     * the dashboard label under "1694" only. All other entries are added whatever the rights say.
     */
    private void loadScreenLabels() {
        // Cleared first so that ids from a previous login or a different rights list do not remain
        // in the map.
        AppConstants.screenNames.clear();

        int selected;
        switch (packageName) {
            case "com.taltator.fleetsecure.vts":
                selected = 0;
                break;
            case "com.taltator.aditi.vts":
                selected = 1;
                break;

            case "com.taltator.uctracking.vts":
                selected = 2;
                break;

            case "com.taltator.indiantrucker.vts":
                selected = 3;
                break;

            case "com.taltator.ambica.vts":
                selected = 4;
                break;

            case "com.taltator.findlotracker.vts":
                selected = 5;
                break;

            case "com.taltator.routeinfotechtrackingsolution.vts":
                selected = 6;
                break;

            case "com.taltator.vts360.vts":
                selected = 7;
                break;

            case "com.taltator.trackbook.vts":
                selected = 8;
                break;

            case "com.taltator.sanagps.vts":
                selected = 9;
                break;

            case "com.taltator.skgps.vts":
                selected = 10;
                break;

            default:
                selected = -1;
                break;
        }
        switch (selected) {

            // Indexes 1 and 2 share one list. The dashboard is always added under "1697", and live
            // tracking uses "2032" if present, otherwise "1475", otherwise nothing.
            case 1:
            case 2:
                AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1212", getString(R.string.ALERT));
                AppConstants.screenNames.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));

                break;

            // The dashboard goes under the first of "1258", "1694", "1697", "1749" found in the
            // rights, and is left out when none are present. This list also adds the fuel graph.
            case 3:
                if (AppConstants.screenRights.contains("1258")) {
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1694")) {
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1697")) {
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1749")) {
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));
                }
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }

                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1212", getString(R.string.ALERT));
                AppConstants.screenNames.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.screenNames.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));

                break;

            case 4:

                AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));

                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1212", getString(R.string.ALERT));
                AppConstants.screenNames.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.screenNames.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));

                break;

            // Live tracking checks "1475" before "2032", the reverse of the other cases. This set
            // has no dashboard entry at all.
            case 5:
                if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1212", getString(R.string.ALERT));
                AppConstants.screenNames.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));
                break;

            // A shorter list: besides the dashboard and live tracking it adds only vehicle status
            // and GPS device.
            case 6:
                if (AppConstants.screenRights.contains("1258")) {
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1694")) {
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1697")) {
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1749")) {
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));
                }
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));
                break;

            // Indexes 7 to 10 build the same list. It ends with the digital port summary and has
            // no alert, temperature, fuel or GPS device entries.
            case 7:
                if (AppConstants.screenRights.contains("1258")) {
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1694")) {
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1697")) {
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1749")) {
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));
                }
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                break;

            case 8:
                if (AppConstants.screenRights.contains("1258")) {
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1694")) {
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1697")) {
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1749")) {
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));
                }
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                break;

            case 9:
                if (AppConstants.screenRights.contains("1258")) {
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1694")) {
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1697")) {
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1749")) {
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));
                }
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                break;

            case 10:
                if (AppConstants.screenRights.contains("1258")) {
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1694")) {
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1697")) {
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1749")) {
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));
                }
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1285", getString(R.string.DIGITAL_PORT_SUMMARY));
                break;

            // The dashboard is added under "1258" without checking the rights list, unlike the
            // conditional cases.
            case 0:
                AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1212", getString(R.string.ALERT));
                AppConstants.screenNames.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.screenNames.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));
                break;

            // Uses the conditional dashboard and live-tracking choice, followed by the full report
            // list that index 0 uses.
            default:
                if (AppConstants.screenRights.contains("1258")) {
                    AppConstants.screenNames.put("1258", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1694")) {
                    AppConstants.screenNames.put("1694", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1697")) {
                    AppConstants.screenNames.put("1697", getString(R.string.DASHBOARD));
                } else if (AppConstants.screenRights.contains("1749")) {
                    AppConstants.screenNames.put("1749", getString(R.string.DASHBOARD));
                }
                if (AppConstants.screenRights.contains("2032")) {
                    AppConstants.screenNames.put("2032", getString(R.string.LIVE_TRACKING));
                } else if (AppConstants.screenRights.contains("1475")) {
                    AppConstants.screenNames.put("1475", getString(R.string.LIVE_TRACKING));
                }
                AppConstants.screenNames.put("1243", getString(R.string.VEHICLE_STATUS));
                AppConstants.screenNames.put("1228", getString(R.string.TRAVEL_SUMMARY));
                AppConstants.screenNames.put("1279", getString(R.string.DAILY_TRAVEL_DETAIL));
                AppConstants.screenNames.put("1217", getString(R.string.STOPPAGE_SUMMARY));
                AppConstants.screenNames.put("1212", getString(R.string.ALERT));
                AppConstants.screenNames.put("1611", getString(R.string.TEMPERATURE_REPORT));
                AppConstants.screenNames.put("1453", getString(R.string.FUEL_GRAPH));
                AppConstants.screenNames.put("1780", getString(R.string.GPS_DEVICE));
                break;
        }

    }

    /**
     * Sends the current username and password fields, the stored push token and device id, fixed
     * app identifiers and flags, and fcmTokenReady. The response's result string is first mapped
     * to an index, then handled per branch. The outer try only guards building and enqueueing the
     * call. Response handling has its own try, so a parse error such as a missing required key
     * becomes an "error" toast and the card is shown again.
     */
    private void performLogin() {
        try {
            showProgress(true);
            getApiService().login("doLogin", username, password, getAppPreferences().getFcmToken(), getAppPreferences().getImei(),
                    "2.6.1", "com.taltator.aryagps.vts", "android", fcmTokenReady, false, "16").enqueue(new Callback<AppConfigResponse>() {
                @Override
                public void onResponse(Call<AppConfigResponse> call, Response<AppConfigResponse> response) {
                    try {

                        showProgress(false);
                        // Retrofit gives a null body for non-2xx responses or an empty body. That
                        // case falls to the generic server-error toast in the else branch.
                        AppConfigResponse appConfigResponse = response.body();
                        if (appConfigResponse != null) {
                            int i;
                            String status = appConfigResponse.result;

                            // Mapped to 0, 1 or 2 for SUCCESS, UPDATE and BLOCK, and to -1 for
                            // anything else. A null result throws here, and the catch below
                            // handles it as a generic error.
                            switch (status) {
                                case "SUCCESS":
                                    i = 0;
                                    break;

                                case "UPDATE":
                                    i = 1;
                                    break;

                                case "BLOCK":
                                    i = 2;
                                    break;

                                default:
                                    i = -1;
                                    break;
                            }

                            switch (i) {

                                case 0:

                                    // The server's language replaces the inherited language field
                                    // and is applied before loadLabels. That order is what makes
                                    // the AppConstants titles come from the new language's
                                    // resources.
                                    if (appConfigResponse.languageCode != null) {
                                        language = appConfigResponse.languageCode;
                                        applyLanguage();
                                    }
                                    loadLabels();


                                    // Only the first element of data is used. When data is empty,
                                    // this branch ends without navigating or showing any message.
                                    if (appConfigResponse.data.size() > 0) {
                                        // The element is turned into its string form and parsed
                                        // again, so its string form must be JSON object text.
                                        JSONObject jsonObject = new JSONObject(appConfigResponse.data.get(0).toString());

                                        if (jsonObject.has("PRIVACYPOLICYURL")) {
                                            AppConstants.privacyPolicyUrl = jsonObject.getString("PRIVACYPOLICYURL");
                                        }

                                        // USERID, USERNAME, PORTINFO, USERGROUPID and
                                        // STARTUPSCREEN are read with throwing getters. A missing
                                        // key raises a JSONException that ends this branch in the
                                        // catch below. Values already written to preferences, such
                                        // as smoothing and port info, stay stored.
                                        String userId = jsonObject.getString("USERID");
                                        String userName = jsonObject.getString("USERNAME");
                                        String mapKey = jsonObject.getString("PORTINFO");


                                        // Starts from the device clock and is overwritten only
                                        // when the response includes SERVER_TIME.
                                        Long serverTime = System.currentTimeMillis();

                                        String timeZone = "Asia/Kolkata";
                                        if (jsonObject.has("TIME_ZONE")) {
                                            timeZone = jsonObject.getString("TIME_ZONE");
                                        }
                                        if (jsonObject.has("SERVER_TIME")) {
                                            serverTime = jsonObject.getLong("SERVER_TIME");
                                        }

                                        if (jsonObject.has("is_smooth")) {
                                            getAppPreferences().setSmooth(jsonObject.getBoolean("is_smooth"));
                                        }

                                        getAppPreferences().setPortInfo(mapKey);

                                        // When USERTYPE is absent, the session gets a null type
                                        // and reseller id 0. When USERTYPE is present, RESELLERID
                                        // must be present too, or getInt throws.
                                        String userType = null;
                                        int resellerId = 0;
                                        if (jsonObject.has("USERTYPE")) {
                                            userType = jsonObject.getString("USERTYPE").toLowerCase();
                                            resellerId = jsonObject.getInt("RESELLERID");
                                        }

                                        // The server value is lower-cased and then converted by
                                        // getTimeFormat. For example, "12" becomes "h:mm" and "24"
                                        // becomes "HH:mm".
                                        String timeFormat = "12";
                                        if (jsonObject.has("TIMEFORMAT")) {
                                            timeFormat = jsonObject.getString("TIMEFORMAT").toLowerCase();
                                        }
                                        int userGroupId = jsonObject.getInt("USERGROUPID");

                                        // The account is saved under the USERNAME the server
                                        // returned, not the typed name, together with the
                                        // untrimmed password text.
                                        if (rememberCheckBox != null && rememberCheckBox.isChecked()) {
                                            accountStore.saveAccount(userName, passwordField.getText().toString());
                                        }

                                        // The session stores the trimmed password text from the
                                        // field, while the remembered account above keeps the
                                        // untrimmed text.
                                        getAppPreferences().saveLoginSession(userId, userGroupId, userName, userType, resellerId,
                                                passwordField.getText().toString().trim(), timeZone, serverTime, getTimeFormat(timeFormat));


                                        // SCREENINFO is parsed as a JSON array, and each element
                                        // is stored in its string form, so a number 1243 becomes
                                        // "1243". A malformed array is only printed and leaves the
                                        // list empty. When the key is absent the list is also
                                        // empty.
                                        ArrayList<String> screenRights = new ArrayList<>();
                                        if (jsonObject.has("SCREENINFO")) {
                                            screenInfoJson = jsonObject.getString("SCREENINFO");
                                            try {
                                                JSONArray screenInfoArray = new JSONArray(screenInfoJson);

                                                for (int j = 0; j < screenInfoArray.length(); j++) {
                                                    screenRights.add(screenInfoArray.get(j).toString());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Stored in both the preferences and the static
                                        // AppConstants field. loadScreenLabels and the startup
                                        // checks read the static copy.
                                        getAppPreferences().setScreenRights(screenRights);
                                        AppConstants.screenRights = screenRights;

                                        // An empty STARTUPSCREEN leaves the previously stored
                                        // startup position unchanged.
                                        String startUpScreen = jsonObject.getString("STARTUPSCREEN");

                                        if (!startUpScreen.equalsIgnoreCase("")) {
                                            if ("com.taltator.aryagps.vts".equalsIgnoreCase("com.taltator.findlotracker.vts")) {

                                                if (startUpScreen.equalsIgnoreCase("1243")) {
                                                    getAppPreferences().setStartUpPosition(startUpScreen);
                                                } else {
                                                    if (AppConstants.screenRights.contains("1258")) {
                                                        getAppPreferences().setStartUpPosition("1475");
                                                    } else {
                                                        if (AppConstants.screenRights.contains("1694")) {
                                                            getAppPreferences().setStartUpPosition("1475");
                                                        } else if (AppConstants.screenRights.contains("1697")) {
                                                            getAppPreferences().setStartUpPosition("1475");
                                                        } else if (AppConstants.screenRights.contains("1749")) {
                                                            getAppPreferences().setStartUpPosition("1475");
                                                        } else {
                                                            getAppPreferences().setStartUpPosition(startUpScreen);
                                                        }
                                                    }
                                                }

                                            } else {
                                                getAppPreferences().setStartUpPosition(startUpScreen);
                                            }
                                        }

                                        // Runs only after AppConstants.screenRights has been
                                        // replaced above, because the label choice depends on it.
                                        loadScreenLabels();
                                        // When the server sends a message, the licence dialog
                                        // shows it and navigation waits for its OK button. The
                                        // translated text replaces it only when the language is
                                        // not "en", the language is supported and a translated
                                        // message exists.
                                        if (appConfigResponse.message != null) {
                                            String message = appConfigResponse.message;
                                            if (!language.equals("en")) {
                                                if (AppUtils.isLanguageSupported(language)) {
                                                    if (appConfigResponse.languageMessage != null) {
                                                        message = appConfigResponse.languageMessage;
                                                    }
                                                }
                                            }
                                            showLicenceWarning(message);
                                        } else {
                                            // Finished through the static reference, because this
                                            // code runs inside the callback rather than directly
                                            // on the activity.
                                            openActivity(MainActivity.class);
                                            LoginActivity.currentActivity.finish();
                                        }
                                    }
                                    break;

                                // The update dialog cannot be cancelled and uses the server's
                                // title, message and button text. The button tries the market:
                                // scheme and falls back to the web store page when no app handles
                                // that scheme. In both cases the screen then finishes.
                                case 1:
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.currentActivity);
                                        builder.setCancelable(false);
                                        builder.setTitle(appConfigResponse.title);
                                        builder.setMessage(appConfigResponse.message);

                                        builder.setPositiveButton(appConfigResponse.updateText, (dialog, which) -> {

                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taltator.aryagps.vts")));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.taltator.aryagps.vts")));
                                            }
                                            finish();
                                        });
                                        builder.create().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                // The only button finishes this screen, so login cannot go on from
                                // here.
                                case 2:
                                    try {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.currentActivity);
                                        builder.setCancelable(false);
                                        builder.setTitle(appConfigResponse.title);
                                        builder.setMessage(appConfigResponse.message);
                                        builder.setPositiveButton(appConfigResponse.exitText, (dialog, which) -> finish());
                                        builder.create().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;


                                // Any other result string shows the server's message as a toast.
                                // An empty message is replaced by the generic server-error string.
                                // The language code updates the language field without calling
                                // applyLanguage, and the translated message is chosen by the same
                                // rule as on success.
                                default:

                                    String error = appConfigResponse.message;
                                    // A null message throws here, and the catch below turns that
                                    // into an "error" toast.
                                    if (error.equals("")) {
                                        error = getResources().getString(R.string.oops_something_wrong_server);
                                    }
                                    if (appConfigResponse.languageCode != null) {
                                        language = appConfigResponse.languageCode;
                                    }

                                    if (!language.equals("en") && AppUtils.isLanguageSupported(language)
                                            && appConfigResponse.languageMessage != null) {
                                        error = appConfigResponse.languageMessage;
                                    }
                                    showToast(error);
                                    showCard(true);
                                    break;
                            }

                        } else {
                            String error = getString(R.string.oops_something_wrong_server);
                            showToast(error);
                            showCard(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("error");
                        showCard(true);
                    }

                }

                // Called by Retrofit for transport failures or failures turning the response into
                // AppConfigResponse. The spinner is hidden and the card is shown again for a
                // retry.
                @Override
                public void onFailure(Call<AppConfigResponse> call, Throwable t) {
                    showProgress(false);
                    showToast(getString(R.string.oops_something_wrong_server));
                    showCard(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reached from btnLogin, from a granted permission result, and from closing the location
     * rationale dialog. It repeats the network and activation-key checks because those callers do
     * not all make them first. It then fetches the push token on the io scheduler and continues to
     * checkLicence only when the token fetch succeeds.
     */
    private void startLogin() {

        AppUtils.hideKeyboard(currentActivity, passwordField);
        if (isNetworkAvailable()) {

            // A missing or empty activation key stops the login here with a support toast, before
            // any network work starts.
            if (getAppPreferences().getActivationKey() == null || getAppPreferences().getActivationKey().equals("")) {
                showToast("Please Contact support team");
                return;
            }
            showProgress(true);
            Single.fromCallable(() -> fetchFcmToken(getAppPreferences().getFcmSenderId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        // The token is stored before checkLicence runs, so performLogin reads the
                        // new value from preferences.
                        @Override
                        public void onSuccess(String fcmToken) {
                            Log.e("fcm_token", "Token received");
                            getAppPreferences().setFcmToken(fcmToken);
                            fcmTokenReady = true;
                            checkLicence();
                        }

                        // Token fetch failures, including a null token, end with a try-again
                        // toast. The login does not go on.
                        @Override
                        public void onError(Throwable e) {
                            Log.e("e", "e", e);
                            showToast(getString(R.string.try_again));
                        }
                    });

        } else {
            showNoInternet();
        }
    }

    /**
     * Compares without regard to case, so only "12" gives the 12-hour pattern "h:mm". Any other
     * value, such as "24", gives "HH:mm".
     */
    public String getTimeFormat(String timeFormat) {
        return timeFormat.equalsIgnoreCase("12") ? "h:mm" : "HH:mm";
    }

    /**
     * The empty username check runs before the empty password check, so only one toast shows at a
     * time. When the phone-state permission is missing, REQUIRED_PERMISSIONS is requested with
     * request code 1, and the flow resumes in onRequestPermissionsResult instead of continuing
     * here.
     */
    @OnClick(R.id.btnLogin)
    void btnLogin() {
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (username.equals("")) {
            showToast(getString(R.string.enter_user_name));
        } else if (password.equals("")) {
            showToast(getString(R.string.enter_password));
        } else {

            if (isNetworkAvailable()) {

                if (lacksPhoneStatePermission()) {
                    ActivityCompat.requestPermissions(currentActivity, REQUIRED_PERMISSIONS, 1);
                } else {
                    // The spinner is shown before the key check, which is why the early return
                    // below has to hide it again.
                    showProgress(true);

                    if (getAppPreferences().getActivationKey() == null || getAppPreferences().getActivationKey().equals("")) {
                        showToast("Please Contact support team");
                        showProgress(false);
                        return;
                    }
                    startLogin();
                }

            } else {
                showNoInternet();
            }

        }

    }

    @Optional
    @OnClick(R.id.tv_change_server)
    void onClickChangeServer() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        getAppPreferences().clearPreservingUserId();
        ApiClient.reset(this);
        try {
            // Resources.getSystem() gives the device-wide configuration, not the app's changed
            // locale, so this restores the device language.
            Locale current = Resources.getSystem().getConfiguration().locale;
            String currentLanguage = current.getLanguage();
            new LanguageHelper().setLocale(currentActivity, currentLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        openActivity(Activation.class);
    }

    /**
     * The close button branches on the title. When the title is the phone-state rationale text,
     * closing only shows a toast that the permission is needed. For any other title, such as the
     * location rationale, closing goes on with startLogin.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (title.equals(getResources().getString(R.string.read_phone_state))) {
                    showToast(getString(R.string.permission_application));
                } else {

                    startLogin();
                }
            }
        });

        builder.show();
    }

    /**
     * Handles request code 1 from btnLogin. When both results are granted, the key check runs and
     * then startLogin. When phone state is denied, the rationale dialog shows if Android allows
     * one; otherwise the app settings open. When phone state is granted but location denied, for
     * example [GRANTED, DENIED], the location rationale shows if allowed. If it is not allowed,
     * nothing further happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    if (getAppPreferences().getActivationKey() == null || getAppPreferences().getActivationKey().equals("")) {
                        showToast("Please Contact support team");
                        showProgress(false);
                        return;
                    }
                    startLogin();

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showPhoneRationale = ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);

                    if (showPhoneRationale) {
                        showMessageDialog(getResources().getString(R.string.read_phone_state), getResources().getString(R.string.read_phone_description));
                    }
                    if (!showPhoneRationale) {
                        openAppSettings();
                    }

                } else if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    showLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

                    if (showLocationRationale) {
                        showMessageDialog(getResources().getString(R.string.location), getResources().getString(R.string.access_fine_location_description));
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else, because AccountStore, the adapter and later callbacks all
        // use this static reference.
        LoginActivity.currentActivity = this;

        if ("com.taltator.aryagps.vts".contains("sigvts") || "com.taltator.aryagps.vts".contains("dsntracking")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
        packageName = getPackageName();
        // The package name is stored in preferences, where the rest of the app can read it after
        // this screen.
        getAppPreferences().setPackageName(packageName);

        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        // A logged-in user sees no form while the automatic login runs. Each failure path calls
        // showCard(true) to bring the form back.
        if (getAppPreferences().isLoggedIn()) {
            showCard(false);
        } else {
            showCard(true);
        }


        accountStore = new AccountStore(LoginActivity.currentActivity);
        savedAccounts = accountStore.getAccounts();

        //Login form
        usernameField = findViewById(R.id.edUsername);
        passwordField = findViewById(R.id.edPassword);
        rememberCheckBox = findViewById(R.id.checkbox_remember);
        // setFilters replaces any filters the layout defined, so these two fields are left with
        // only the character filter.
        usernameField.setFilters(new InputFilter[]{charFilter});
        passwordField.setFilters(new InputFilter[]{charFilter});

        // A threshold of 1 opens the saved-account suggestions as soon as one character has been
        // typed.
        usernameField.setThreshold(1);
        accountAdapter = new AccountAdapter(LoginActivity.currentActivity);
        accountAdapter.setAccounts(savedAccounts);
        usernameField.setAdapter(accountAdapter);

        usernameField.setOnItemClickListener(this);
        usernameField.addTextChangedListener(this);

        if (packageName.equals("com.taltator.gpsraja.vts") || packageName.equals("com.taltator.crystalgps.vts") || packageName.equals("com.taltator.sahibgps.vts")) {

            loginAnimation = AnimationUtils.loadAnimation(this, R.anim.animatio_login);
            loginContainer = findViewById(R.id.login_container);
            loginContainer.setAnimation(loginAnimation);
        }

        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // Automatic login uses the stored username and password and calls checkLicence directly.
        // It skips the permission check, the activation-key check and the token fetch, so
        // fcmTokenReady stays false.
        if (getAppPreferences().isLoggedIn()) {
            username = getAppPreferences().getUserName();
            password = getAppPreferences().getPassword();
            usernameField.setText(username);
            passwordField.setText(password);

            if (isNetworkAvailable()) {
                checkLicence();
            } else {
                showNoInternet();
                showCard(true);
            }
        }

        // Builds the connected-to prefix, a space, then the server name in the ActionBar colour
        // and bold. The spans cover 0 to the name's length on the separate SpannableString.
        // Appending it to the builder moves them with the text, so only the name is styled.
        if (tvConnectedTo != null) {

            String connectedTo = getAppPreferences().getServerName();

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getString(R.string.connected_to));
            int end = connectedTo.length();

            connectedToText = new SpannableString(connectedTo);
            StyleSpan boldSpanConnectedTo = new StyleSpan(Typeface.BOLD);
            connectedToText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ActionBar)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            connectedToText.setSpan(boldSpanConnectedTo, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(" ");
            builder.append(connectedToText);
            tvConnectedTo.setText(builder);
        }
    }

    /**
     * Checks only READ_PHONE_STATE, while btnLogin requests all of REQUIRED_PERMISSIONS when this
     * returns true.
     */
    public boolean lacksPhoneStatePermission() {

        return (ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Copies the localized titles into static AppConstants fields. performLogin calls this after
     * applyLanguage so the titles follow the language the server chose.
     */
    public void loadLabels() {
        AppConstants.dashboardTitle = getString(R.string.DASHBOARD);
        AppConstants.liveTrackingTitle = getString(R.string.LIVE_TRACKING);
        AppConstants.alertTitle = getString(R.string.ALERT);
        AppConstants.vehicleStatusTitle = getString(R.string.VEHICLE_STATUS);
        AppConstants.travelSummaryTitle = getString(R.string.TRAVEL_SUMMARY);
        AppConstants.dailyTravelDetailTitle = getString(R.string.DAILY_TRAVEL_DETAIL);
        AppConstants.stoppageSummaryTitle = getString(R.string.STOPPAGE_SUMMARY);
        AppConstants.gpsDeviceTitle = getString(R.string.GPS_DEVICE);
        AppConstants.distanceSummaryTitle = getString(R.string.DISTANCE_SUMMARY);
        AppConstants.supportTitle = getString(R.string.SUPPORT);
        AppConstants.weaponTrackingTitle = getString(R.string.WEAPON_TRACKING);
        AppConstants.rfIdReportTitle = getString(R.string.RF_ID_REPORT);
        AppConstants.temperatureReportTitle = getString(R.string.TEMPERATURE_REPORT);
        AppConstants.fuelGraphTitle = getString(R.string.FUEL_GRAPH);
        AppConstants.digitalPortSummaryTitle = getString(R.string.DIGITAL_PORT_SUMMARY);
    }


    /**
     * These three TextWatcher callbacks are registered on the username field but do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Fills both fields from the saved account at the chosen dropdown position, taken directly
     * from accountAdapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Account account = (Account) accountAdapter.getItem(position);
        String password = account.getPassword();
        String username = account.getUsername();
        passwordField.setText(password);
        usernameField.setText(username);
    }

    /**
     * Wraps the base context with Calligraphy so the custom fonts apply to this activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Exits only on a second press within 3000 ms. For example, a first press at time t shows the
     * hint and records t. A second press at t+2000 passes the test t+3000 > t+2000 and exits. A
     * press at t+3500 fails the test, shows the hint again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            showToast(getString(R.string.back_again_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
    }


}
