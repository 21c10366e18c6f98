/*
 * Runs one dialog step in which the user enters an account, asks for a verification code, and then
 * either verifies the code (types 1 and 2) or binds the account (type 3). Clicks are checked
 * locally first, then sent through AccountApi, and each response goes to RegisterWorker with a
 * flag: 40 for a code request, 41 for a verify, 45 for a bind. RegisterReceiver handles
 * "register_one_success" and "register_one_fail" broadcasts that carry those same flags, then
 * updates the view or calls RegisterListener. onCreate creates the receiver, handler, animator and
 * request tag, and onDestroy tears them down. The view fields exist only between onCreateView and
 * onDestroyView.
 */
package com.bravano.vvportal.fragment.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.PortalActivity;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.net.AccountApi;
import com.bravano.vvportal.net.RequestCallback;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.TextViewHelper;
import com.bravano.vvportal.helpers.RegisterWorker;
import com.bravano.vvportal.helpers.ThirdPartyLogin;

import java.util.Map;

/**
 * The fragment is its own click, animator and title-bar listener, so one instance handles button
 * clicks, countdown callbacks and back presses.
 */
public class RegisterOneFragment extends BaseFragment
        implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, PopupFragmentTitle.PTFListener {

    /**
     * Set in onAttachContext and cleared in onDetach; network callbacks use it for toasts and
     * error display.
     */
    private PortalActivity activity;
    /**
     * Must be set through setListener before onCreate, because a missing-arguments case already
     * calls it there; it is never null-checked.
     */
    private RegisterListener listener;
    
    private ValueAnimator countDownTimer;

    /**
     * Unique per instance (class name plus creation time); onDestroy cancels every request sent
     * with this tag.
     */
    private String requestTag;
    private String secondsSuffix;
    /**
     * Filled only when a verify response arrives, and later handed to onCodeVerified.
     */
    private String account;
    private Runnable hideAccountAlert, hideCodeAlert;
    private Handler handler;
    private boolean isForce;
    private boolean isBindPhone;
    /**
     * Last animator value shown, so the label changes once per whole value rather than on every
     * animation frame.
     */
    private int lastTick;
    private RegisterReceiver registerReceiver;
    /**
     * Comes from the arguments; it selects the title, the code-request mode and whether register
     * binds (3) or verifies (others).
     */
    private int type;

    private View btnDismiss;
    private TextView btnRegister, tvCodeRequest;
    /**
     * Assigned by the generated binding during onCreateView and set to null again in
     * onDestroyView.
     */
    @BindView(R.id.btn_unbind_phone)
    public TextView btnUnBindPhone;
    private PopupFragmentTitle pft;
    private EditText etAccount, etCode;
    private View codeAlertIcon, accountAlertIcon;
    private TextView codeAlertText, accountAlertText;
    private Unbinder unbinder;

    /**
     * type is 1, 2 or 3, isForce hides the close button, and isBindPhone marks the phone-binding
     * flow.
     */
    public static RegisterOneFragment newInstance(int type, boolean isForce, boolean isBindPhone) {
        RegisterOneFragment registerFragment = new RegisterOneFragment();

        // onCreate reads these same three keys back.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("isForce", isForce);
        bundle.putBoolean("isBindPhone", isBindPhone);
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    /**
     * Result 1105 shows sts_12039 as an inline code alert that hides itself; any other result
     * shows the same string as a toast.
     */
    private void showRegisterError(int workerData) {
        if (workerData == 1105) {
            String text = getResources().getString(R.string.sts_12039);

            showCodeAlert(text);

            startHideCodeAlert();

        } else {
            activity.showToast(R.string.sts_12039);
        }
    }

    @Override
    public void onClick(View v) {
        // ClickGuard drops rapid repeat clicks; ids not listed in the switch are ignored.
        if (!ClickGuard.isFastClick()) {
            switch (v.getId()) {
                case R.id.tv_register_get_code:

                    //  验证输入框
                    String account = etAccount.getText().toString();
                    checkAccountAndSendCode(account);

                    break;
                case R.id.btn_register_register:

                    //  检查输入并注册
                    account = etAccount.getText().toString();
                    String availableCode = etCode.getText().toString();
                    validateAndRegister(account, availableCode);

                    break;
                case R.id.btn_register_one_dismiss_dialog:
                    // The dismiss button gets this listener only when isForce is false.
                    listener.onCloseDialog(type);
                    break;
            }
        }
    }

    /**
     * Maps a failed code-request result: 1104 means the account is taken, 1103 means the code is
     * invalid, and any other value shows a generic toast.
     */
    private void handleVerifyError(int workerData) {
        if (workerData == 1104) {
            showAccountUsedError();

        } else if (workerData == 1103) {
            showCodeInvalidError();

        } else {
            activity.showToast(R.string.sts_12011);
        }
    }

    /**
     * The empty check comes before the format check, so empty input gets its own message.
     */
    private void checkAccountAndSendCode(String account) {
        if (TextUtils.isEmpty(account)) {
            showAccountEmptyError();

        } else if (TextViewHelper.isValidAccount(account)) {
            sendCode(account);

        } else {
            showAccountInvalidError();
        }
    }
    
    /**
     * Checks run in order and only the first failure is shown; a complete form then binds for type
     * 3 or verifies for the other types.
     */
    private void validateAndRegister(String account, String code) {
        if (TextUtils.isEmpty(account)) {
            showAccountEmptyError();

        } else if (!TextViewHelper.isValidAccount(account)) {
            showAccountInvalidError();

        } else if (TextUtils.isEmpty(code)) {
            showCodeEmptyError();

        } else {
            if (type == 3) {
                // Argument order here is code first, then account.
                submitBindAccount(code, account);

            } else {
                verifyCode(account, code);
            }
        }
    }

    /**
     * The code button is disabled before the request. It is re-enabled by resetCodeButton on
     * error, while a success leaves it disabled and starts the countdown.
     */
    private void sendCode(String account) {
        if (AccountApi.isNetworkAvailable()) {
            tvCodeRequest.setClickable(false);
            // Runs on the application executor, off the UI thread.
            VVPApplication.instance.executor.execute(() -> {
                try {
                    int mode;
                    // Type 1 gives mode 1 and type 3 gives mode 3; type 2, or any other value,
                    // gives mode 2.
                    if (type == 1) {
                        mode = 1;

                    } else if (type == 3){
                        mode = 3;
                    }
                    else {
                        mode = 2;
                    }

                    //  提交网络请求
                    AccountApi.requestCode(requestTag, account, mode, new RequestCallback() {
                        @Override
                        public void onResponse(String body, Map<String, String> sentParams) {
                            // Flag 40 marks a code request; RegisterReceiver branches on the same
                            // value.
                            RegisterWorker.sendRequest(40, body, sentParams);
                        }

                        @Override
                        public void onError(Throwable error) {
                            activity.showNetworkError();
                            resetCodeButton();
                        }
                    });
                } catch (Exception e) {
                    AppLogger.log(e);
                    activity.showNetworkError();

                    // The button reset is posted to the UI thread because this catch runs on the
                    // executor.
                    activity.runOnUiThread(this::resetCodeButton);
                }
            });

        } else {
            activity.showNetworkError();
        }
    }

    /**
     * Unlike sendCode and verifyCode, this call runs on the calling thread. isBindPhone chooses
     * bindPhone or bindAccount, and both report their result with flag 45.
     */
    private void submitBindAccount(String availableCode, String account) {
        if (AccountApi.isNetworkAvailable()) {
            //  禁止点击确认注册按钮
            btnRegister.setClickable(false);

            try {
                if (isBindPhone) {
                    //  手机账号
                    AccountApi.bindPhone(requestTag, account, availableCode, new RequestCallback() {
                        @Override
                        public void onResponse(String body, Map<String, String> sentParams) {
                            RegisterWorker.sendRequestWithBind(45, isBindPhone, body, sentParams);
                        }

                        @Override
                        public void onError(Throwable error) {
                            activity.showNetworkError();
                            enableButtons();
                        }
                    });

                } else {
                    AccountApi.bindAccount(new RequestCallback() {
                        @Override
                        public void onResponse(String body, Map<String, String> sentParams) {
                            RegisterWorker.sendRequestWithBind(45, isBindPhone, body, sentParams);
                        }

                        @Override
                        public void onError(Throwable error) {
                            activity.showNetworkError();
                            enableButtons();
                        }
                    }, account, availableCode);
                }

            } catch (Exception e) {
                AppLogger.log(e);
                activity.showNetworkError();
                // Re-enables the register and unbind buttons so the user can retry.
                activity.runOnUiThread(RegisterOneFragment.this::enableButtons);
            }
        } else {
            activity.showNetworkError();
        }
    }

    private void verifyCode(String account, final String availableCode) {
        if (AccountApi.isNetworkAvailable()) {
            //  禁止点击确认注册按钮
            btnRegister.setClickable(false);
            VVPApplication.instance.executor.execute(() -> {
                try {
                    //  提交手机号码和验证码,验证验证码是否正确
                    AccountApi.verifyCode(requestTag, account, availableCode, new RequestCallback() {
                        @Override
                        public void onResponse(String body, Map<String, String> sentParams) {
                            // Storing the account only on response means onCodeVerified receives
                            // the account that was actually submitted.
                            RegisterOneFragment.this.account = account;
                            // Flag 41 marks a verify request.
                            RegisterWorker.sendRequest(41, body, sentParams);
                        }

                        @Override
                        public void onError(Throwable error) {
                            activity.showNetworkError();
                            enableButtons();
                        }
                    });
                } catch (Exception e) {
                    AppLogger.log(e);
                    activity.showNetworkError();

                    activity.runOnUiThread(RegisterOneFragment.this::enableButtons);
                }
            });
        } else {
            activity.showNetworkError();
        }
    }

    private void showCodeEmptyError() {
        String text = getResources().getString(R.string.sts_12022);

        showCodeAlert(text);

        startHideCodeAlert();
    }

    /**
     * Removing the pending hide task gives a new alert its full display time instead of letting an
     * earlier timer hide it.
     */
    private void showCodeAlert(String text) {
        handler.removeCallbacks(hideCodeAlert);

        codeAlertIcon.setVisibility(View.VISIBLE);
        codeAlertText.setVisibility(View.VISIBLE);

        TextViewHelper.setText(codeAlertText, text);
    }

    /**
     * Shown under the account field, not the code field.
     */
    private void showCodeInvalidError() {
        String text = getResources().getString(R.string.sts_12040);

        showAccountAlert(text);

        startHideAccountAlert();
    }

    private void showAccountInvalidError() {
        String text = getResources().getString(R.string.sts_12024);

        showAccountAlert(text);

        startHideAccountAlert();
    }

    private void showAccountEmptyError() {
        String text = getResources().getString(R.string.sts_12023);

        showAccountAlert(text);

        startHideAccountAlert();
    }

    private void showAccountUsedError() {
        String text = getResources().getString(R.string.sts_12042);

        showAccountAlert(text);

        startHideAccountAlert();
    }

    private void showAccountAlert(String text) {
        // Same reset as the code alert: a repeat error restarts the hide delay.
        handler.removeCallbacks(hideAccountAlert);

        accountAlertIcon.setVisibility(View.VISIBLE);
        accountAlertText.setVisibility(View.VISIBLE);


        TextViewHelper.setText(accountAlertText, text);
    }

    /**
     * Called from onCreate when no arguments exist, in which case type is still 0.
     */
    private void notifyArgumentsMissing() {
        activity.showToast(R.string.sts_14019);

        listener.onCloseDialog(type);
    }

    /**
     * Plain lookups; btnUnBindPhone is bound separately by ButterKnife.
     */
    private void bindViews(View v) {
        btnDismiss = v.findViewById(R.id.btn_register_one_dismiss_dialog);
        tvCodeRequest = v.findViewById(R.id.tv_register_get_code);
        btnRegister = v.findViewById(R.id.btn_register_register);

        etAccount = v.findViewById(R.id.et_register_account);
        etCode = v.findViewById(R.id.et_register_code);

        accountAlertIcon = v.findViewById(R.id.ic_register_one_account_alert);
        codeAlertIcon = v.findViewById(R.id.ic_register_one_code_alert);
        accountAlertText = v.findViewById(R.id.tv_register_one_account_alert);
        codeAlertText = v.findViewById(R.id.tv_register_one_code_alert);

        pft = v.findViewById(R.id.pft_register_one);
    }

    /**
     * Type 1 keeps the layout's default button text. Types 2 and 3 replace it, and type 3 also
     * changes the account hint.
     */
    private void refreshViewState() {
        if (type == 1) {
            pft.setTitle(R.string.sts_12044);

        } else if (type == 2) {
            pft.setTitle(R.string.sts_12043);
            TextViewHelper.setText(btnRegister, getResources().getString(R.string.sts_12033));

        } else if (type == 3) {
            pft.setTitle(R.string.sts_12029);
            TextViewHelper.setText(btnRegister, getResources().getString(R.string.sts_12012));
            etAccount.setHint(R.string.sts_12027);
        }

        //  绑定手机号
        if (isBindPhone) {
            btnUnBindPhone.setVisibility(View.INVISIBLE);

        } else {
            if (VVPApplication.instance.appConfig.isBindPhoneEnabled()) {
                btnUnBindPhone.setVisibility(View.VISIBLE);

            } else {
                btnUnBindPhone.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setListeners() {
        tvCodeRequest.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        pft.setPTFLis(this);

        // The null check covers a layout without a dismiss button; with isForce the button is
        // hidden and never gets a listener.
        if (btnDismiss != null) {
            if (isForce) {
                btnDismiss.setVisibility(View.GONE);

            } else {
                btnDismiss.setOnClickListener(RegisterOneFragment.this);
            }
        }

        setButtonsClickable(true);
    }

    //  设置按钮是否可点击
    private void setButtonsClickable(boolean clickable) {
        tvCodeRequest.setClickable(clickable);
        btnRegister.setClickable(clickable);
    }

    //  恢复按钮可点击
    private void enableButtons() {
        // The receiver outlives the view; the bound button is cleared in onDestroyView
        if (getView() == null) {
            return;
        }
        // Only the register and unbind buttons are touched here; the code button follows the
        // countdown through resetCodeButton.
        btnRegister.setClickable(true);
        btnUnBindPhone.setClickable(true);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a PortalActivity, or this cast throws ClassCastException.
        activity = (PortalActivity) getActivity();
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackClicked() {
        // In the phone-binding flow, back just closes the dialog; otherwise it reports a flow
        // error for this type.
        if (isBindPhone) {
            listener.onCloseDialog(type);
        } else {
            listener.onFlowError(type);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Both cancel and a normal end restore the code button, so a stopped countdown never
        // leaves it disabled.
        resetCodeButton();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        resetCodeButton();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Sets the starting label, because the first update (value 0) matches the initial lastTick
        // and is skipped.
        TextViewHelper.setText(tvCodeRequest, "60" + secondsSuffix);
        tvCodeRequest.setBackgroundColor(getResources().getColor(R.color.bg_confirm_code_timing));
    }

    /**
     * Restores the clickable state, the default label and the idle background after a countdown or
     * a failed request.
     */
    private void resetCodeButton() {
        tvCodeRequest.setClickable(true);
        TextViewHelper.setText(tvCodeRequest, getResources().getString(R.string.sts_12010));
        tvCodeRequest.setBackgroundColor(getResources().getColor(R.color.bg_confirm_code));
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator goes from 0 to 60 over 60000 ms, so the value rises about once per second
        // while frames arrive much faster. For example, tick 1 shows "59", and tick 60 shows "00"
        // just before onAnimationEnd resets the button.
        Integer tick = (Integer) animation.getAnimatedValue();
        if (lastTick != tick) {
            int remaining = 60 - tick;

            // Pads to two digits: tick 53 gives remaining 7, shown as "07" followed by the
            // seconds suffix.
            if (remaining < 10) {
                TextViewHelper.setText(tvCodeRequest, "0" + remaining + secondsSuffix);
            } else {
                TextViewHelper.setText(tvCodeRequest, remaining + secondsSuffix);
            }

            lastTick = tick;
        }
    }

    /**
     * The click is wired up by the generated binding. It acts only when a member exists, and the
     * button stays disabled until enableButtons runs.
     */
    @OnClick(R.id.btn_unbind_phone)
    public void onBindPnJump() {
        if (!ClickGuard.isFastClick() && VVPApplication.instance.member != null) {
            //  禁用重新绑定
            btnUnBindPhone.setClickable(false);

            ThirdPartyLogin.broadcastBindPhone(VVPApplication.instance.member);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestTag = this.getClass().getSimpleName() + System.currentTimeMillis();

        secondsSuffix = getResources().getString(R.string.sts_12017);

        // Created on the thread running onCreate, so the alert-hide tasks run there as well.
        handler = new Handler();

        //  检测参数
        Bundle arg = getArguments();
        if (arg != null) {
            type = arg.getInt("type");

            //  为true时隐藏关闭按钮
            isForce = arg.getBoolean("isForce");

            //  绑定手机号-注册界面
            isBindPhone = arg.getBoolean("isBindPhone");

        } else {
            notifyArgumentsMissing();
        }

        // Registered here rather than with the view, so broadcasts can arrive while no view
        // exists; this is why enableButtons checks getView.
        registerReceivers();

        initCountdownTimer();

        // The view fields these use are set only once the view is created.
        hideCodeAlert = () -> {
            codeAlertIcon.setVisibility(View.GONE);
            codeAlertText.setVisibility(View.GONE);
        };
        hideAccountAlert = () -> {
            accountAlertIcon.setVisibility(View.GONE);
            accountAlertText.setVisibility(View.GONE);
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_register_one, container, false);

        // Must come before refreshViewState, which reads btnUnBindPhone.
        unbinder = ButterKnife.bind(this, v);

        bindViews(v);

        setListeners();

        refreshViewState();

        // Every touch that reaches the root view is consumed and reported as an outside touch.
        v.setOnTouchListener((v1, event) -> {
            listener.onOutsideTouch();

            return true;
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // Drops any pending alert-hide tasks.
        handler.removeCallbacksAndMessages(null);

        VVPApplication.instance.cancelRequests(requestTag);

        BroadcastHelper.unregister(registerReceiver);

        // Stops the countdown if it is still running.
        countDownTimer.cancel();

        onExitFlow();

        super.onDestroy();
    }

    /**
     * Only the bind flow (type 3) sends a broadcast to show the login button again on exit.
     */
    private void onExitFlow() {
        if (type == 3) {
            ThirdPartyLogin.broadcastShowLoginButton();
        }
    }

    //  启动隐藏验证码错误的任务
    private void startHideCodeAlert() {
        // The hide delay comes from a resource integer shared by both alerts.
        handler.postDelayed(hideCodeAlert, getResources().getInteger(R.integer.alert_dismiss_time));
    }

    //  启动隐藏账号错误的任务
    private void startHideAccountAlert() {
        handler.postDelayed(hideAccountAlert, getResources().getInteger(R.integer.alert_dismiss_time));
    }

    /**
     * Counts 0 to 60 linearly over 60000 ms, giving one value step per second.
     */
    private void initCountdownTimer() {
        //  验证码按钮倒计时动画
        countDownTimer = ValueAnimator.ofInt(0, 60);
        countDownTimer.setInterpolator(new LinearInterpolator());
        countDownTimer.addListener(this);
        countDownTimer.setDuration(60000);
        countDownTimer.addUpdateListener(this);
    }

    /**
     * These action names must match the cases in RegisterReceiver.
     */
    private void registerReceivers() {
        registerReceiver = new RegisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("register_one_success");
        filter.addAction("register_one_fail");
        BroadcastHelper.register(registerReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Clears btnUnBindPhone and its click listener; a second unbind call would throw.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * Implemented by the host and used to report verification, success, closing and outside
     * touches for the given type.
     */
    public interface RegisterListener {
        void onFlowError(int type);

        void onRegisterSuccess(int type, boolean isBindPhone);

        void onCodeVerified(String accountName, int type);

        void onCloseDialog(int type);

        void onOutsideTouch();
    }

    /**
     * Reads KEY_WORKER_FLAG and KEY_WORKER_DATA. A data value of 1 means success, and a missing
     * extra defaults to -1, which counts as failure.
     */
    class RegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                int flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);

                switch (action) {
                    case "register_one_success":
                        if (flag == 40) {
                            int workerData = intent.getIntExtra("KEY_WORKER_DATA", -1);
                            // A code request succeeds only with data 1, which starts the
                            // countdown; anything else shows the mapped error and resets the
                            // button.
                            if (workerData != 1) {
                                handleVerifyError(workerData);

                                resetCodeButton();

                            } else {
                                countDownTimer.start();

                                //  验证码发送成功,倒数60s
                                tvCodeRequest.setClickable(false);
                            }

                        } else if (flag == 41) {
                            int workerData = intent.getIntExtra("KEY_WORKER_DATA", -1);
                            if (workerData == 1) {
                                // Hands over the account stored in verifyCode's response callback.
                                listener.onCodeVerified(account, type);
                            } else {
                                showRegisterError(workerData);
                                enableButtons();
                            }

                        } else if (flag == 45) {
                            int workerData = intent.getIntExtra("KEY_WORKER_DATA", -1);
                            if (workerData == 1) {
                                // Bind succeeded, so the host is told along with the phone-binding
                                // mode.
                                listener.onRegisterSuccess(type, isBindPhone);
                            } else {
                                showRegisterError(workerData);
                                enableButtons();
                            }
                        }

                        break;
                    case "register_one_fail":
                        // A network failure only restores buttons; no inline error is shown.
                        if (flag == 40) {
                            //  获取验证码发生网络错误
                            resetCodeButton();

                        } else if (flag == 41) {
                            //  验证发生网络错误
                            enableButtons();

                        } else if (flag == 45) {
                            //  注册发生网络错误
                            enableButtons();
                        }

                        break;
                }
            }
        }
    }
}
