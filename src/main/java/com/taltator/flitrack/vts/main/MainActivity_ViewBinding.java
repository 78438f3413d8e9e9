/*
 * Stores eight MainActivity views in the target's fields, each required and cast to its declared
 * type. It then reads twenty-two drawer titles from the resources of the source view's context
 * into string fields. Nothing here attaches a listener, so no views are kept for unbind. unbind
 * nulls the eight view fields, leaves the strings in place, and throws if it is called a second
 * time.
 */
package com.taltator.flitrack.vts.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

/**
 * Binds the main screen's container, floating vehicle frame and drawer panel, and the localized
 * drawer titles.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // The search starts from the decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.containerMain = Utils.findRequiredViewAsType(source, R.id.container_main, "field 'containerMain'", ViewGroup.class);
    target.frameLeft = Utils.findRequiredViewAsType(source, R.id.frame_left, "field 'frameLeft'", FrameLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.ivMoveFrame = Utils.findRequiredViewAsType(source, R.id.iv_move_frame, "field 'ivMoveFrame'", ImageView.class);
    target.tvCollectData = Utils.findRequiredViewAsType(source, R.id.tv_collect_data, "field 'tvCollectData'", TextView.class);
    target.tvVehicleNo = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_no, "field 'tvVehicleNo'", TextView.class);
    target.tvVehicleSpeed = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_speed, "field 'tvVehicleSpeed'", TextView.class);
    target.layoutDrawer = Utils.findRequiredViewAsType(source, R.id.layout_drawer, "field 'layoutDrawer'", RelativeLayout.class);

    // The titles are read once, in the locale of that context at bind time; nothing in this class
    // refreshes them afterwards.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.DASHBOARD = res.getString(R.string.DASHBOARD);
    target.LIVE_TRACKING = res.getString(R.string.LIVE_TRACKING);
    target.VEHICLE_STATUS = res.getString(R.string.VEHICLE_STATUS);
    target.TRAVEL_SUMMARY = res.getString(R.string.TRAVEL_SUMMARY);
    target.STOPPAGE_SUMMARY = res.getString(R.string.STOPPAGE_SUMMARY);
    target.DAILY_TRAVEL_DETAIL = res.getString(R.string.DAILY_TRAVEL_DETAIL);
    target.SETTINGS = res.getString(R.string.SETTINGS);
    target.DEVICE_SETTINGS = res.getString(R.string.DEVICE_SETTINGS);
    target.DISTANCE_SUMMARY = res.getString(R.string.DISTANCE_SUMMARY);
    target.ALERT = res.getString(R.string.ALERT);
    target.SUPPORT = res.getString(R.string.SUPPORT);
    target.GPS_DEVICE = res.getString(R.string.GPS_DEVICE);
    // The resource names differ from the field names in three cases: LOG_OUT, REPORT_HOME and
    // NEAR_BY_VEHICLE read log_out, reports and near_by_vehicle.
    target.LOG_OUT = res.getString(R.string.log_out);
    target.SYSTEM_LOG = res.getString(R.string.SYSTEM_LOG);
    target.PRIVACY_POLICY = res.getString(R.string.PRIVACY_POLICY);
    target.WEAPON_TRACKING = res.getString(R.string.WEAPON_TRACKING);
    target.RF_ID_REPORT = res.getString(R.string.RF_ID_REPORT);
    target.FUEL_GRAPH = res.getString(R.string.FUEL_GRAPH);
    target.TEMPERATURE_REPORT = res.getString(R.string.TEMPERATURE_REPORT);
    target.DIGITAL_PORT_SUMMARY = res.getString(R.string.DIGITAL_PORT_SUMMARY);
    target.REPORT_HOME = res.getString(R.string.reports);
    target.NEAR_BY_VEHICLE = res.getString(R.string.near_by_vehicle);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call hits the check above.
    this.target = null;

    // Only the view fields are nulled; the title strings hold no views and stay set.
    target.containerMain = null;
    target.frameLeft = null;
    target.ivClose = null;
    target.ivMoveFrame = null;
    target.tvCollectData = null;
    target.tvVehicleNo = null;
    target.tvVehicleSpeed = null;
    target.layoutDrawer = null;
  }
}
