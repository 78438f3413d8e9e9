/*
 * Base fragment that shares a progress dialog, toasts, preferences, the API client and network
 * checks, like the activity base. onAttach stores the host as a FragmentActivity and builds the
 * preferences and the dialog, so every helper here relies on onAttach having run. Toasts and
 * strings go through the stored host activity, while the API client and the action-bar title use
 * getActivity().
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.extra.NetworkUtil;
import com.taltator.flitrack.vts.network.ApiClient;
import com.taltator.flitrack.vts.network.MobileApi;

public abstract class BaseFragment extends Fragment {
    protected FragmentActivity activity;
    private LoadingDialog2 loadingDialog;
    private AppPreferences appPreferences ;

    @Override
    public void onAttach(Context context) {
        // The cast needs the host to be a FragmentActivity; the preferences and dialog are created
        // again on each attach, replacing any earlier ones.
        activity = (FragmentActivity) context;
        appPreferences =new AppPreferences(getActivity());
        loadingDialog = new LoadingDialog2(this.getActivity());
        super.onAttach(context);

    }

    public void showServerError(){
        showToast(getHostActivity().getString(R.string.oops_something_wrong_server));
    }

    public FragmentActivity getHostActivity(){
        return this.activity;
    }

    public MobileApi getApiService(){
        return ApiClient.getClient(getActivity()).create(MobileApi.class);
    }

    public boolean isLocationEnabled() {
        return NetworkUtil.isLocationEnabled(activity);
    }

    public void enableLocation(){
        NetworkUtil.enableLocation(activity);
    }

    public AppPreferences getAppPreferences(){
        return this.appPreferences;
    }

    /**
     * Same toggle as in the activity base: it acts only when the visible state changes, and
     * exceptions are printed.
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

    public  void showToast(String msg){
        try{
            // Uses the activity stored in onAttach, which is only ever assigned there; any
            // exception from showing the toast is printed and swallowed.
            Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setActionBarTitle(String title) {
        // Skipped when getActivity() returns null. The cast requires the host to be an AppCompatActivity.
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public boolean isNetworkAvailable() { return NetworkUtil.isNetworkAvailable(activity); }

    public void showNoInternet() { showToast(getHostActivity().getString(R.string.no_internet)); }
}
