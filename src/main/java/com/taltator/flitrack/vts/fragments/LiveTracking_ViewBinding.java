/*
 * The constructor finds each view of LiveTracking's map screen in source by id, casts it and
 * assigns it to the matching field on target. For the six tappable views it keeps the view in its
 * own field and installs a debounced click listener that calls the target's handler. The
 * constructor must run before LiveTracking reads any bound field. unbind then runs once: it nulls
 * target's fields, detaches the six listeners and drops every reference this object holds. Between
 * these two calls, target and the six view fields are the state shared by the constructor and
 * unbind.
 */
package com.taltator.flitrack.vts.fragments;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.taltator.aryagps.vts.R;

/**
 * Binds LiveTracking's map screen views and sends the taps on the settings icon, the location
 * row, the driver numbers, the parking row and the driver panel's close icon to their methods.
 */
public class LiveTracking_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind. A null value marks the bindings as already cleared.
   */
  private LiveTracking target;

  /**
   * These six views are kept here so unbind can detach their listeners. panelLocation,
   * panelParking and imgCloseDriverData have no field on target, so this is the only reference to
   * them.
   */
  private View imgSettingView;
  private View panelLocationView;
  private View tvDriverNo1View;
  private View tvDriverNo2View;
  private View panelParkingView;
  private View imgCloseDriverDataView;

  public LiveTracking_ViewBinding(final LiveTracking target, View source) {
    this.target = target;

    // A scratch variable reused for each view that needs both a field on target and a listener, or
    // only a listener.
    View view;
    // If the id is missing from source or the view is of another class, the lookup throws. The
    // quoted description names the field in that error.
    target.btnBranch = Utils.findRequiredViewAsType(source, R.id.btnBranch, "field 'btnBranch'", Button.class);
    target.driverDataPanel = Utils.findRequiredViewAsType(source, R.id.driverDataPanel, "field 'driverDataPanel'", ViewGroup.class);
    target.imgDriver = Utils.findRequiredViewAsType(source, R.id.imgDriver, "field 'imgDriver'", ImageView.class);
    // Lookup and cast are split into two steps so the same view can be stored in the field and
    // also given the listener below.
    view = Utils.findRequiredView(source, R.id.imgSetting, "field 'imgSetting' and method 'onSettingClick'");
    target.imgSetting = Utils.castView(view, R.id.imgSetting, "field 'imgSetting'", ImageView.class);
    imgSettingView = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, so a quick double tap calls onSettingClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingClick(v);
      }
    });
    target.ivAddTrip = Utils.findRequiredViewAsType(source, R.id.ivAddTrip, "field 'ivAddTrip'", ImageView.class);
    target.lvBranch = Utils.findRequiredViewAsType(source, R.id.lvBranch, "field 'lvBranch'", ListView.class);
    target.mapScaleView = Utils.findRequiredViewAsType(source, R.id.mapScaleView, "field 'mapScaleView'", MapScaleView.class);
    target.nsvTooltip = Utils.findRequiredViewAsType(source, R.id.nsvTooltip, "field 'nsvTooltip'", NestedScrollView.class);
    target.panelAlert = Utils.findRequiredViewAsType(source, R.id.panelAlert, "field 'panelAlert'", RelativeLayout.class);
    target.panelMainMap = Utils.findRequiredViewAsType(source, R.id.panelMainMap, "field 'panelMainMap'", ViewGroup.class);
    target.panelPlayBack = Utils.findRequiredViewAsType(source, R.id.panelPlayBack, "field 'panelPlayBack'", RelativeLayout.class);
    target.toolTipDataPanel = Utils.findRequiredViewAsType(source, R.id.toolTipDataPanel, "field 'toolTipDataPanel'", ViewGroup.class);
    target.tvBatteryPercentPersonal = Utils.findRequiredViewAsType(source, R.id.tvBatteryPercentPersonal, "field 'tvBatteryPercentPersonal'", TextView.class);
    target.tvCollectData = Utils.findRequiredViewAsType(source, R.id.tvCollectData, "field 'tvCollectData'", TextView.class);
    target.tvDeviceTypePersonal = Utils.findRequiredViewAsType(source, R.id.tvDeviceTypePersonal, "field 'tvDeviceTypePersonal'", TextView.class);
    target.tvDriverName = Utils.findRequiredViewAsType(source, R.id.tvDriverName, "field 'tvDriverName'", TextView.class);
    // Both driver numbers go to onClickMobile with the tapped view, which is the only way the
    // handler can tell tvDriverNo1 from tvDriverNo2.
    view = Utils.findRequiredView(source, R.id.tvDriverNo1, "field 'tvDriverNo1' and method 'onClickMobile'");
    target.tvDriverNo1 = Utils.castView(view, R.id.tvDriverNo1, "field 'tvDriverNo1'", TextView.class);
    tvDriverNo1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMobile(v);
      }
    });
    // This is the same handler as for tvDriverNo1; only the view passed in differs.
    view = Utils.findRequiredView(source, R.id.tvDriverNo2, "field 'tvDriverNo2' and method 'onClickMobile'");
    target.tvDriverNo2 = Utils.castView(view, R.id.tvDriverNo2, "field 'tvDriverNo2'", TextView.class);
    tvDriverNo2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMobile(v);
      }
    });
    target.tvVehicleLicenceExpire = Utils.findRequiredViewAsType(source, R.id.tvVehicleLicenceExpire, "field 'tvVehicleLicenceExpire'", TextView.class);
    target.viewPersonalTooltip = Utils.findRequiredViewAsType(source, R.id.viewPersonalTooltip, "field 'viewPersonalTooltip'", ViewGroup.class);
    target.viewVtsTooltip = Utils.findRequiredViewAsType(source, R.id.viewVtsTooltip, "field 'viewVtsTooltip'", ViewGroup.class);
    // This view is bound only for its click. Its description names just the method, and
    // onClickPanelLocation takes no view argument.
    view = Utils.findRequiredView(source, R.id.panelLocation, "method 'onClickPanelLocation'");
    panelLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPanelLocation();
      }
    });
    // This view is bound for its click only; onClickStoppage receives the tapped view.
    view = Utils.findRequiredView(source, R.id.panelParking, "method 'onClickStoppage'");
    panelParkingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStoppage(v);
      }
    });
    // This view is bound for its click only, and has no field on target.
    view = Utils.findRequiredView(source, R.id.imgCloseDriverData, "method 'onCLicCloseDriverTooltip'");
    imgCloseDriverDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLicCloseDriverTooltip(v);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once. A second call throws because target is already null.
    LiveTracking target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After this point, every view field on LiveTracking is null, so code that reads them must run
    // only while bound.
    target.btnBranch = null;
    target.driverDataPanel = null;
    target.imgDriver = null;
    target.imgSetting = null;
    target.ivAddTrip = null;
    target.lvBranch = null;
    target.mapScaleView = null;
    target.nsvTooltip = null;
    target.panelAlert = null;
    target.panelMainMap = null;
    target.panelPlayBack = null;
    target.toolTipDataPanel = null;
    target.tvBatteryPercentPersonal = null;
    target.tvCollectData = null;
    target.tvDeviceTypePersonal = null;
    target.tvDriverName = null;
    target.tvDriverNo1 = null;
    target.tvDriverNo2 = null;
    target.tvVehicleLicenceExpire = null;
    target.viewPersonalTooltip = null;
    target.viewVtsTooltip = null;

    // Each anonymous listener captured target, so detaching them stops taps from reaching a
    // fragment that has been unbound. Nulling the fields then releases the views themselves.
    imgSettingView.setOnClickListener(null);
    imgSettingView = null;
    panelLocationView.setOnClickListener(null);
    panelLocationView = null;
    tvDriverNo1View.setOnClickListener(null);
    tvDriverNo1View = null;
    tvDriverNo2View.setOnClickListener(null);
    tvDriverNo2View = null;
    panelParkingView.setOnClickListener(null);
    panelParkingView = null;
    imgCloseDriverDataView.setOnClickListener(null);
    imgCloseDriverDataView = null;
  }
}
