/*
 * Generated ButterKnife binding that finds the unbind-phone button, stores it in the fragment and
 * routes its clicks to onBindPnJump; unbind reverses this.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.touchv.adJBvf.R;

public class RegisterOneFragment_ViewBinding implements Unbinder {
  private RegisterOneFragment target;

  private View unbindPhoneView;

  /**
   * Throws if the view is missing or is not a TextView.
   */
  public RegisterOneFragment_ViewBinding(final RegisterOneFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_unbind_phone, "field 'btnUnBindPhone' and method 'onBindPnJump'");
    target.btnUnBindPhone = Utils.castView(view, R.id.btn_unbind_phone, "field 'btnUnBindPhone'", TextView.class);
    unbindPhoneView = view;
    // The debouncing listener filters rapid clicks before onBindPnJump runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindPnJump();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterOneFragment target = this.target;
    // Clearing target makes a second unbind fail instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnUnBindPhone = null;

    unbindPhoneView.setOnClickListener(null);
    unbindPhoneView = null;
  }
}
