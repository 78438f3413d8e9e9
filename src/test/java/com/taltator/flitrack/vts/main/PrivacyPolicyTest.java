package com.taltator.flitrack.vts.main;

import android.webkit.WebView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.FleetTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: the drawer's privacy policy shows the page at the address the login reply gave. */
public class PrivacyPolicyTest extends FleetTest {

    @Test
    public void showsThePolicyAddressFromTheLoginReply() throws Exception {
        MainActivity main = start().get();
        openDrawerEntry(main, main.getString(R.string.PRIVACY_POLICY));
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, waitForStart(main, PrivacyPolicy.class)).setup().get();
        String address = shadowOf((WebView) policy.findViewById(R.id.web_privacy_policy)).getLastLoadedUrl();
        assertEquals("https://127.0.0.1/privacy-policy.html", address);
        // the server serves the policy there (the WebView stand-in does not fetch it)
        try (InputStream page = new URL(address).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy policy</h1>"));
        }
    }
}
