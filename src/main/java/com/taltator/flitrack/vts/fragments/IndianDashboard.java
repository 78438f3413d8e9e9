package com.taltator.flitrack.vts.fragments;

/**
 * Dashboard of the indiantrucker brand, the same as DashboardFragment2.
 */
public class IndianDashboard extends DashboardFragment2 {
}
