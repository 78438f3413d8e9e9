/*
 * Either constructor stores LoginActivity views in the target's fields and attaches debouncing
 * listeners. The one-argument form searches the activity's whole window. The login button gets a
 * click listener but no field, so this object keeps it only to detach the listener later. unbind
 * clears the four fields and both listeners, and a second call throws.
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
 * Binds the login card, its container, the server label and the change-server link, and routes
 * the login button and the link to their methods.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewBtnLogin;

  private View viewTvChangeServer;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searching from the decor view only finds the views once the activity's content has been set.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.cardView = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cardView'", ViewGroup.class);
    target.relativeLogin = Utils.findRequiredViewAsType(source, R.id.relativeLogin, "field 'relativeLogin'", RelativeLayout.class);
    target.tvConnectedTo = Utils.findRequiredViewAsType(source, R.id.tvConnectedTo, "field 'tvConnectedTo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_change_server, "field 'tvChangeServer' and method 'onClickChangeServer'");
    target.tvChangeServer = Utils.castView(view, R.id.tv_change_server, "field 'tvChangeServer'", TextView.class);
    viewTvChangeServer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangeServer();
      }
    });
    // This description mentions only the method, because no target field holds this button;
    // viewBtnLogin is its sole reference here.
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'btnLogin'");
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Releasing twice is reported as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.relativeLogin = null;
    target.tvConnectedTo = null;
    target.tvChangeServer = null;

    // Both listeners are detached through the views saved here, since the login button has no
    // target field.
    viewTvChangeServer.setOnClickListener(null);
    viewTvChangeServer = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
  }
}
