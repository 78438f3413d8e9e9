package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.os.AsyncTask;

import com.taltator.flitrack.vts.listener.ResponseListener;

/**
 * Sends one socket command (pipe-delimited, see SocketClient) off the UI thread and hands the reply
 * line, or null when the request failed, to the listener on the UI thread.
 */
public class RequestTask extends AsyncTask<Void, Void, String> {

    private final SocketClient socketClient;
    private final String request;
    private final ResponseListener listener;

    public RequestTask(Context context, String request, ResponseListener listener) {
        this.socketClient = new SocketClient(context.getApplicationContext());
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return socketClient.sendRequest(request);
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onResponse(response);
    }
}
