package com.taltator.flitrack.vts.listener;

/** Receives the reply line of a socket request, or null when the request failed. */
public interface ResponseListener {

    void onResponse(String response);
}
