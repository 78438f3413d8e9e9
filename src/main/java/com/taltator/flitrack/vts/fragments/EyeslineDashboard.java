package com.taltator.flitrack.vts.fragments;

/**
 * Dashboard of the eyesline brand, the same as DashboardFragment2.
 */
public class EyeslineDashboard extends DashboardFragment2 {
}
