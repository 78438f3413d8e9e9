/*
 * Stores SettingActivity's separators, rows and version label in the target's fields, searching
 * the whole window when only the activity is given. The one clickable row, vgLanguage, calls
 * onClickLanguage through a debouncing listener, and its view is kept so that unbind can detach
 * that listener. unbind nulls the seven fields and can run only once.
 */
package com.taltator.flitrack.vts.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

/**
 * Binds the settings rows and separators by id, and routes the language row to onClickLanguage.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View viewVgLanguage;

  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The three separators are fetched as plain Views without a cast, so any view type under these
    // ids is accepted.
    target.lineMapSettings = Utils.findRequiredView(source, R.id.line_map_setting, "field 'lineMapSettings'");
    target.linePermission = Utils.findRequiredView(source, R.id.line_permission, "field 'linePermission'");
    target.lineStartUp = Utils.findRequiredView(source, R.id.line_start_up, "field 'lineStartUp'");
    target.panelPermission = Utils.findRequiredViewAsType(source, R.id.panelPermission, "field 'panelPermission'", RelativeLayout.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
    // The view under tvStartUp must be a RelativeLayout, or the cast fails here.
    target.tvStartUp = Utils.findRequiredViewAsType(source, R.id.tvStartUp, "field 'tvStartUp'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.vgLanguage, "field 'vgLanguage' and method 'onClickLanguage'");
    target.vgLanguage = Utils.castView(view, R.id.vgLanguage, "field 'vgLanguage'", ViewGroup.class);
    viewVgLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLanguage();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lineMapSettings = null;
    target.linePermission = null;
    target.lineStartUp = null;
    target.panelPermission = null;
    target.tvAppVersion = null;
    target.tvStartUp = null;
    target.vgLanguage = null;

    // The listener is removed through the saved view, because vgLanguage on the target has already
    // been nulled.
    viewVgLanguage.setOnClickListener(null);
    viewVgLanguage = null;
  }
}
