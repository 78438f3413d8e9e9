package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.network.ApiClient;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Connectivity checks, the "no internet" notice and the GPS provider check. The instance form
 * probes the server itself and runs off the UI thread.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showNoInternet(Context context) {
        AppUtils.showToast(context, context.getString(R.string.no_internet));
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Opens the system's location settings, where the user can turn GPS on. */
    public static void enableLocation(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** Whether the server at the current base URL accepts a connection within 5 seconds. */
    public boolean isOnline() {
        try (Socket socket = new Socket()) {
            URL url = new URL(ApiClient.baseUrl);
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort()), 5000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
