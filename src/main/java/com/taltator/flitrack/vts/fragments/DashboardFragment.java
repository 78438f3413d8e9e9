package com.taltator.flitrack.vts.fragments;

/**
 * The dashboard of this build: vehicle counts per status (DashboardFragment2).
 */
public class DashboardFragment extends DashboardFragment2 {
}
