/*
 * Binds the add-device form of AddDeviceActivity. This covers the toolbar, the device-model
 * autocomplete, text fields, spinners, option panels, and the port-allocation toolbar and list.
 * The constructor finds each required view in source by id, casts it to the field's type and
 * assigns it to target. Seven views also get a listener that forwards to a target method. The
 * device model uses a touch listener and the licence checkbox uses a checked-change listener. The
 * expire date, cancel, port button, select-port image and blur image use debounced click
 * listeners, and the last three share onMyButtonClick. unbind must follow the constructor exactly
 * once: it nulls the fields on target and removes all seven listeners.
 */
package com.taltator.flitrack.vts.main;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.widgets.PasswordEditText;

public class AddDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. A null value means the bindings were already cleared, and a second unbind
   * throws.
   */
  private AddDeviceActivity target;

  /**
   * Each listener-bearing view is stored so unbind can remove its listener after the target's
   * fields are nulled.
   */
  private View viewActDeviceModel;

  private View viewChkVehicleLicence;

  private View viewEdExpireDate;

  private View viewBtnCancel;

  private View viewBtnPortAllocation;

  private View viewImgSelectPort;

  private View viewImgBlur;

  public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description names both the field and the handler. It appears in the error thrown if
    // act_device_model is absent from source.
    view = Utils.findRequiredView(source, R.id.act_device_model, "field 'actDeviceModel' and method 'onTouchDeviceModel'");
    target.actDeviceModel = Utils.castView(view, R.id.act_device_model, "field 'actDeviceModel'", AppCompatAutoCompleteTextView.class);
    viewActDeviceModel = view;
    // A plain touch listener, not debounced, calls onTouchDeviceModel on every MotionEvent: down,
    // move and up. Returning true consumes the event, so the view's own touch handling does not
    // run. Returning false lets it run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchDeviceModel();
      }
    });
    // The lookup casts to the declared class, so the layout element for ed_vehicle_number must be
    // a PasswordEditText or a subclass, or the lookup throws.
    target.edVehicleNumber = Utils.findRequiredViewAsType(source, R.id.ed_vehicle_number, "field 'edVehicleNumber'", PasswordEditText.class);
    target.edMobileNumber = Utils.findRequiredViewAsType(source, R.id.ed_mobile_number, "field 'edMobileNumber'", AppCompatEditText.class);
    target.edSimNumber = Utils.findRequiredViewAsType(source, R.id.ed_sim_number, "field 'edSimNumber'", AppCompatEditText.class);
    target.edImei = Utils.findRequiredViewAsType(source, R.id.ed_imei, "field 'edImei'", AppCompatEditText.class);
    target.spReseller = Utils.findRequiredViewAsType(source, R.id.sp_reseller, "field 'spReseller'", AppCompatSpinner.class);
    target.spBranch = Utils.findRequiredViewAsType(source, R.id.sp_branch, "field 'spBranch'", AppCompatSpinner.class);
    target.spUser = Utils.findRequiredViewAsType(source, R.id.sp_user, "field 'spUser'", AppCompatSpinner.class);
    target.spTheme = Utils.findRequiredViewAsType(source, R.id.sp_theme, "field 'spTheme'", AppCompatSpinner.class);
    target.spUserGroup = Utils.findRequiredViewAsType(source, R.id.sp_user_group, "field 'spUserGroup'", AppCompatSpinner.class);
    target.spVehicleModel = Utils.findRequiredViewAsType(source, R.id.sp_vehicle_model, "field 'spVehicleModel'", AppCompatSpinner.class);
    target.panelExpireDate = Utils.findRequiredViewAsType(source, R.id.panel_expire_date, "field 'panelExpireDate'", ViewGroup.class);
    // Besides its click, the checkbox reports state changes, so onChekedVehicleLicence receives
    // both the button and its new checked value.
    view = Utils.findRequiredView(source, R.id.chk_vehicle_licence, "field 'chVehicleLicence' and method 'onChekedVehicleLicence'");
    target.chVehicleLicence = Utils.castView(view, R.id.chk_vehicle_licence, "field 'chVehicleLicence'", AppCompatCheckBox.class);
    viewChkVehicleLicence = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onChekedVehicleLicence(p0, p1);
      }
    });
    // The expire date reacts to a debounced click rather than to touches, so one tap calls
    // onClickExpireDate once.
    view = Utils.findRequiredView(source, R.id.ed_expire_date, "field 'edExpireDate' and method 'onClickExpireDate'");
    target.edExpireDate = Utils.castView(view, R.id.ed_expire_date, "field 'edExpireDate'", PasswordEditText.class);
    viewEdExpireDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExpireDate(p0);
      }
    });
    target.panelAddUser = Utils.findRequiredViewAsType(source, R.id.panel_add_user, "field 'panelAddUser'", ViewGroup.class);
    // onClickCancel takes no argument, so the tapped view is not passed on.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    target.panelReseller = Utils.findRequiredViewAsType(source, R.id.panel_reseller, "field 'panelReseller'", ViewGroup.class);
    target.panelCompany = Utils.findRequiredViewAsType(source, R.id.panel_company, "field 'panelCompany'", ViewGroup.class);
    target.panelCompanyName = Utils.findRequiredViewAsType(source, R.id.panel_company_name, "field 'panelCompanyName'", ViewGroup.class);
    target.panelBranchName = Utils.findRequiredViewAsType(source, R.id.panel_branch_name, "field 'panelBranchName'", ViewGroup.class);
    target.edBranch = Utils.findRequiredViewAsType(source, R.id.ed_branch, "field 'edBranch'", PasswordEditText.class);
    target.edCompany = Utils.findRequiredViewAsType(source, R.id.ed_company, "field 'edCompany'", PasswordEditText.class);
    target.edLoginId = Utils.findRequiredViewAsType(source, R.id.ed_loginId, "field 'edLoginId'", PasswordEditText.class);
    target.edPassword = Utils.findRequiredViewAsType(source, R.id.ed_password, "field 'edPassword'", PasswordEditText.class);
    target.edReTypePassword = Utils.findRequiredViewAsType(source, R.id.ed_re_enterPassword, "field 'edReTypePassword'", PasswordEditText.class);
    target.spCompany = Utils.findRequiredViewAsType(source, R.id.sp_company, "field 'spCompany'", AppCompatSpinner.class);
    target.tbPortAllocation = Utils.findRequiredViewAsType(source, R.id.tb_port_allocation, "field 'tbPortAllocation'", Toolbar.class);
    target.rvPortAllocation = Utils.findRequiredViewAsType(source, R.id.rv_port_allocation, "field 'rvPortAllocation'", RecyclerView.class);
    // The port button, the select-port image and the blur image all call onMyButtonClick with the
    // tapped view. That method has to tell them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.btn_port_allocation, "field 'btnPort' and method 'onMyButtonClick'");
    target.btnPort = Utils.castView(view, R.id.btn_port_allocation, "field 'btnPort'", Button.class);
    viewBtnPortAllocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyButtonClick(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // This is the second of the three views sharing onMyButtonClick.
    view = Utils.findRequiredView(source, R.id.img_select_port, "field 'imgSelectPort' and method 'onMyButtonClick'");
    target.imgSelectPort = Utils.castView(view, R.id.img_select_port, "field 'imgSelectPort'", ImageView.class);
    viewImgSelectPort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyButtonClick(p0);
      }
    });
    // This is the third view sharing onMyButtonClick.
    view = Utils.findRequiredView(source, R.id.img_blur, "field 'imgBlur' and method 'onMyButtonClick'");
    target.imgBlur = Utils.castView(view, R.id.img_blur, "field 'imgBlur'", ImageView.class);
    viewImgBlur = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddDeviceActivity target = this.target;
    // Reading target into a local and nulling the field before any other step means a repeated
    // call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, every bound field of AddDeviceActivity is null. Code that touches them must
    // run only between binding and unbind.
    target.toolbar = null;
    target.actDeviceModel = null;
    target.edVehicleNumber = null;
    target.edMobileNumber = null;
    target.edSimNumber = null;
    target.edImei = null;
    target.spReseller = null;
    target.spBranch = null;
    target.spUser = null;
    target.spTheme = null;
    target.spUserGroup = null;
    target.spVehicleModel = null;
    target.panelExpireDate = null;
    target.chVehicleLicence = null;
    target.edExpireDate = null;
    target.panelAddUser = null;
    target.btnCancel = null;
    target.panelReseller = null;
    target.panelCompany = null;
    target.panelCompanyName = null;
    target.panelBranchName = null;
    target.edBranch = null;
    target.edCompany = null;
    target.edLoginId = null;
    target.edPassword = null;
    target.edReTypePassword = null;
    target.spCompany = null;
    target.tbPortAllocation = null;
    target.rvPortAllocation = null;
    target.btnPort = null;
    target.scrollView = null;
    target.imgSelectPort = null;
    target.imgBlur = null;

    // Each listener is removed with the setter it was added through: touch for the device model,
    // and checked-change through the same CompoundButton cast for the licence checkbox. The
    // remaining five were click listeners.
    viewActDeviceModel.setOnTouchListener(null);
    viewActDeviceModel = null;
    ((CompoundButton) viewChkVehicleLicence).setOnCheckedChangeListener(null);
    viewChkVehicleLicence = null;
    viewEdExpireDate.setOnClickListener(null);
    viewEdExpireDate = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnPortAllocation.setOnClickListener(null);
    viewBtnPortAllocation = null;
    viewImgSelectPort.setOnClickListener(null);
    viewImgSelectPort = null;
    viewImgBlur.setOnClickListener(null);
    viewImgBlur = null;
  }
}
