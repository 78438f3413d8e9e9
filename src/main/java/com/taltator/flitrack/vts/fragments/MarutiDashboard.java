package com.taltator.flitrack.vts.fragments;

/**
 * Dashboard of the maruti brand, the same as DashboardFragment2.
 */
public class MarutiDashboard extends DashboardFragment2 {
}
