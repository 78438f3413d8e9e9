package com.taltator.flitrack.vts.extra;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * App-wide values set at login: the screens the account may open, their localized titles (also the
 * fragment tags) and the keys that senders and receivers of extras share.
 */
public class AppConstants {

    /** Screen codes of the login reply ("SCREENINFO"); the one rights list of the app. */
    public static ArrayList<String> screenRights = new ArrayList<>();

    /** The same list under the names the screens read it by; each shows screenRights as it is now. */
    public static final List<String> enabledScreens = rights(), accountIds = rights(), permittedCodes = rights(),
            accessRights = rights(), userRights = rights(), allowedCodes = rights(), PAGES = rights(),
            fuelDeviceIds = rights(), featureIds = rights();

    /** Screen code to drawer title, in drawer order. */
    public static final LinkedHashMap<String, String> screenNames = new LinkedHashMap<>();
    public static final LinkedHashMap<String, String> screenLabels = screenNames;

    public static String dashboardTitle, liveTrackingTitle, alertTitle, vehicleStatusTitle, travelSummaryTitle,
            dailyTravelDetailTitle, stoppageSummaryTitle, gpsDeviceTitle, distanceSummaryTitle, supportTitle,
            weaponTrackingTitle, rfIdReportTitle, temperatureReportTitle, fuelGraphTitle, digitalPortSummaryTitle,
            systemLogTitle;

    public static String privacyPolicyUrl;

    public static final String FROM_DATE = "fromDate";
    public static final String TO_DATE = "toDate";
    public static final String EXTRA_FROM_DATE = FROM_DATE;
    public static final String EXTRA_TO_DATE = TO_DATE;

    public static final String FROM_DASHBOARD = "fromDashboard";
    public static final String KEY_FROM_DASHBOARD = FROM_DASHBOARD;
    public static final String IS_FROM_DASHBOARD = FROM_DASHBOARD;

    private static List<String> rights() {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return screenRights.get(index);
            }

            @Override
            public int size() {
                return screenRights.size();
            }
        };
    }
}
