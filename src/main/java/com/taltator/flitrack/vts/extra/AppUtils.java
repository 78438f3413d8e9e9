package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.taltator.aryagps.vts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers of the screens: dates in the user's time zone, messages, input fields, checked
 * list rows, languages, map geometry and the build's brand checks.
 */
public class AppUtils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    //============================= DATES =============================

    /** Now, in the time zone the login gave the user. */
    public static Calendar getCalendar(Context context) {
        return Calendar.getInstance(getTimeZone(context), Locale.ENGLISH);
    }

    /** A format in the user's time zone, with Latin digits as the server expects. */
    public static SimpleDateFormat getDateFormat(Context context, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(getTimeZone(context));
        return format;
    }

    private static TimeZone getTimeZone(Context context) {
        return TimeZone.getTimeZone(new AppPreferences(context).getTimeZone());
    }

    /** The value cut down to the pattern, e.g. ("dd-MM-yyyy", "05-03-2024 10:20:00") gives "05-03-2024". */
    public static String formatDate(String pattern, String value) throws ParseException {
        return formatDate(pattern, value, pattern);
    }

    public static String formatDate(String inPattern, String value, String outPattern) throws ParseException {
        Date date = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(value);
        return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
    }

    /** "to" must not be before "from", and the range at most 7 days; otherwise a toast says why. */
    public static boolean isValidDateRange(Context context, Calendar from, Calendar to) {
        long difference = to.getTimeInMillis() - from.getTimeInMillis();
        if (TimeUnit.MILLISECONDS.toHours(difference) < 0) {
            showToast(context, context.getString(R.string.to_date_must_be_grater_then_from_date));
            return false;
        }
        if (TimeUnit.MILLISECONDS.toDays(difference) > 7) {
            showToast(context, context.getString(R.string.date_difference_not_allow_more_then_seven_day));
            return false;
        }
        return true;
    }

    /** Whole days from the date until now. */
    public static long getDayDifference(Date date) {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
    }

    //============================= MESSAGES =============================

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    //============================= INPUT =============================

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** False, with the message on the anchor and the focus on the field, when the field is empty. */
    public static boolean validateField(EditText field, String message, View anchor) {
        if (field.getText().toString().trim().isEmpty()) {
            field.requestFocus();
            showSnackbar(anchor, message);
            return false;
        }
        return true;
    }

    /** False, with the message as a toast, when the field is empty. */
    public static boolean validateNotEmpty(Context context, EditText field, String message) {
        if (field.getText().toString().trim().isEmpty()) {
            field.requestFocus();
            showToast(context, message);
            return false;
        }
        return true;
    }

    /** Ends typing in the field (focus and keyboard); its text stays, as the change-password dialog reads it next. */
    public static void clearField(Context context, EditText field) {
        field.clearFocus();
        hideKeyboard(context, field);
    }

    public static boolean containsSpace(EditText field) {
        return field.getText().toString().contains(" ");
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Puts the item at the index (0 at least), filling the gap before it with nulls. */
    public static <T> void setAt(List<T> list, int index, T item) {
        while (list.size() <= Math.max(index, 0)) list.add(null);
        list.set(Math.max(index, 0), item);
    }

    /** The number in the text, or 0 when there is none. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Shows the text with [start, end) in bold. */
    public static void highlightText(String text, int start, int end, TextView target) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), Math.max(0, start), Math.min(end, text.length()),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
    }

    //============================= CHECKED LIST ROWS =============================

    /** The texts of the checked rows, comma separated ("" when none is checked). */
    public static String getCheckedNames(ListView listView) {
        StringBuilder names = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < listView.getCount(); i++) {
            if (checked.get(i)) {
                names.append(names.length() == 0 ? "" : ",").append(listView.getItemAtPosition(i));
            }
        }
        return names.toString();
    }

    /** The ids of the checked rows, comma separated (the "All" row has id "0"); null when none is checked. */
    public static String getCheckedIds(ListView listView, List<String> ids) {
        StringBuilder checkedIds = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < ids.size(); i++) {
            if (checked.get(i)) {
                checkedIds.append(checkedIds.length() == 0 ? "" : ",").append(ids.get(i));
            }
        }
        return checkedIds.length() == 0 ? null : checkedIds.toString();
    }

    //============================= LANGUAGE =============================

    /** Whether this device has a locale for the language code. */
    public static boolean isLanguageSupported(String languageCode) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getLanguage().equalsIgnoreCase(languageCode)) {
                return true;
            }
        }
        return false;
    }

    //============================= MAP =============================

    /** The points from start to end, both included, about 5 m apart and at most 61, for animating a marker. */
    public static ArrayList<LatLng> interpolatePoints(LatLng start, LatLng end) {
        int steps = (int) Math.max(1, Math.min(60, distanceKm(start, end) * 1000 / 5));
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double fraction = (double) i / steps;
            points.add(new LatLng(start.latitude + (end.latitude - start.latitude) * fraction,
                    start.longitude + (end.longitude - start.longitude) * fraction));
        }
        return points;
    }

    /** The four corners (north-east, south-east, south-west, north-west) of a square whose half side is the radius in km; null without a centre or radius. */
    public static ArrayList<LatLng> getBoxPoints(LatLng centre, Double radiusKm) {
        if (centre == null || radiusKm == null) {
            return null;
        }
        double latOffset = Math.toDegrees(radiusKm / EARTH_RADIUS_KM);
        double lngOffset = latOffset / Math.cos(Math.toRadians(centre.latitude));
        ArrayList<LatLng> corners = new ArrayList<>();
        corners.add(new LatLng(centre.latitude + latOffset, centre.longitude + lngOffset));
        corners.add(new LatLng(centre.latitude - latOffset, centre.longitude + lngOffset));
        corners.add(new LatLng(centre.latitude - latOffset, centre.longitude - lngOffset));
        corners.add(new LatLng(centre.latitude + latOffset, centre.longitude - lngOffset));
        return corners;
    }

    /** The bounds of the square around the centre whose half side is the radius in metres. */
    public static LatLngBounds getBounds(LatLng centre, Double radiusMetres) {
        ArrayList<LatLng> corners = getBoxPoints(centre, radiusMetres / 1000);
        return new LatLngBounds.Builder().include(corners.get(0)).include(corners.get(2)).build();
    }

    /** The initial bearing from one point to the other, in degrees from north (0 to 360). */
    public static float getBearing(LatLng from, LatLng to) {
        return (float) ((SphericalUtil.computeHeading(from, to) + 360) % 360);
    }

    private static double distanceKm(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** Applies the user's map settings (the traffic layer) to the map, when there is one. */
    public static void setupMap(Context context, GoogleMap map) {
        if (map != null) {
            map.setTrafficEnabled(new AppPreferences(context).isTrafficLayer());
        }
    }

    /** Personal trackers are drawn as a person, which is never rotated. */
    public static boolean isFixedIconType(String vehicleType) {
        return "Personal Tracker".equalsIgnoreCase(vehicleType) || "Male".equalsIgnoreCase(vehicleType)
                || "Female".equalsIgnoreCase(vehicleType);
    }

    //============================= DEVICE =============================

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void callNumber(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }

    //============================= BRANDS =============================
    // Each check tells whether the package is that brand's build; the brands whose package the code
    // names are compared with it, and the others have no package in this source. This build is
    // none of them.

    public static boolean isBrand1(String packageName) { return "com.taltator.indiantrucker.vts".equals(packageName); }
    public static boolean isBrand2(String packageName) { return false; }
    public static boolean isBrand3(String packageName) { return false; }
    public static boolean isBrand4(String packageName) { return false; }
    public static boolean isBrand5(String packageName) { return false; }
    public static boolean isBrand6(String packageName) { return false; }
    public static boolean isBrand7(String packageName) { return false; }
    public static boolean isBrand8(String packageName) { return false; }
    public static boolean isBrand9(String packageName) { return false; }
    public static boolean isBrand10(String packageName) { return false; }
    public static boolean isBrand11(String packageName) { return false; }
    public static boolean isBrand12(String packageName) { return false; }
    public static boolean isBrand13(String packageName) { return "com.taltator.easysecuregpsindia.vts".equals(packageName); }
    public static boolean isBrand14(String packageName) { return "com.taltator.vts360.vts".equals(packageName); }
    public static boolean isBrand15(String packageName) { return false; }
    public static boolean isBrand16(String packageName) { return false; }
    public static boolean isBrand17(String packageName) { return false; }
    public static boolean isBrand18(String packageName) { return false; }
    public static boolean isBrand19(String packageName) { return false; }
    public static boolean isBrand20(String packageName) { return false; }
    public static boolean isBrand21(String packageName) { return false; }
    public static boolean isBrand22(String packageName) { return false; }
    public static boolean isBrand23(String packageName) { return false; }
    public static boolean isBrand24(String packageName) { return false; }
    public static boolean isBrand25(String packageName) { return false; }
    public static boolean isBrand26(String packageName) { return false; }
    public static boolean isBrand27(String packageName) { return false; }
    public static boolean isBrand28(String packageName) { return false; }
    public static boolean isBrand29(String packageName) { return false; }
    public static boolean isBrand30(String packageName) { return false; }
    public static boolean isBrand31(String packageName) { return false; }
    public static boolean isBrand32(String packageName) { return false; }
    public static boolean isBrand33(String packageName) { return false; }
    public static boolean isBrand34(String packageName) { return false; }
    public static boolean isBrand35(String packageName) { return false; }
    public static boolean isBrand36(String packageName) { return false; }
    public static boolean isBrand37(String packageName) { return false; }
    public static boolean isBrand38(String packageName) { return false; }
    public static boolean isBrand39(String packageName) { return false; }
    public static boolean isBrand40(String packageName) { return false; }
    public static boolean isBrand41(String packageName) { return "com.taltator.maruti.vts".equals(packageName); }
    public static boolean isBrand42(String packageName) { return false; }
    public static boolean isBrand43(String packageName) { return false; }
    public static boolean isBrand44(String packageName) { return false; }

    // Feature checks of the settings screen: each hides rows for one brand, and none of those
    // brands' packages is in this source.
    public static boolean isFeatureEnabledA(String packageName) { return false; }
    public static boolean isFeatureEnabledB(String packageName) { return false; }
    public static boolean isFeatureEnabledC(String packageName) { return false; }
    public static boolean isFeatureEnabledD(String packageName) { return false; }
    public static boolean isFeatureEnabledE(String packageName) { return false; }
    public static boolean isFeatureEnabledF(String packageName) { return false; }
    public static boolean isFeatureEnabledG(String packageName) { return false; }
    public static boolean isFeatureEnabledH(String packageName) { return false; }
    public static boolean isFeatureEnabledI(String packageName) { return false; }
    public static boolean isFeatureEnabledJ(String packageName) { return false; }
    public static boolean isFeatureEnabledK(String packageName) { return false; }
    public static boolean isFeatureEnabledL(String packageName) { return false; }
    public static boolean isFeatureEnabledM(String packageName) { return false; }
    public static boolean isFeatureEnabledN(String packageName) { return false; }
    public static boolean isFeatureEnabledO(String packageName) { return false; }
    public static boolean isFeatureEnabledQ(String packageName) { return false; }
    public static boolean isFeatureEnabledR(String packageName) { return false; }
    public static boolean isFeatureEnabledS(String packageName) { return false; }
    public static boolean isFeatureEnabledT(String packageName) { return false; }
    public static boolean isFeatureEnabledU(String packageName) { return false; }
    public static boolean isFeatureEnabledV(String packageName) { return false; }
    public static boolean isFeatureEnabledW(String packageName) { return false; }
    public static boolean isFeatureEnabledX(String packageName) { return false; }
    public static boolean isFeatureEnabledY(String packageName) { return false; }
    public static boolean isFeatureEnabledZ(String packageName) { return false; }
    public static boolean isFeatureEnabledBB(String packageName) { return false; }
    public static boolean isFeatureEnabledCC(String packageName) { return false; }
    public static boolean isFeatureEnabledDD(String packageName) { return false; }
    public static boolean isFeatureEnabledEE(String packageName) { return false; }
    public static boolean isFeatureEnabledFF(String packageName) { return false; }
    public static boolean isFeatureEnabledGG(String packageName) { return false; }
    public static boolean isFeatureEnabledHH(String packageName) { return false; }
    public static boolean isFeatureEnabledII(String packageName) { return false; }
    public static boolean isFeatureEnabledJJ(String packageName) { return false; }
    public static boolean isFeatureEnabledKK(String packageName) { return false; }
    public static boolean isFeatureEnabledLL(String packageName) { return false; }
    public static boolean isFeatureEnabledMM(String packageName) { return false; }
    public static boolean isFeatureEnabledNN(String packageName) { return false; }
    public static boolean isFeatureEnabledOO(String packageName) { return false; }
    public static boolean isFeatureEnabledPP(String packageName) { return false; }
    public static boolean isFeatureEnabledQQ(String packageName) { return false; }
    public static boolean isFeatureEnabledRR(String packageName) { return false; }
    public static boolean isFeatureEnabledSS(String packageName) { return false; }
    public static boolean isFeatureEnabledTT(String packageName) { return false; }
    public static boolean isFeatureEnabledUU(String packageName) { return false; }
    public static boolean isFeatureEnabledVV(String packageName) { return false; }
}
