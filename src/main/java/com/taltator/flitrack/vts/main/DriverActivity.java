/*
 * Screen that shows a driver's details, passed in as a JSON array string under the intent extra
 * DRIVER_INFO. onCreate binds the views, sets up the list and hands the string to populateDrivers.
 * populateDrivers collects the phone numbers into a DriverAdapter, shows the name, and loads the
 * driver picture from the server with Picasso, falling back to a bundled drawable. The progress
 * bar spins until the picture has loaded or failed. The back button only finishes the activity.
 */
package com.taltator.flitrack.vts.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.DriverAdapter;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.widgets.BaseActivity;
import com.taltator.flitrack.vts.widgets.ImageTransformer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverActivity extends BaseActivity {
    @BindView(R.id.imgDriver)
    ImageView imgDriver;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.tv_driver_name)
    TextView tvDriverName;
    @BindView(R.id.rv_driver)
    RecyclerView rvDriver;
    @BindView(R.id.fab_back)
    FloatingActionButton fabBack;

    /**
     * Parses driverInfo, e.g.
     * [{"DRIVER_NAME":"A","DRIVER_NO":"111","DRIVER_NO2":"222"},{"DRIVER_NAME":"B","DRIVER_NO":"NONUMBER"}],
     * into the number list [111, 222] with the name label showing B, because each entry overwrites
     * the name and the last one wins. A parse failure, such as a missing DRIVER_NAME or DRIVER_NO,
     * is caught and logged before the list, name or picture is set.
     */
    private void populateDrivers(String driverInfo) {
        try {

            String driver_image = "0";
            String driver_name = "";
            ArrayList<String> driverList = new ArrayList<>();
            JSONArray driverArray = new JSONArray(driverInfo);
            String driver_no = "";
            // driver_image is declared outside the loop, so an entry without DRIVER_IMG keeps the
            // value read from an earlier entry; driver_no2 starts each entry as "NONUMBER".
            String driver_no2 = "NONUMBER";
            for (int i = 0; i < driverArray.length(); i++) {
                JSONObject driverObject = driverArray.getJSONObject(i);
                driver_no2 = "NONUMBER";
                driver_name = driverObject.getString("DRIVER_NAME");
                driver_no = driverObject.getString("DRIVER_NO");
                if (driverObject.has("DRIVER_NO2")) {
                    driver_no2 = driverObject.getString("DRIVER_NO2");
                }
                if (driverObject.has("DRIVER_IMG")) {
                    driver_image = driverObject.getString("DRIVER_IMG");
                }
                // Numbers equal to NONUMBER in any letter case are placeholders and are skipped,
                // so one entry adds zero, one or two numbers.
                if (!driver_no.equalsIgnoreCase("NONUMBER")) {
                    driverList.add(driver_no);
                }
                if (!driver_no2.equalsIgnoreCase("NONUMBER")) {
                    driverList.add(driver_no2);
                }
            }

            DriverAdapter adapter = new DriverAdapter(getApplicationContext(), driverList);
            rvDriver.setAdapter(adapter);
            tvDriverName.setText(driver_name);


            // "0" means no entry carried DRIVER_IMG, so the bundled picture is shown and the
            // spinner is hidden at once.
            if (driver_image.equals("0")) {
                imgDriver.setImageResource(R.drawable.driver_image);
                pbProgress.setVisibility(View.INVISIBLE);
            } else {
                AppPreferences preferences = AppPreferences.getInstance(this);
                String baseUrl = preferences.getBaseUrl();
                // The image path is appended directly to the base URL, so a trailing slash is
                // added when missing; a base ending in app becomes app/ before jsp/showimage.jsp
                // is added.
                if (!String.valueOf(baseUrl.charAt(baseUrl.length() - 1)).equals("/"))
                    baseUrl += "/";
                // Both the memory and network caches are bypassed, so the picture is fetched from
                // the server on each load; it is scaled to 300 by 300 and passed through
                // ImageTransformer before display.
                Picasso.with(this).load(baseUrl + "jsp/showimage.jsp?imageId=" + driver_image).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .noPlaceholder().networkPolicy(NetworkPolicy.NO_CACHE).resize(300, 300).transform(new ImageTransformer())
                        .into(imgDriver, new Callback() {
                            @Override
                            public void onSuccess() {
                                pbProgress.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                                // A failed download falls back to the bundled picture rather than
                                // leaving the view empty.
                                imgDriver.setImageResource(R.drawable.driver_image);
                                pbProgress.setVisibility(View.INVISIBLE);
                            }
                        });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("error_in_Driver", ex.getMessage());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        ButterKnife.bind(this);

        rvDriver.setLayoutManager(new LinearLayoutManager(this));
        Intent i = getIntent();
        // Without DRIVER_INFO the screen keeps its layout defaults and the list gets no adapter.
        if (i.getStringExtra("DRIVER_INFO") != null) {
            String driver_info = i.getStringExtra("DRIVER_INFO");
            populateDrivers(driver_info);
        }
        // Tints the spinner white; this runs after populateDrivers, which may already have hidden
        // it.
        pbProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);


    }

    @OnClick(R.id.fab_back)
    public void onViewClicked() {
        finish();
    }
}
