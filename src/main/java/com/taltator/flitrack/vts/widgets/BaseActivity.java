/*
 * Base screen that every activity extends to share a toolbar, a progress dialog, toasts,
 * preferences, the API client, the app language and some permission and settings helpers. onCreate
 * sets up the context, preferences, dialog and icon helper, then reads the saved language and
 * applies it. Subclasses call initToolbar after setting a layout that contains R.id.toolbar, and
 * only then do the title and home-button helpers have an action bar to act on. The Up arrow is
 * handled in onOptionsItemSelected, which closes the screen.
 */
package com.taltator.flitrack.vts.widgets;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.extra.DataHelper;
import com.taltator.flitrack.vts.extra.LanguageHelper;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.network.ApiClient;
import com.taltator.flitrack.vts.network.MobileApi;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shared base for screens. Context, appPreferences, loadingDialog and iconHelper are only set in
 * onCreate, so helpers that use them work only after onCreate has run.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public String language = "en";
    /**
     * Permissions for phone state and fine location, shared as one static array by any caller.
     */
    public static String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private DataHelper iconHelper;
    /**
     * Creates a helper from the application context only if none exists yet; after onCreate it is
     * already set with the activity context, so that path is skipped.
     */
    public DataHelper getIconHelper() {
        if (iconHelper == null)
            iconHelper = new DataHelper(getApplicationContext());
        return iconHelper;
    }

    public void setupToolbar(){
        // Leaves actionBar null when the layout has no R.id.toolbar; exceptions are printed, not
        // rethrown.
        try {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar == null)
                return;
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until setupToolbar has found a toolbar, which is why initToolbar calls
     * setupToolbar first.
     */
    public void enableHomeButton(){
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private Context context;
    private Toolbar toolbar;
    private android.support.v7.app.ActionBar actionBar;
    private LoadingDialog2 loadingDialog;
    private AppPreferences appPreferences ;

    public AppPreferences getAppPreferences(){
        return this.appPreferences;
    }

    public boolean isLocationEnabled(){
        return NetworkUtil.isLocationEnabled(context);
    }

    public void enableLocation(){
        NetworkUtil.enableLocation(context);
    }

    /**
     * Builds a new MobileApi proxy from ApiClient on every call rather than holding one.
     */
    public MobileApi getApiService(){
        return ApiClient.getClient(context).create(MobileApi.class);
    }

    public void showServerError(){
        showToast(context.getString(R.string.oops_something_wrong_server));
    }

    /**
     * Both branches set the locale and save the language, so an unsupported choice such as "xx" is
     * replaced by "en" in preferences as well as on screen, with a toast telling the user. It
     * needs context and appPreferences, so it only works after onCreate has set them.
     */
    public void applyLanguage() {
        try {
            if (language.equals("en")) {
                new LanguageHelper().setLocale(context, language);
                this.getAppPreferences().setAppLanguage(language);

            }
            else {
                // fall back to English when the device cannot show the chosen language
                if(!AppUtils.isLanguageSupported(language)){
                    language="en";
                    showToast(getString(R.string.selected_language_is_not_support_by_your_mobile));
                    }
                new LanguageHelper().setLocale(context, language);
                this.getAppPreferences().setAppLanguage(language);
                }

            }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
    }

    public void openActivity(Class<?> activityClass){
        startActivity(new Intent(context, activityClass));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    public void setActionBarTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void showToast(String msg){
        AppUtils.showToast(context,msg);
    }

    public void showLongToast(String msg){
        AppUtils.showLongToast(context,msg);
    }

    /**
     * Show and dismiss only act when the state actually changes, so repeated calls are harmless;
     * any exception, such as calling before onCreate, is printed.
     */
    public void showProgress(boolean isVisible) {
        try {
            if (isVisible) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void openAppSettings(){
        final Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The "package:" URI opens the details page for this app; the flags run it as a new task
        // that stays out of history and recents, and the toast appears after it starts.
        intent.setData(Uri.parse("package:" + this.getPackageName()));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(intent);

        showToast( getString( R.string.permission_application ) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context has to be set first because the preferences, the dialog and applyLanguage all
        // use it; the language must be read before applyLanguage runs.
        context = this;
        appPreferences=new AppPreferences(context);
        loadingDialog = new LoadingDialog2(this);
        iconHelper=new DataHelper(context);

        language=appPreferences.getAppLanguage();
        applyLanguage();

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow finishes the screen, and the event is still passed to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: enableHomeButton needs the action bar that setupToolbar sets.
     */
    public void initToolbar() { setupToolbar(); enableHomeButton(); }

    public boolean isNetworkAvailable() { return NetworkUtil.isNetworkAvailable(this); }

    public void showNoInternet() { showToast(getString(R.string.no_internet)); }

    /** A message the user must acknowledge. */
    public void showAlert(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }
}
