package com.bravano.vvportal.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.event.qq.QQLoginCancelEvent;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.event.qq.QQLoginErrorEvent;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.ForceLoginFragment;
import com.bravano.vvportal.fragment.dialog.RegisterOneFragment;
import com.bravano.vvportal.helpers.DialogHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.CardCallback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.listener.ClickListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.Loader;
import com.bravano.vvportal.listener.NoOpImageListener;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.microlib.event.ChannelEvent;
import com.bravano.vvportal.microlib.event.GroupEvent;
import com.bravano.vvportal.microlib.event.HotWordEvent;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.net.AccountApi;
import com.bravano.vvportal.net.ApiParser;
import com.bravano.vvportal.net.RequestCallback;
import com.bravano.vvportal.recyclerview.adapter.LibraryChannelAdapter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * The portal screen (launcher): the configured library's cached channel page, refreshed as the
 * server's page, group items and hot words arrive, and, with no member logged in, the login dialog
 * in rl_login_dialog_root over it; it acts on what the login and register dialogs and the channel
 * rows report.
 */
public class PortalActivity extends Activity implements ForceLoginFragment.LoginCallback, RegisterOneFragment.RegisterListener,
        Callback, DisplayListener, ClickListener, Loader, CardListener, CardCallback {
    /**
     * The login dialog's tag: the dialog is found by it, both to avoid adding it twice and to
     * remove it.
     */
    public static final String FRAG_FORCE_LOGIN = "FRAG_FORCE_LOGIN";
    /** The register step's tag; the type is appended, so a bind step can open over a register step. */
    public static final String FRAG_REGISTER = "FRAG_REGISTER_";
    /** The Volley tag of the library's requests. */
    private static final String TAG_LIBRARY = "PortalActivity";
    /** The QQ app id, unset ("-1") as the WeChat one in ForceLoginFragment. */
    private static final String QQ_APP_ID = "-1";

    public Tencent tencent;

    /** The QQ sign-in's answer, passed on to the login dialog as EventBus events. */
    public IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            EventBus.getDefault().post(new QQLoginCompleteEvent(response));
        }

        @Override
        public void onError(UiError error) {
            EventBus.getDefault().post(new QQLoginErrorEvent());
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new QQLoginCancelEvent());
        }
    };

    private TextView tvMember;
    private View progress;
    private RecyclerView rvChannels;
    private LibraryChannelAdapter channels;
    private int libraryId;
    private String libraryToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal);
        tvMember = findViewById(R.id.tv_portal_member);
        progress = findViewById(R.id.pb_portal_progress);
        // The adapter exists before registering, since every event handler refreshes it.
        showChannels();
        // Registered before the requests, so the events their answers lead to find this screen
        // subscribed.
        EventBus.getDefault().register(this);
        requestLibrary();
        showMember();
        if (VVPApplication.instance.member == null) {
            showLoginDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        channels.startHolders();
    }

    @Override
    protected void onPause() {
        super.onPause();
        channels.pauseHolders();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Also cancels the group item requests, which share this tag, so no answer arrives after
        // the screen is gone.
        VVPApplication.instance.cancelRequests(TAG_LIBRARY);
        channels.releaseHolders();
        super.onDestroy();
    }

    private void showChannels() {
        libraryId = getResources().getInteger(R.integer.portal_library_id);
        libraryToken = getString(R.string.portal_library_token);
        rvChannels = findViewById(R.id.rv_portal_channels);
        rvChannels.setLayoutManager(new LinearLayoutManager(this));
        channels = new LibraryChannelAdapter(this, this, this, this, this, this, this, null,
                getResources().getInteger(R.integer.channel_columns), getString(R.string.channel_search_hint), true);
        rvChannels.setAdapter(channels);
        refreshChannels();
    }

    /** The cached channel page; the search head gets the hot words once it is laid out. */
    private void refreshChannels() {
        channels.load();
        rvChannels.post(channels::showHotWords);
    }

    /** The library's page and hot words from the server, handed to ApiParser's micro-library loaders. */
    private void requestLibrary() {
        // When no request can be made, the cached page stays as it is.
        if (AccountApi.canRequest()) {
            AccountApi.requestLibraryPage(TAG_LIBRARY, libraryId, new LibraryAnswer() {
                @Override
                public void onResponse(String body, Map<String, String> sentParams) {
                    ApiParser.loadMicroLibPage(body, libraryId, libraryToken, 1, 0, 0);
                }
            });
            AccountApi.requestHotWords(TAG_LIBRARY, libraryId, new LibraryAnswer() {
                @Override
                public void onResponse(String body, Map<String, String> sentParams) {
                    ApiParser.loadHotWords(body, libraryId, libraryToken, 0, 0, 1);
                }
            });
        }
    }

    /** The page is stored: it shows, and the items of each of its groups are requested. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelEvent(ChannelEvent event) {
        if (event.success) {
            refreshChannels();
            // One request per group on each stored page; a group id met twice is requested twice,
            // and each successful group event refreshes the whole list.
            for (Channel channel : event.channels) {
                for (ComponentGroup group : channel.groups) {
                    AccountApi.requestGroupItems(TAG_LIBRARY, libraryId, group.groupId, new LibraryAnswer() {
                        @Override
                        public void onResponse(String body, Map<String, String> sentParams) {
                            ApiParser.loadGroup(body, libraryId, libraryToken);
                        }
                    });
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent event) {
        if (event.success) {
            refreshChannels();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotWordEvent(HotWordEvent event) {
        if (event.success) {
            refreshChannels();
        }
    }

    public void initTencent() {
        // Created once; later calls keep the first instance.
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
    }

    /** May be called off the main thread. */
    public void showNetworkError() {
        showToast(R.string.network_error);
    }

    /** May be called off the main thread. */
    public void showToast(int resId) {
        // runOnUiThread shows the toast at once on the main thread and posts it from any other.
        runOnUiThread(() -> Toast.makeText(this, resId, Toast.LENGTH_SHORT).show());
    }

    /** One alert per tag at a time, as DialogHelper shows its alerts. */
    public void showAlertDialog(String fragTag, String msg) {
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentByTag(fragTag) == null) {
            AlertDialogFragment.newInstance(fragTag, null, msg, getString(R.string.sts_14046), null, false, false)
                    .show(fm, fragTag);
        }
    }

    /** Fragments that Android restores (e.g. after a rotation) get their callbacks again. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ForceLoginFragment) {
            ((ForceLoginFragment) fragment).setCallback(this);
        } else if (fragment instanceof RegisterOneFragment) {
            ((RegisterOneFragment) fragment).setListener(this);
        }
    }

    private void showLoginDialog() {
        FragmentManager fm = getFragmentManager();
        // A recreated screen finds the restored dialog here and adds no second one.
        if (fm.findFragmentByTag(FRAG_FORCE_LOGIN) == null) {
            ForceLoginFragment fragment = ForceLoginFragment.newInstance(false);
            fragment.setCallback(this);
            // Not added to the back stack, so popping the register steps leaves it; only
            // closeLoginDialog removes it.
            fm.beginTransaction().add(R.id.rl_login_dialog_root, fragment, FRAG_FORCE_LOGIN).commit();
        }
    }

    /**
     * Closes the register steps, then the login dialog. A bind step broadcasts to the login dialog
     * when it closes, so the login dialog goes only after that broadcast (posted behind it).
     */
    private void closeLoginDialog() {
        FragmentManager fm = getFragmentManager();
        // Pops every back stack entry now, so all register steps are gone before the post below is
        // queued.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        tvMember.post(() -> {
            Fragment login = fm.findFragmentByTag(FRAG_FORCE_LOGIN);
            if (login != null) {
                // The posted removal may run after the state is saved, where commit() would throw.
                fm.beginTransaction().remove(login).commitAllowingStateLoss();
            }
        });
    }

    private void showMember() {
        KickMemberInfo member = VVPApplication.instance.member;
        if (member == null) {
            tvMember.setText(R.string.portal_guest);
        } else {
            // An empty nickname shows the account instead.
            tvMember.setText(getString(R.string.portal_member, TextUtils.isEmpty(member.nickname) ? member.account : member.nickname));
        }
    }

    private void openRegisterStep(int type, boolean isBindPhone) {
        // Each type gets its own tag, so steps of different types can be stacked.
        DialogHelper.showRegisterDialog(getFragmentManager(), FRAG_REGISTER + type, type, this, false, isBindPhone);
    }

    private void closeRegisterStep() {
        // Pops only the top step, and not at once: the pop runs on a later pass of the main loop.
        getFragmentManager().popBackStack();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tvMember.getWindowToken(), 0);
    }

    @Override
    public void onLoginSuccess() {
        hideProgress();
        closeLoginDialog();
        // Shows the member only if VVPApplication.member was already set when this callback came.
        showMember();
    }

    @Override
    public void onKickMember(KickMemberInfo info) {
        // The info is not used; at most one kick alert shows at a time.
        showAlertDialog("ALERT_KICK_MEMBER", getString(R.string.login_kicked));
    }

    /** Signed in on another device: asks whether to log in here, and on yes logs in again through the login dialog. */
    @Override
    public void onAccountLoginKick(String account, String password) {
        FragmentManager fm = getFragmentManager();
        // Shares its tag with onKickMember, so only one of the two kick alerts shows.
        if (fm.findFragmentByTag("ALERT_KICK_MEMBER") == null) {
            AlertDialogFragment alert = AlertDialogFragment.newInstance("ALERT_KICK_MEMBER", null, getString(R.string.login_kicked_ask),
                    getString(R.string.sts_14008), getString(R.string.sts_14027), false, false);
            alert.setListener(new NoOpImageListener() {
                @Override
                public void onPositiveClick(String tag, View view) {
                    // Looked up at click time: if the login dialog has closed since, yes does
                    // nothing.
                    ForceLoginFragment login = (ForceLoginFragment) fm.findFragmentByTag(FRAG_FORCE_LOGIN);
                    if (login != null) {
                        login.loginWithAccount(account, password);
                    }
                }
            });
            alert.show(fm, "ALERT_KICK_MEMBER");
        }
    }

    @Override
    public void onThirdLoginFail(boolean isRestore) {
        showToast(R.string.third_login_fail);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGuestLogin() {
        // The member stays unset and the guest text stays.
        closeLoginDialog();
    }

    @Override
    public void onForgetPwd() {
        // Types as used here: 1 registers, 2 recovers a password, 3 binds a phone.
        openRegisterStep(2, false);
    }

    @Override
    public void onRegister() {
        openRegisterStep(1, false);
    }

    @Override
    public void onBindPhone() {
        openRegisterStep(3, true);
    }

    @Override
    public void onBlankClick() {
        hideKeyboard();
    }

    @Override
    public void onFlowError(int type) {
        // A failing step closes only itself; earlier steps and the login dialog stay.
        closeRegisterStep();
    }

    /** The bind step logged the member in. */
    @Override
    public void onRegisterSuccess(int type, boolean isBindPhone) {
        // Every type's success closes all steps and the login dialog, not only the bind's.
        onLoginSuccess();
    }

    /** The account is verified: back in the login dialog with the account filled in. */
    @Override
    public void onCodeVerified(String accountName, int type) {
        // The pop runs later, but the login dialog is not on the back stack, so it is found now
        // either way.
        closeRegisterStep();
        ForceLoginFragment login = (ForceLoginFragment) getFragmentManager().findFragmentByTag(FRAG_FORCE_LOGIN);
        // etAccount may be null; then the account is not filled in.
        if (login != null && login.etAccount != null) {
            login.etAccount.setText(accountName);
        }
    }

    @Override
    public void onCloseDialog(int type) {
        closeRegisterStep();
    }

    @Override
    public void onOutsideTouch() {
        hideKeyboard();
    }

    @Override
    public void onItemClick(Channel channel, LibraryItem item) {
        Toast.makeText(this, item.title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGroupClick(Channel channel, ComponentGroup group) {
        Toast.makeText(this, group.groupName, Toast.LENGTH_SHORT).show();
    }

    /** The whole library opens as a book set. */
    @Override
    public void onShowAll(Channel channel) {
        // The channel is not used; the same book set opens from any row.
        startActivity(new Intent(this, BookSetActivity.class));
    }

    @Override
    public void onCardClick(Channel channel, int index) {
        onShowAll(channel);
    }

    /** The slider shows where it is itself. */
    @Override
    public void onCardShown(Channel channel, int index) {
    }

    @Override
    public void load(NetworkImageView view, String url) {
        ImageHelper.loadImage(view, url);
    }

    /** A library answer; a failed request leaves the page as it is. */
    private abstract static class LibraryAnswer implements RequestCallback {
        @Override
        public void onError(Throwable error) {
            AppLogger.log(error);
        }
    }
}
