/*
 * Opens and closes the app's dialog fragments by tag. Most show methods first check
 * findFragmentByTag, so a dialog already present under that tag is not added again. Some dialogs
 * appear through show(), while the register, choice, picker and tagged dialogs are added into the
 * rl_login_dialog_root container and pushed on the back stack. The share and pay dialogs use the
 * fixed tags FRAG_VVP_SHARE and FRAG_PAY. The login dismiss helper looks only for
 * FRAG_LOGIN_DIALOG, so it finds a login dialog only when it was shown under that tag.
 */
package com.bravano.vvportal.helpers;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.SeriesItem;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.ChoiceDialogFragment;
import com.bravano.vvportal.fragment.dialog.LoginDialogFragment;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.fragment.dialog.PickerDialogFragment;
import com.bravano.vvportal.fragment.dialog.RegisterOneFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.fragment.dialog.TaggedDialogFragment;

import java.util.ArrayList;

public class DialogHelper {

    /**
     * dismissAllowingStateLoss does not throw when called after the activity has saved its state;
     * the dismissal may then be lost if that state is restored.
     */
    public static void dismissLoginDialog(FragmentManager supportFragmentManager) {
        LoginDialogFragment loginDialogFragment = (LoginDialogFragment) supportFragmentManager.findFragmentByTag("FRAG_LOGIN_DIALOG");
        if (loginDialogFragment != null) {
            loginDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Looks up the fixed tag used by showShareDialogIfAvailable, so it finds a share dialog shown
     * through this class.
     */
    public static void dismissShareDialog(FragmentManager supportFragmentManager) {
        ShareDialogFragment shareDialogFragment = (ShareDialogFragment) supportFragmentManager.findFragmentByTag("FRAG_VVP_SHARE");
        if (shareDialogFragment != null) {
            shareDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Does nothing when a fragment with fragTag already exists, so repeated calls leave a single
     * dialog.
     */
    public static void showConfirmDialog(Resources resources, FragmentManager fragmentManager, String fragTag, AlertDialogFragment.AlertListener listener) {
        if (fragmentManager.findFragmentByTag(fragTag) == null) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newConfirmInstance(fragTag,
                    resources.getString(R.string.sts_14041),
                    null,
                    resources.getString(R.string.sts_14043),
                    resources.getString(R.string.sts_14044),
                    resources.getString(R.string.sts_14042)
                    , false, false);
            alertDialogFragment.setListener(listener);
            alertDialogFragment.show(fragmentManager, fragTag);
        }
    }

    /**
     * Unlike showConfirmDialog, there is no existing-tag check, so a second call adds another
     * dialog under the same tag. The extras and listener are set before show().
     */
    public static void showConfirmDialogWithExtras(Resources resources, FragmentManager fragmentManager, String fragTag, AlertDialogFragment.AlertListener listener, final String sourceTag, String code, int position, String from) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(fragTag,
                null,
                resources.getString(R.string.sts_12018),
                resources.getString(R.string.sts_14008),
                resources.getString(R.string.sts_14027),
                true, true);
        alertDialogFragment.setExtras(sourceTag, code, position, from);
        alertDialogFragment.setListener(listener);
        alertDialogFragment.show(fragmentManager, fragTag);
    }

    /**
     * On the first call it passes sts_14028 as the negative text and no positive text. Later calls
     * pass sts_20007 and sts_20006. isFirst is also stored on the fragment via setFirst. No
     * existing-tag check is made.
     */
    public static void showChoiceAlertDialog(Resources resources, FragmentManager fragmentManager, String fragTag, boolean isFirst, AlertDialogFragment.AlertListener listener) {
        String title = resources.getString(R.string.sts_20004);
        String message = resources.getString(R.string.sts_20005);
        String positiveText = null;
        String negativeText;
        if (isFirst) {
            negativeText = resources.getString(R.string.sts_14028);
        } else {
            negativeText = resources.getString(R.string.sts_20007);
            positiveText = resources.getString(R.string.sts_20006);
        }
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(fragTag, title, message, negativeText, positiveText, false, false);
        alertDialogFragment.setFirst(isFirst);
        alertDialogFragment.setListener(listener);
        alertDialogFragment.show(fragmentManager, fragTag);
    }

    /**
     * Shown once per tag. Only one button text is given and no listener is set here.
     */
    public static void showAlertDialog(Resources resources, FragmentManager fragmentManager, String fragTag) {
        if (fragmentManager.findFragmentByTag(fragTag) == null) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(fragTag,
                    null,
                    resources.getString(R.string.sts_14045),
                    resources.getString(R.string.sts_14046),
                    null,
                    false, false);
            alertDialogFragment.show(fragmentManager, fragTag);
        }
    }

    /**
     * Same guard as showAlertDialog, but with different texts and both boolean flags set to true.
     */
    public static void showInfoDialog(Resources resources, FragmentManager fragmentManager, String fragTag) {
        if (fragmentManager.findFragmentByTag(fragTag) == null) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(fragTag,
                    null,
                    resources.getString(R.string.sts_12019),
                    resources.getString(R.string.sts_14028),
                    null,
                    true, true);
            alertDialogFragment.show(fragmentManager, fragTag);
        }
    }

    /**
     * The transaction is begun before the existence check, and show(ft, tag) commits it. When the
     * dialog already exists, the transaction is left uncommitted and nothing changes.
     */
    public static void showLoginDialog(FragmentManager fragmentManager, String fragTag, boolean withQQ, boolean withWX, boolean withEmail, LoginDialogFragment.LoginListener listener) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        LoginDialogFragment loginDialogFragment = (LoginDialogFragment) fragmentManager.findFragmentByTag(fragTag);
        if (loginDialogFragment == null) {
            loginDialogFragment = LoginDialogFragment.newInstance(withQQ, withWX, withEmail);
            loginDialogFragment.setListener(listener);
            loginDialogFragment.show(ft, fragTag);
        }
    }

    /**
     * Adds the fragment into rl_login_dialog_root, so that container must already be in the
     * current layout, which PortalActivity's activity_portal provides. The fragment is put on the
     * back stack, so Back removes it.
     */
    public static void showRegisterDialog(FragmentManager fragmentManager, String fragTag, int registerType, RegisterOneFragment.RegisterListener listener, boolean isForce, boolean isBindPhone) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        RegisterOneFragment registerOneFragment = (RegisterOneFragment) fragmentManager.findFragmentByTag(fragTag);
        if (registerOneFragment == null) {
            registerOneFragment = RegisterOneFragment.newInstance(registerType, isForce, isBindPhone);
            registerOneFragment.setListener(listener);
            // addToBackStack has to be called before commit; a null name gives an unnamed back
            // stack entry.
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, registerOneFragment, fragTag).commit();
        }
    }

    /**
     * Same container and back stack flow as showRegisterDialog, with allowBack passed to the
     * fragment when it is created.
     */
    public static void showChoiceDialog(FragmentManager fragmentManager, String fragTag, int choiceType, ChoiceDialogFragment.ChoiceListener listener, boolean allowBack) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ChoiceDialogFragment dialogFragment = (ChoiceDialogFragment) fragmentManager.findFragmentByTag(fragTag);
        if (dialogFragment == null) {
            dialogFragment = ChoiceDialogFragment.newInstance(choiceType, allowBack);
            dialogFragment.setListener(listener);
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, dialogFragment, fragTag).commit();
        }
    }

    /**
     * Takes no arguments and is added to the container like the choice dialog, once per tag.
     */
    public static void showPickerDialog(FragmentManager fragmentManager, String fragTag, PickerDialogFragment.PickerListener listener) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        PickerDialogFragment dialogFragment = (PickerDialogFragment) fragmentManager.findFragmentByTag(fragTag);
        if (dialogFragment == null) {
            dialogFragment = PickerDialogFragment.newInstance();
            dialogFragment.setListener(listener);
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, dialogFragment, fragTag).commit();
        }
    }

    /**
     * Shortcut that fixes fromWhere to 1 and relevantCode to an empty string, and drops the
     * boolean result.
     */
    public static void showShareDialog(FragmentManager supportFragmentManager, boolean allowSAdd, int shareOrAdd, int shareAdd, int activityId, String source, int type, int channelId, String channelName, String subChannelName, String pageName, int position, long authIdentifyId) {
        showShareDialogIfAvailable(supportFragmentManager, allowSAdd, shareOrAdd, shareAdd, activityId, source, type, channelId, channelName, subChannelName, pageName, position, authIdentifyId, 1, "");
    }

    /**
     * code, type and allowBack are handed to the fragment. Like the other container dialogs, it is
     * added only when no fragment has the tag yet.
     */
    public static void showTaggedDialog(String code, FragmentManager fragmentManager, String fragTag, int type, TaggedDialogFragment.TaggedListener listener, boolean allowBack) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        TaggedDialogFragment dialogFragment = (TaggedDialogFragment) fragmentManager.findFragmentByTag(fragTag);
        if (dialogFragment == null) {
            dialogFragment = TaggedDialogFragment.newInstance(code, type, allowBack);
            dialogFragment.setListener(listener);
            ft.addToBackStack(null);
            ft.add(R.id.rl_login_dialog_root, dialogFragment, fragTag).commit();
        }
    }

    /**
     * ShareDialogFragment.canShow decides from the same arguments whether anything is shown, and
     * its answer is returned to the caller. There is no existing-tag check, so two calls that both
     * pass canShow add two fragments under FRAG_VVP_SHARE. dismissShareDialog removes only the one
     * that findFragmentByTag returns.
     */
    public static boolean showShareDialogIfAvailable(FragmentManager supportFragmentManager,
                                                     boolean allowSAdd, int shareOrAdd, int shareAdd,
                                                     int activityId, String source, int type,
                                                     int channelId, String channelName, String subChannelName,
                                                     String pageName, int position, long authIdentifyId,
                                                     int fromWhere, String relevantCode) {

        boolean canShow = ShareDialogFragment.canShow(allowSAdd, shareOrAdd, shareAdd, activityId, source, type, channelId, pageName);
        if (canShow) {
            ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(allowSAdd, shareOrAdd, shareAdd, activityId, source, type, channelId, channelName, subChannelName, pageName, position, authIdentifyId, fromWhere, relevantCode);
            shareDialogFragment.show(supportFragmentManager, "FRAG_VVP_SHARE");
        }
        return canShow;
    }

    /**
     * Uses the fixed tag FRAG_PAY, so a call while a pay dialog is present does nothing whatever
     * fragTag the caller has in mind. As in showLoginDialog, show() commits the transaction only
     * when a new dialog is created.
     */
    public static void showPayDialog(FragmentManager supportFragmentManager, int type, int activityId, int id, String code, int pType, String url, String title, String buyCode, PayDialogFragment.PayListener listener, boolean buySeries, ArrayList<SeriesItem> list, SeriesItem seriesItem, String applyPanel, String price) {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        PayDialogFragment payFragment = (PayDialogFragment) supportFragmentManager.findFragmentByTag("FRAG_PAY");
        if (payFragment == null) {
            payFragment = PayDialogFragment.newInstance(type, activityId, id, pType, url, title, code, buyCode, buySeries, list, seriesItem, applyPanel, price);
            payFragment.setListener(listener);
            payFragment.show(ft, "FRAG_PAY");
        }
    }
}
