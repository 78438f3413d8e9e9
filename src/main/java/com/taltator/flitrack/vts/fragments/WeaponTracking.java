package com.taltator.flitrack.vts.fragments;

/**
 * Live map of the weapon-tracking brand, the same as LiveTracking.
 */
public class WeaponTracking extends LiveTracking {
}
