/*
 * Shows a login screen for account-and-password, guest, forgotten-password, register and
 * third-party sign-in, and reports every choice and outcome through a LoginCallback. The callback
 * must be set with setCallback before onCreateView, because bind-phone mode calls it there.
 * Account login runs AccountApi.login on the application executor and passes the response to
 * LoginResultHandler. Later results arrive as broadcasts caught by LoginReceiver, and QQ SDK
 * outcomes arrive as EventBus events. Buttons are made unclickable when a request starts and
 * clickable again on failure and kick paths. The receiver lives from onCreate to onDestroy; the
 * EventBus subscription and view bindings live from onCreateView to onDestroyView.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.PortalActivity;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.event.qq.QQLoginCancelEvent;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.event.qq.QQLoginErrorEvent;
import com.bravano.vvportal.helpers.ConfigChecker;
import com.bravano.vvportal.helpers.LoginResultHandler;
import com.bravano.vvportal.helpers.ThirdPartyLogin;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.net.AccountApi;
import com.bravano.vvportal.net.RequestCallback;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.PasswordEncoder;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForceLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * ButterKnife.bind fills these view fields in onCreateView, and unbinder.unbind sets them back
     * to null in onDestroyView, so they are usable only between those two calls.
     */
    @BindView(R.id.iv_force_logo)
    public NetworkImageView ivLogo;
    @BindView(R.id.et_force_account)
    public EditText etAccount;
    @BindView(R.id.et_force_pwd)
    public EditText etPwd;

    @BindView(R.id.btn_force_login)
    public Button btnLogin;
    @BindView(R.id.btn_force_guest_login)
    public Button btnGuestLogin;
    @BindView(R.id.btn_force_forget_pwd)
    public Button btnForgetPwd;
    @BindView(R.id.btn_force_register)
    public Button btnRegister;

    /**
     * The whole group is hidden when LoginResultHandler.isAccountLoginOnly is true, whatever the
     * third-party flags say.
     */
    @BindView(R.id.rl_force_login_btn_group)
    public View thirdBtnGroup;
    @BindView(R.id.rl_force_qq_login)
    public View btnQQ;
    @BindView(R.id.rl_force_weixin_login)
    public View btnWeiXin;
    @BindView(R.id.split_line)
    public View splitView;

    //////////////////////////////////////////////////////

    private boolean qqEnabled;
    /**
     * qqEnabled and weChatEnabled are reread on each onCreateView. They decide which third-party
     * buttons show, and the click handlers check them again before doing anything.
     */
    private boolean weChatEnabled;

    /**
     * Holds the binding from onCreateView; unbinding it a second time throws, so it must be
     * unbound exactly once per onCreateView.
     */
    private Unbinder unbinder;
    private LoginCallback callback;
    private PortalActivity activity;

    private String requestTag;
    private LoginReceiver loginReceiver;

    /**
     * Created only when weChatEnabled is true; onWeChatLoginClick checks that flag before touching
     * it.
     */
    private IWXAPI wxApi;

    /**
     * When true, the login form is never set up: the view stays invisible, and the callback goes
     * straight to onBindPhone.
     */
    private boolean bindPhone;

    /**
     * The flag travels in the arguments Bundle, so it is still there if the fragment is recreated;
     * onCreate reads it back and defaults to false.
     */
    public static ForceLoginFragment newInstance(boolean bindPhone) {
        ForceLoginFragment fragment = new ForceLoginFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BIND_PHONE", bindPhone);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * One instance is attached to each field. Whichever field changes, it rereads both and marks
     * btnLogin selected only when neither is empty, so account "a" with an empty password leaves
     * it unselected. Selection is visual only, because onLoginClick validates again.
     */
    class ForceLoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String etAccountText = etAccount.getText().toString();
            String etPwdText = etPwd.getText().toString();

            if (!TextUtils.isEmpty(etAccountText) && !TextUtils.isEmpty(etPwdText)) {
                btnLogin.setSelected(true);
            } else {
                btnLogin.setSelected(false);
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives the view. The branches
     * call enableButtons, which leaves the buttons alone once onDestroyView has cleared them.
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "login_worker_success": {
                        // If the extra is missing, the status becomes -1. That value matches
                        // neither 1 nor 1216, so it reaches showWorkerError, which shows the
                        // sts_12009 message.
                        int status = intent.getIntExtra("KEY_WORKER_DATA", -1);
                        String account = intent.getStringExtra("KEY_LOGIN_ACCOUNT");
                        String password = intent.getStringExtra("KEY_LOGIN_PWD");

                        // Status 1 goes to onLoginSuccess and leaves the buttons unclickable.
                        // Status 1216 hands the broadcast's account and password to
                        // onAccountLoginKick. Any other status shows an alert, and both of those
                        // paths make the buttons clickable again.
                        if (status == 1) {
                            callback.onLoginSuccess();
                        } else if (status == 1216) {
                            callback.onAccountLoginKick(account, password);
                            enableButtons();
                        } else {
                            showWorkerError(status);
                            enableButtons();
                        }
                        break;
                    }
                    case "login_worker_fail":
                        showWorkerError(-1);
                        enableButtons();
                        break;
                    case "third_login_success":
                        handleThirdLoginResult(intent);
                        break;
                    // Unlike the other third-party branches, this one does not call enableButtons.
                    case "third_login_bind_pn":
                        callback.onBindPhone();
                        callback.hideProgress();
                        break;
                    case "third_login_kick_member":
                        KickMemberInfo info = (KickMemberInfo) intent.getSerializableExtra("KEY_WORKER_DATA");
                        callback.onKickMember(info);
                        enableButtons();
                        callback.hideProgress();
                        break;
                    case "third_login_fail":
                        callback.onThirdLoginFail(true);
                        enableButtons();
                        callback.hideProgress();
                        break;
                    case "third_login_set_btn_true":
                        enableButtons();
                        callback.hideProgress();
                        break;
                }
            }
        }
    }

    /**
     * Every handler in this class, plus onCreateView in bind-phone mode, calls through this field.
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast throws ClassCastException if the host is not a PortalActivity; onDetach sets
        // the field back to null.
        activity = (PortalActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag is unique per instance: the simple class name followed by the current
        // millisecond count. onDestroy cancels only the requests tagged with it.
        requestTag = getClass().getSimpleName() + System.currentTimeMillis();

        Bundle args = getArguments();

        if (args != null) {
            bindPhone = args.getBoolean("KEY_BIND_PHONE", false);
        }

        // Registered here rather than with the view, so broadcasts that arrive while the view is
        // destroyed still reach the callback.
        registerLoginReceiver();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_force_login, container, false);
        unbinder = ButterKnife.bind(this, view);

        // These are set before setupLoginView, because updateThirdPartyButtons and the init calls
        // below read them.
        qqEnabled = ConfigChecker.isSinaConfigured();
        weChatEnabled = ConfigChecker.isBothConfigured();

        if (bindPhone) {
            view.setVisibility(View.INVISIBLE);
            callback.onBindPhone();
        } else {
            view.setVisibility(View.VISIBLE);

            setupLoginView();
            bindClickListeners();

            // 初始化QQ相关
            if (qqEnabled) initQQSdk();

            if (weChatEnabled) initWeChat();
        }

        // Returning true consumes every touch that no child view takes, and reports it as a tap on
        // blank space.
        view.setOnTouchListener((v, event) -> {

            callback.onBlankClick();

            return true;
        });

        // Paired with the unregister in onDestroyView. EventBus rejects a second register of the
        // same subscriber, so each onCreateView needs a matching onDestroyView.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregister(loginReceiver);

        VVPApplication.instance.cancelRequests(requestTag);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before unbind stops any main-thread event handler from running against
        // views that unbind has just nulled.
        EventBus.getDefault().unregister(this);

        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginComplete(QQLoginCompleteEvent event) {
        // The buttons stay unclickable here; they come back only through a later LoginReceiver
        // branch or the cancel and error handlers below.
        ThirdPartyLogin.loginQq(activity.tencent, event);
    }

    /**
     * Cancel and error are handled the same way: buttons are re-enabled, the failure is reported
     * with isRestore true, and progress is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(QQLoginCancelEvent event) {
        enableButtons();
        callback.onThirdLoginFail(true);
        callback.hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginError(QQLoginErrorEvent event) {
        enableButtons();
        callback.onThirdLoginFail(true);
        callback.hideProgress();
    }

    @Override
    public void onClick(View v) {
        // Only views given this listener in bindClickListeners can reach here; btnQQ and btnWeiXin
        // carry the rl_ layout ids.
        switch (v.getId()) {
            case R.id.btn_force_login:
                onLoginClick();
                break;
            case R.id.btn_force_guest_login:
                callback.onGuestLogin();
                break;
            case R.id.rl_force_qq_login:
                onQQLoginClick();
                break;
            case R.id.rl_force_weixin_login:
                onWeChatLoginClick();
                break;
            case R.id.btn_force_forget_pwd:
                callback.onForgetPwd();
                break;
            case R.id.btn_force_register:
                callback.onRegister();
                break;
        }
    }

    private void initQQSdk() {
        // Must run before onQQLoginClick, which uses activity.tencent and
        // activity.qqLoginListener.
        activity.initTencent();
    }

    private void setupLoginView() {

        // 登录不允许操作时去掉游客按钮
        if (LoginResultHandler.isAccountLoginOnly()) {
            btnGuestLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            thirdBtnGroup.setVisibility(View.GONE);
        } else if (LoginResultHandler.isGuestLoginDisabled()) {
            btnGuestLogin.setVisibility(View.GONE);
            updateThirdPartyButtons();
        } else {
            updateThirdPartyButtons();
        }

        // 设置登录框LOGO图片
        String url = VVPApplication.instance.hostInfo.baseUrl + "/" + VVPApplication.instance.appInfo.logoName;
        ImageHelper.loadImage(ivLogo, url);
    }

    private void updateThirdPartyButtons() {
        // When only one option is enabled, its button drops the rule that places it beside the
        // other and is centered in the parent instead. The split line shows only when both are
        // enabled. With neither enabled, both buttons are hidden, but thirdBtnGroup itself stays
        // visible.
        if (qqEnabled && weChatEnabled) {
            btnQQ.setVisibility(View.VISIBLE);
            btnWeiXin.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
        } else {
            splitView.setVisibility(View.GONE);
            if (qqEnabled) {
                btnQQ.setVisibility(View.VISIBLE);
                btnWeiXin.setVisibility(View.GONE);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnQQ.getLayoutParams();
                rlp.removeRule(RelativeLayout.START_OF);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (weChatEnabled) {
                btnQQ.setVisibility(View.GONE);
                btnWeiXin.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnWeiXin.getLayoutParams();
                rlp.removeRule(RelativeLayout.END_OF);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                btnQQ.setVisibility(View.GONE);
                btnWeiXin.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        // Called only when bindPhone is false, so in bind-phone mode none of these controls
        // responds to clicks.
        btnLogin.setOnClickListener(this);
        btnGuestLogin.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeiXin.setOnClickListener(this);

        etAccount.addTextChangedListener(new ForceLoginTextWatcher());
        etPwd.addTextChangedListener(new ForceLoginTextWatcher());
    }

    private void enableButtons(){
        if (getView() == null) {
            return;
        }
        btnLogin.setClickable(true);
        btnGuestLogin.setClickable(true);
        btnForgetPwd.setClickable(true);
        btnRegister.setClickable(true);
        btnQQ.setClickable(true);
        btnWeiXin.setClickable(true);
    }

    /**
     * Makes all six controls unclickable while a request is running, so a second tap cannot start
     * another login. There is no getView check here, so callers need a live view.
     */
    private void disableButtons(){
        btnLogin.setClickable(false);
        btnGuestLogin.setClickable(false);
        btnForgetPwd.setClickable(false);
        btnRegister.setClickable(false);
        btnQQ.setClickable(false);
        btnWeiXin.setClickable(false);
    }

    private void onLoginClick() {
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();

        // An empty account and an empty password both show the same sts_12025 alert. The password
        // is passed through PasswordEncoder before it goes to loginWithAccount.
        if (TextUtils.isEmpty(account)) {
            showAccountError();
        } else if (TextUtils.isEmpty(pwd)) {
            showAccountError();
        } else {
            loginWithAccount(account, PasswordEncoder.encode(pwd));
        }
    }

    private void onQQLoginClick() {
        if (qqEnabled) {
            // The network check comes before disableButtons, so an offline tap leaves the form
            // usable.
            if (AccountApi.isNetworkAvailable()) {
                disableButtons();

                callback.showProgress();

                activity.tencent.login(activity, "all", activity.qqLoginListener);
            } else {
                activity.showNetworkError();
            }
        }
    }

    private void onWeChatLoginClick() {
        if (weChatEnabled) {
            if (AccountApi.isNetworkAvailable()) {
                // When isWXAppInstalled is false, only a toast is shown, and the buttons stay
                // clickable.
                if (!wxApi.isWXAppInstalled()) {
                    activity.showToast(R.string.sts_13053);
                } else {
                    disableButtons();

                    callback.showProgress();

                    ThirdPartyLogin.sendWechatAuthRequest(wxApi);
                }
            } else {
                activity.showNetworkError();
            }
        }
    }

    // alert account error
    private void showAccountError() {
        showAlert(getString(R.string.sts_12025));
    }

    // handle third-party login result
    private void handleThirdLoginResult(Intent intent) {
        // Without KEY_IS_THIRD_KICK_MEMBER, the status is ignored and the login counts as a
        // success. With it, status 1 succeeds and 1216 fails with isRestore true. Status 1110
        // shows a toast and fails with true. Any other value, including the -1 default, fails with
        // false.
        int status = intent.getIntExtra("KEY_WORKER_DATA", -1);
        boolean isThirdKickMember = intent.getBooleanExtra("KEY_IS_THIRD_KICK_MEMBER", false);

        if (!isThirdKickMember) {
            callback.onLoginSuccess();
        } else {
            if (status == 1) {
                callback.onLoginSuccess();
            } else if (status == 1216) {
                callback.onThirdLoginFail(true);
                enableButtons();
                callback.hideProgress();
            } else {
                boolean isRestore = true;
                // 1110 has its own message, so no default one
                if (status == 1110) {
                    activity.showToast(R.string.sts_12025);
                } else {
                    isRestore = false;
                }

                callback.onThirdLoginFail(isRestore);
                enableButtons();
                callback.hideProgress();
            }
        }
    }

    private void showWorkerError(int status) {
        if (status == 1110) {
            // 账号密码错误
            showAlert(getString(R.string.sts_12025));
        } else {
            // 未知错误
            showAlert(getString(R.string.sts_12009));
        }
    }

    private void showAlert(String msg) {
        activity.showAlertDialog("ALERT_FORCE_LOGIN_PAGE", msg);
    }

    /**
     * pwd arrives already encoded. Buttons are re-enabled here only on the error paths; after a
     * response they stay unclickable until a LoginReceiver branch calls enableButtons.
     */
    public void loginWithAccount(final String account, final String pwd) {
        if (AccountApi.isNetworkAvailable()) {
            // button not clickable
            disableButtons();

            VVPApplication.instance.executor.execute(() -> {
                try {
                    AccountApi.login(requestTag, account, pwd, new RequestCallback() {
                        @Override
                        public void onResponse(String body, Map<String, String> sentParams) {
                            // The callback receives the parameters that were actually sent,
                            // together with this call's account and encoded pwd.
                            LoginResultHandler.handleLoginResult(sentParams, body, account, pwd);
                        }

                        @Override
                        public void onError(Throwable error) {
                            activity.showNetworkError();
                            enableButtons();
                        }
                    });
                } catch (Exception e) {
                    // If AccountApi.login itself throws, the exception is logged, and
                    // enableButtons is posted to the UI thread, because this code runs on the
                    // executor.
                    AppLogger.log(e);
                    activity.showNetworkError();
                    activity.runOnUiThread(() -> enableButtons());

                }
            });
        } else {
            // When offline, only the network error is shown, and the buttons are left as they
            // were.
            activity.showNetworkError();
        }
    }

    private void initWeChat() {
        wxApi = WXAPIFactory.createWXAPI(VVPApplication.instance, "-1", true);
        wxApi.registerApp("-1");
    }

    private void registerLoginReceiver() {
        // The seven actions registered here are exactly the seven cases LoginReceiver switches on,
        // so an action added to one must be added to the other.
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_worker_success");
        intentFilter.addAction("login_worker_fail");
        intentFilter.addAction("third_login_set_btn_true");
        intentFilter.addAction("third_login_fail");
        intentFilter.addAction("third_login_kick_member");
        intentFilter.addAction("third_login_bind_pn");
        intentFilter.addAction("third_login_success");
        BroadcastHelper.register(loginReceiver, intentFilter);
    }

    /**
     * Every user action and login result leaves this fragment through these methods, and the host
     * decides what to show next.
     */
    public interface LoginCallback {
        // 登录成功
        void onLoginSuccess();

        // 用户被踢出
        void onKickMember(KickMemberInfo info);

        /**
         * Called from the login_worker_success branch when the status is 1216, with the account
         * and password taken from that broadcast.
         */
        void onAccountLoginKick(String account, String password);

        /**
         * isRestore is false for third-party failures other than 1110.
         */
        void onThirdLoginFail(boolean isRestore);

        // 隐藏进度条
        void hideProgress();

        // 使用游客模式登录
        void onGuestLogin();

        // 打开找回密码界面
        void onForgetPwd();

        // 打开注册界面
        void onRegister();

        // 绑定手机
        void onBindPhone();

        // 显示进度条
        void showProgress();

        // 点击空白处
        void onBlankClick();
    }
}
