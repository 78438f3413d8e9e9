package com.taltator.flitrack.vts.fragments;

/**
 * Dashboard of the ans brand family, the same as DashboardFragment2.
 */
public class AnsDashboard extends DashboardFragment2 {
}
