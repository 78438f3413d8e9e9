/*
 * Builds and caches one Retrofit instance in static fields for calling the server with Gson
 * conversion and RxJava2 return types. getClient takes the base URL from AppPreferences and builds
 * the client on first use. reset writes the default URL back to preferences and clears the cache,
 * so the next getClient call rebuilds against that URL.
 */
package com.taltator.flitrack.vts.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.taltator.flitrack.vts.extra.AppPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static String baseUrl = "https://www.fleet-service.example/";
    public static Retrofit retrofit = null;

    private static Gson gson = null;

    // The base URL is re-read from preferences on every call, but the client is only built once until reset.
    public static Retrofit getClient(Context context) {
        baseUrl = new AppPreferences(context).getBaseUrl();
        if (retrofit == null) {
            // Lenient Gson accepts loosely formatted JSON from the server. It is created once,
            // survives reset, and is reused by later rebuilds.
            if (gson == null) gson = new GsonBuilder().setLenient().create();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Reads may wait up to sixty minutes, while connecting gives up after sixty seconds.
            builder.readTimeout(60, TimeUnit.MINUTES);
            builder.connectTimeout(60, TimeUnit.SECONDS);


            // Retrofit fixes the base URL at build time, so this instance keeps whatever URL was
            // read on the call that built it.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build())
                    .build();
        }
        return retrofit;
    }

    public static void reset(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        prefs.setBaseUrl("https://www.fleet-service.example/");
        baseUrl = "https://www.fleet-service.example/";
        // Clearing the cached instance is what forces the next getClient to rebuild. The static
        // baseUrl is also assigned, so code reading it directly sees the default before then.
        retrofit = null;
    }
}
