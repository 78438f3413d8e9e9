package com.taltator.flitrack.vts.fragments;

/**
 * Dashboard of the ambica brand, the same as AditiDashboard.
 */
public class AmbicaDashboard extends AditiDashboard {
}
