/*
 * Sets up a toolbar with a home button and loads the stored policy address into a WebView.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.webkit.WebView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppConstants;
import com.taltator.flitrack.vts.widgets.BaseActivity;

/**
 * Shows the privacy policy at the address the login reply gave (PRIVACYPOLICYURL).
 */
public class PrivacyPolicy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getString(R.string.PRIVACY_POLICY));

        WebView webView = findViewById(R.id.web_privacy_policy);
        // When no address has been stored, the WebView stays blank and nothing reports the missing
        // address.
        if (AppConstants.privacyPolicyUrl != null) {
            webView.loadUrl(AppConstants.privacyPolicyUrl);
        }
    }
}
