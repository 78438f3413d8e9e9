package com.taltator.flitrack.vts.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.taltator.aryagps.vts.R;

/**
 * Picks the drawables for a vehicle's type and status and for a port's state, and draws the
 * labelled marker bitmaps of the live map.
 */
public class DataHelper {

    private static final String[] STATUSES = {"RUNNING", "STOP", "IDLE", "INACTIVE", "NODATA"};
    private static final int[] VEHICLE_ICONS = {R.drawable.vehicle_running, R.drawable.vehicle_stop,
            R.drawable.vehicle_idle, R.drawable.vehicle_inactive, R.drawable.vehicle_nodata};
    private static final int[] PERSON_ICONS = {R.drawable.person_running, R.drawable.person_stop,
            R.drawable.person_idle, R.drawable.person_inactive, R.drawable.person_nodata};

    private static final String[] PORTS = {"IGNITION", "AC", "POWER", "DOOR", "GPS", "FUEL"};
    /** Per port: on, off, no reading. */
    private static final int[][] PORT_ICONS = {
            {R.drawable.port_ignition_on, R.drawable.port_ignition_off, R.drawable.port_ignition_na},
            {R.drawable.port_ac_on, R.drawable.port_ac_off, R.drawable.port_ac_na},
            {R.drawable.port_power_on, R.drawable.port_power_off, R.drawable.port_power_na},
            {R.drawable.port_door_on, R.drawable.port_door_off, R.drawable.port_door_na},
            {R.drawable.port_gps_on, R.drawable.port_gps_off, R.drawable.port_gps_na},
            {R.drawable.port_fuel_on, R.drawable.port_fuel_off, R.drawable.port_fuel_na}};
    private static final int ON = 0, OFF = 1, NO_READING = 2;

    private final Context context;

    public DataHelper(Context context) {
        this.context = context;
    }

    /** The icon for the vehicle type (personal trackers get a person) in the colour of its status. */
    public int getVehicleIcon(String vehicleType, String status) {
        int index = STATUSES.length - 1;
        for (int i = 0; i < STATUSES.length; i++) {
            if (STATUSES[i].equalsIgnoreCase(status)) {
                index = i;
            }
        }
        return AppUtils.isFixedIconType(vehicleType) ? PERSON_ICONS[index] : VEHICLE_ICONS[index];
    }

    /** The icon of a port in the state of its value ("1"/"ON" on, "0"/"OFF" off, "na" no reading). */
    public int getPortIcon(String port, String value) {
        int index = 0;
        for (int i = 0; i < PORTS.length; i++) {
            if (PORTS[i].equalsIgnoreCase(port)) {
                index = i;
            }
        }
        return PORT_ICONS[index][getPortState(value)];
    }

    /** The port's icon on its own, as a port type (no reading to show). */
    public int getPortIcon(String portType) { return getPortIcon(portType, null); }

    /** The text a port's value shows: On/Off for a switch, the reading itself for fuel or no reading. */
    public String getPortValue(String port, String value) {
        int state = getPortState(value);
        if ("FUEL".equalsIgnoreCase(port) || state == NO_READING) {
            return value;
        }
        return context.getString(state == ON ? R.string.on : R.string.off);
    }

    private int getPortState(String value) {
        if (value == null || value.trim().isEmpty() || value.equalsIgnoreCase("na")) {
            return NO_READING;
        }
        if (value.equalsIgnoreCase(context.getString(R.string.off))) {
            return OFF;
        }
        switch (value.trim().toUpperCase()) {
            case "0":
            case "OFF":
            case "FALSE":
            case "CLOSE":
            case "CLOSED":
                return OFF;
            default:
                return ON;
        }
    }

    /** A marker without heading: a dot with the vehicle's label under it (the marker itself is rotated). */
    public Bitmap createPlainMarkerIcon(String id, String vehicleData) {
        return drawMarker(null, vehicleData);
    }

    /** A marker with an arrow turned to the heading and the vehicle's label and time under it. */
    public Bitmap createMarkerIcon(String id, String vehicleData, String timeData, float heading) {
        return drawMarker(heading, vehicleData, timeData);
    }

    private Bitmap drawMarker(Float heading, String... lines) {
        float density = context.getResources().getDisplayMetrics().density;
        float iconSize = 24 * density, padding = 4 * density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float width = iconSize;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line == null ? "" : line) + 2 * padding);
        }
        float lineHeight = textPaint.getFontSpacing();
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) (iconSize + lines.length * lineHeight + padding),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(Color.rgb(21, 101, 192));
        float centreX = width / 2, centreY = iconSize / 2;
        if (heading == null) {
            canvas.drawCircle(centreX, centreY, iconSize / 3, iconPaint);
        } else {
            Path arrow = new Path();
            arrow.moveTo(centreX, 0);
            arrow.lineTo(centreX + iconSize / 3, iconSize);
            arrow.lineTo(centreX, iconSize * 3 / 4);
            arrow.lineTo(centreX - iconSize / 3, iconSize);
            arrow.close();
            canvas.save();
            canvas.rotate(heading, centreX, centreY);
            canvas.drawPath(arrow, iconPaint);
            canvas.restore();
        }
        Paint background = new Paint();
        background.setColor(Color.WHITE);
        canvas.drawRect(0, iconSize + padding / 2, width, bitmap.getHeight(), background);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i] == null ? "" : lines[i], centreX, iconSize + (i + 1) * lineHeight, textPaint);
        }
        return bitmap;
    }
}
