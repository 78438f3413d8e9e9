package com.taltator.flitrack.vts.fragments;

/**
 * Dashboard of the routeinfotech brand, the same as DashboardFragment2.
 */
public class RoutInfoDashboard extends DashboardFragment2 {
}
