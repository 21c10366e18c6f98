/*
 * Connects ForceLoginFragment's eleven view fields to the views in an inflated layout and clears
 * them again. The constructor looks up each id under source and assigns the view to the matching
 * field on target. As the Unbinder, its unbind nulls the same fields.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;

public class ForceLoginFragment_ViewBinding implements Unbinder {
    private ForceLoginFragment target;

    public ForceLoginFragment_ViewBinding(ForceLoginFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, so the
        // layout must contain every id; the quoted field name is used in that error.
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_force_logo, "field 'ivLogo'", NetworkImageView.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_force_account, "field 'etAccount'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_force_pwd, "field 'etPwd'", EditText.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_force_login, "field 'btnLogin'", Button.class);
        target.btnGuestLogin = Utils.findRequiredViewAsType(source, R.id.btn_force_guest_login, "field 'btnGuestLogin'", Button.class);
        target.btnForgetPwd = Utils.findRequiredViewAsType(source, R.id.btn_force_forget_pwd, "field 'btnForgetPwd'", Button.class);
        target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btn_force_register, "field 'btnRegister'", Button.class);
        // These four fields are plain View, so they are found without a type check.
        target.btnQQ = Utils.findRequiredView(source, R.id.rl_force_qq_login, "field 'btnQQ'");
        target.btnWeiXin = Utils.findRequiredView(source, R.id.rl_force_weixin_login, "field 'btnWeiXin'");
        target.thirdBtnGroup = Utils.findRequiredView(source, R.id.rl_force_login_btn_group, "field 'thirdBtnGroup'");
        target.splitView = Utils.findRequiredView(source, R.id.split_line, "field 'splitView'");
    }

    @Override
    public void unbind() {
        ForceLoginFragment target = this.target;
        // target is nulled on the first call, so a second unbind throws IllegalStateException.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivLogo = null;
        target.etAccount = null;
        target.etPwd = null;
        target.btnLogin = null;
        target.btnGuestLogin = null;
        target.btnForgetPwd = null;
        target.btnRegister = null;
        target.btnQQ = null;
        target.btnWeiXin = null;
        target.thirdBtnGroup = null;
        target.splitView = null;
    }
}
