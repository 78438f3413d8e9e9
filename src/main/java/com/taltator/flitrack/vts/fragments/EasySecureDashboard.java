package com.taltator.flitrack.vts.fragments;

/**
 * Dashboard of the easysecure brand, the same as DashboardFragment2.
 */
public class EasySecureDashboard extends DashboardFragment2 {
}
