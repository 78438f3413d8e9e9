/*
 * Wires EditGpsDevice to its layout by looking up each view in source by id and storing it in the
 * matching target field. A lookup fails with the quoted field description when a view is missing
 * or has another type. Five clickable views send their clicks to target.onClick through debouncing
 * listeners, and those views are also kept in this object's own fields. unbind clears every target
 * field and detaches the listeners through the kept views. It can run only once.
 */
package com.taltator.flitrack.vts.main;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

/**
 * There is only a two-argument constructor, so the caller has to supply the root view to search.
 */
public class EditGpsDevice_ViewBinding implements Unbinder {
  /**
   * unbind sets this field to null, which is how a second unbind is detected.
   */
  private EditGpsDevice target;

  /**
   * These views are held apart from the target's fields so that unbind can still detach their
   * listeners after the target fields are nulled.
   */
  private View viewBtnSave;

  private View viewBtnCancel;

  private View viewBtnPortAllocation;

  private View viewImgBlur;

  private View viewImgSelectPort;

  public EditGpsDevice_ViewBinding(final EditGpsDevice target, View source) {
    this.target = target;

    View view;
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvDeviceModel = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tvDeviceModel'", TextView.class);
    target.tvVehicleNumber = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_number, "field 'tvVehicleNumber'", TextView.class);
    target.tvCreatedDate = Utils.findRequiredViewAsType(source, R.id.tv_created_date, "field 'tvCreatedDate'", TextView.class);
    target.tvExpireDate = Utils.findRequiredViewAsType(source, R.id.tv_expire_date, "field 'tvExpireDate'", TextView.class);
    // The view under ed_device_name must be a PasswordEditText, unlike the IMEI and SIM fields, or
    // the cast fails.
    target.edDeviceName = Utils.findRequiredViewAsType(source, R.id.ed_device_name, "field 'edDeviceName'", PasswordEditText.class);
    target.edImei = Utils.findRequiredViewAsType(source, R.id.ed_imei, "field 'edImei'", AppCompatEditText.class);
    target.edSimNumber = Utils.findRequiredViewAsType(source, R.id.ed_sim_number, "field 'edSimNumber'", AppCompatEditText.class);
    target.rvPortAllocation = Utils.findRequiredViewAsType(source, R.id.rv_port_allocation, "field 'rvPortAllocation'", RecyclerView.class);
    // The view is looked up once, then cast for the field and reused for the listener. The
    // description names both uses so that an error message points at each of them.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    // The debouncing listener ignores a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five clickable views share target.onClick, which has to tell them apart by the view
        // passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_port_allocation, "field 'btnPort' and method 'onClick'");
    target.btnPort = Utils.castView(view, R.id.btn_port_allocation, "field 'btnPort'", Button.class);
    viewBtnPortAllocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tbPortAllocation = Utils.findRequiredViewAsType(source, R.id.tb_port_allocation, "field 'tbPortAllocation'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.img_blur, "field 'imgBlur' and method 'onClick'");
    target.imgBlur = Utils.castView(view, R.id.img_blur, "field 'imgBlur'", ImageView.class);
    viewImgBlur = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_select_port, "field 'imgSelectPort' and method 'onClick'");
    target.imgSelectPort = Utils.castView(view, R.id.img_select_port, "field 'imgSelectPort'", ImageView.class);
    viewImgSelectPort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.panelExpireDate = Utils.findRequiredViewAsType(source, R.id.panel_expire_date, "field 'panelExpireDate'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    EditGpsDevice target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a failure partway through still marks these bindings as
    // released.
    this.target = null;

    target.tvLocation = null;
    target.tvDeviceModel = null;
    target.tvVehicleNumber = null;
    target.tvCreatedDate = null;
    target.tvExpireDate = null;
    target.edDeviceName = null;
    target.edImei = null;
    target.edSimNumber = null;
    target.rvPortAllocation = null;
    target.btnSave = null;
    target.btnCancel = null;
    target.btnPort = null;
    target.toolbar = null;
    target.tbPortAllocation = null;
    target.imgBlur = null;
    target.imgSelectPort = null;
    target.panelExpireDate = null;

    // The listeners are removed through the saved views, because the target's fields are already
    // null; this drops the views' references back to the activity.
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnPortAllocation.setOnClickListener(null);
    viewBtnPortAllocation = null;
    viewImgBlur.setOnClickListener(null);
    viewImgBlur = null;
    viewImgSelectPort.setOnClickListener(null);
    viewImgSelectPort = null;
  }
}
