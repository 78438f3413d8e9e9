/*
 * Binds AdvancePlayBack's playback screen: tooltip panels, text fields for time, distance, speed
 * and totals, the speed and map-type spinners, the play checkbox and the stop image. The
 * constructor finds each required view in source, casts it to the field's type and stores it on
 * target. Four views also get a debounced click listener. The from-date, to-date and route views
 * all call onClickPlayBackPanel with the tapped view, and the setting icon calls onSettingClick.
 * unbind, run once after the constructor, nulls every field on target and detaches those four
 * listeners.
 */
package com.taltator.flitrack.vts.main;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

public class AdvancePlayBack_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Null marks cleared bindings.
   */
  private AdvancePlayBack target;

  /**
   * The four views with click listeners are kept so unbind can remove those listeners.
   */
  private View viewImgFromDate;

  private View viewImgToDate;

  private View viewImgRoute;

  private View viewImgSetting;

  public AdvancePlayBack_ViewBinding(final AdvancePlayBack target, View source) {
    this.target = target;

    View view;
    target.panelTooltip = Utils.findRequiredViewAsType(source, R.id.panel_tooltip, "field 'panelTooltip'", ViewGroup.class);
    target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'tvAlert'", TextView.class);
    target.tvParking = Utils.findRequiredViewAsType(source, R.id.tv_parking, "field 'tvParking'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'tvDateTime'", TextView.class);
    target.tvKm = Utils.findRequiredViewAsType(source, R.id.tv_km, "field 'tvKm'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.tvFromDate = Utils.findRequiredViewAsType(source, R.id.tv_from_date, "field 'tvFromDate'", TextView.class);
    target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
    // sbSpeed, tgPlay, spMapType and imgStop are stored on target with no listener set here.
    target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sbSpeed'", Spinner.class);
    target.tgPlay = Utils.findRequiredViewAsType(source, R.id.tg_play, "field 'tgPlay'", AppCompatCheckBox.class);
    target.spMapType = Utils.findRequiredViewAsType(source, R.id.sp_map_type, "field 'spMapType'", Spinner.class);
    target.imgStop = Utils.findRequiredViewAsType(source, R.id.img_stop, "field 'imgStop'", ImageView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvArrTime = Utils.findRequiredViewAsType(source, R.id.tv_arr_time, "field 'tvArrTime'", TextView.class);
    target.tvDepTime = Utils.findRequiredViewAsType(source, R.id.tv_dep_time, "field 'tvDepTime'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvAvgSpeed = Utils.findRequiredViewAsType(source, R.id.tv_avg_speed, "field 'tvAvgSpeed'", TextView.class);
    target.tvTotalDistance = Utils.findRequiredViewAsType(source, R.id.tv_total_distance, "field 'tvTotalDistance'", TextView.class);
    target.tvTotalDuration = Utils.findRequiredViewAsType(source, R.id.tv_total_duration, "field 'tvTotalDuration'", TextView.class);
    // The cast is to ViewGroup, so the layout element with id img_from_date must be a ViewGroup,
    // or castView throws.
    view = Utils.findRequiredView(source, R.id.img_from_date, "field 'imgFromDate' and method 'onClickPlayBackPanel'");
    target.imgFromDate = Utils.castView(view, R.id.img_from_date, "field 'imgFromDate'", ViewGroup.class);
    viewImgFromDate = view;
    // The debounced listener drops a repeat click that comes before the first is handled. Passing
    // p0 lets onClickPlayBackPanel tell the from-date, to-date and route views apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayBackPanel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_to_date, "field 'imgToDate' and method 'onClickPlayBackPanel'");
    // Like img_from_date, this view must be a ViewGroup in the layout.
    target.imgToDate = Utils.castView(view, R.id.img_to_date, "field 'imgToDate'", ViewGroup.class);
    viewImgToDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayBackPanel(p0);
      }
    });
    target.panelTopToolTip = Utils.findRequiredViewAsType(source, R.id.panel_topToolTip, "field 'panelTopToolTip'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.img_route, "field 'imgRoute' and method 'onClickPlayBackPanel'");
    // Unlike the two date views, img_route is cast to ImageView.
    target.imgRoute = Utils.castView(view, R.id.img_route, "field 'imgRoute'", ImageView.class);
    viewImgRoute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayBackPanel(p0);
      }
    });
    target.nsvTooltip = Utils.findRequiredViewAsType(source, R.id.nsv_tooltip, "field 'nsvTooltip'", NestedScrollView.class);
    // The setting icon has its own handler, onSettingClick, rather than the shared panel handler.
    view = Utils.findRequiredView(source, R.id.img_setting, "field 'imgSetting' and method 'onSettingClick'");
    target.imgSetting = Utils.castView(view, R.id.img_setting, "field 'imgSetting'", ImageView.class);
    viewImgSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AdvancePlayBack target = this.target;
    // A second call finds target already null and throws before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, all bound fields of AdvancePlayBack are null, so views must not be read
    // through them once unbound.
    target.panelTooltip = null;
    target.tvAlert = null;
    target.tvParking = null;
    target.tvDateTime = null;
    target.tvKm = null;
    target.tvSpeed = null;
    target.tvFromDate = null;
    target.tvToDate = null;
    target.sbSpeed = null;
    target.tgPlay = null;
    target.spMapType = null;
    target.imgStop = null;
    target.tvLocation = null;
    target.tvArrTime = null;
    target.tvDepTime = null;
    target.tvDuration = null;
    target.tvDistance = null;
    target.tvAvgSpeed = null;
    target.tvTotalDistance = null;
    target.tvTotalDuration = null;
    target.imgFromDate = null;
    target.imgToDate = null;
    target.panelTopToolTip = null;
    target.imgRoute = null;
    target.nsvTooltip = null;
    target.imgSetting = null;

    // The anonymous listeners captured target. Clearing them stops a later tap from calling into
    // the unbound activity.
    viewImgFromDate.setOnClickListener(null);
    viewImgFromDate = null;
    viewImgToDate.setOnClickListener(null);
    viewImgToDate = null;
    viewImgRoute.setOnClickListener(null);
    viewImgRoute = null;
    viewImgSetting.setOnClickListener(null);
    viewImgSetting = null;
  }
}
