package com.taltator.flitrack.vts.extra;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * App-wide values set at login: the screens the account may open, their localized titles (also the
 * fragment tags) and the keys that senders and receivers of extras share.
 */
public class AppConstants {

    /** Screen codes of the login reply ("SCREENINFO"); the one rights list of the app. */
    public static ArrayList<String> screenRights = new ArrayList<>();

    /** Screen code to drawer title, in drawer order. */
    public static final LinkedHashMap<String, String> screenNames = new LinkedHashMap<>();

    public static String dashboardTitle, liveTrackingTitle, alertTitle, vehicleStatusTitle, travelSummaryTitle,
            dailyTravelDetailTitle, stoppageSummaryTitle, gpsDeviceTitle, distanceSummaryTitle, supportTitle,
            weaponTrackingTitle, rfIdReportTitle, temperatureReportTitle, fuelGraphTitle, digitalPortSummaryTitle,
            systemLogTitle;

    public static String privacyPolicyUrl;

    public static final String FROM_DATE = "fromDate";
    public static final String TO_DATE = "toDate";

    public static final String FROM_DASHBOARD = "fromDashboard";
}
