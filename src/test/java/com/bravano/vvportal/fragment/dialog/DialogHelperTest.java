/*
 * Opens each DialogHelper entry point on a bare Robolectric activity and checks the shown texts
 * and what the listeners receive. openHost sets a FrameLayout root with id rl_login_dialog_root as
 * the content view; the choice, tagged and picker dialogs' views are then looked up under it.
 * Alert dialogs are read back through ShadowAlertDialog instead. Every listener call goes into the
 * one picks list, so each test checks both the order of picks and their final count. Fragment
 * transactions and dismissals run on the main looper, so the helpers idle it before anything is
 * inspected.
 */
package com.bravano.vvportal.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.SeriesItem;
import com.bravano.vvportal.helpers.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each DialogHelper call shows its dialog with its texts and reports the pick. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private Activity activity;
    private FragmentManager fm;
    private Resources res;
    private FrameLayout root;
    /**
     * Alert callbacks add two entries each: the button and dialog tag, then the clicked view's
     * tag. Other listeners add one entry per pick.
     */
    private final List<Object> picks = new ArrayList<>();

    /**
     * Every button reports through view.getTag(), which for the extras dialog holds a Bundle.
     */
    private final AlertDialogFragment.AlertListener alertListener = new AlertDialogFragment.AlertListener() {
        public void onNegativeClick(String tag, View view) { picks.add("negative " + tag); picks.add(view.getTag()); }
        public void onPositiveClick(String tag, View view) { picks.add("positive " + tag); picks.add(view.getTag()); }
        public void onNeutralClick(String tag, View view) { picks.add("neutral " + tag); picks.add(view.getTag()); }
    };

    @Before
    public void openHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        root.setId(R.id.rl_login_dialog_root);
        activity.setContentView(root);
        fm = activity.getFragmentManager();
        res = activity.getResources();
    }

    private static void idle() {
        // Runs queued main-looper work so committed fragments are shown and dismissed ones are
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog latestAlert() {
        // Idling first makes sure a just-requested dialog exists before the shadow is asked for
        // the latest one.
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets any dismissal it posted finish before the assertions run.
        idle();
    }

    private static TextView find(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the string, ignoring case, and the first
        // match is taken. With no match, get(0) throws, so a call to find on its own asserts the
        // text is on screen.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void alertsShowTheirTextsAndReportTheButton() {
        DialogHelper.showConfirmDialog(res, fm, "confirm", alertListener);
        AlertDialog confirm = latestAlert();
        // A second call with the same tag while the first is open creates no new dialog: the
        // latest dialog is still the first.
        DialogHelper.showConfirmDialog(res, fm, "confirm", alertListener);
        assertEquals(confirm, latestAlert());
        assertEquals(res.getString(R.string.sts_14041), shadowOf(confirm).getTitle().toString());
        assertEquals("Cancel", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Always allow", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The neutral button is neither Cancel nor Always allow, yet it is reported and it closes
        // the dialog.
        click(confirm, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("neutral confirm", picks.get(0));
        assertFalse(confirm.isShowing());

        // Code B-7, position 3 and the source tag "detail" come back in the Bundle the positive
        // click reports.
        DialogHelper.showConfirmDialogWithExtras(res, fm, "login", alertListener, "detail", "B-7", 3, "shelf");
        AlertDialog login = latestAlert();
        assertEquals(res.getString(R.string.sts_12018), shadowOf(login).getMessage().toString());
        click(login, AlertDialog.BUTTON_POSITIVE);
        // Entries 2 and 3, because the neutral click above added entries 0 and 1.
        assertEquals("positive login", picks.get(2));
        Bundle extras = (Bundle) picks.get(3);
        assertEquals("B-7", extras.getString("code"));
        assertEquals(3, extras.getInt("position"));
        assertEquals("detail", extras.getString("sourceTag"));

        // the first run offers one button only
        DialogHelper.showChoiceAlertDialog(res, fm, "notify", true, alertListener);
        AlertDialog first = latestAlert();
        assertEquals("Notifications", shadowOf(first).getTitle().toString());
        // The positive button exists but is GONE on the first run.
        assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(first, AlertDialog.BUTTON_NEGATIVE);
        // Entry 5 is the negative click's Bundle, with entry 4 as its text; its first flag echoes
        // the true passed to the call.
        assertTrue(((Bundle) picks.get(5)).getBoolean("first"));
        DialogHelper.showChoiceAlertDialog(res, fm, "notify", false, alertListener);
        AlertDialog later = latestAlert();
        // The later call shows the positive button labelled Turn on.
        assertEquals("Turn on", later.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(later, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("negative notify", picks.get(6));

        DialogHelper.showAlertDialog(res, fm, "net");
        AlertDialog net = latestAlert();
        assertEquals(res.getString(R.string.sts_14045), shadowOf(net).getMessage().toString());
        // The network alert cannot be dismissed by back or by an outside touch.
        assertFalse(shadowOf(net).isCancelable());
        DialogHelper.showInfoDialog(res, fm, "info");
        AlertDialog info = latestAlert();
        assertEquals(res.getString(R.string.sts_12019), shadowOf(info).getMessage().toString());
        // The info dialog takes no listener, so its negative click only closes it.
        click(info, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(info.isShowing());
        // Eight entries are the four reported clicks at two each; the info click added none.
        assertEquals(8, picks.size());
    }

    @Test
    public void loginDialogOffersTheEnabledWays() {
        // With the first and third flags true the list has two items. The lambda receives the
        // chosen way, and the second item reports LOGIN_EMAIL.
        DialogHelper.showLoginDialog(fm, "FRAG_LOGIN_DIALOG", true, false, true, way -> picks.add(way));
        AlertDialog login = latestAlert();
        assertEquals("Log in with", shadowOf(login).getTitle().toString());
        assertEquals(Arrays.asList("QQ", "E-mail"), Arrays.asList(shadowOf(login).getItems()));
        shadowOf(login).clickOnItem(1);
        idle();
        assertEquals(Arrays.asList((Object) LoginDialogFragment.LOGIN_EMAIL), picks);

        // A second login dialog is shown with different flags; dismissLoginDialog, given only the
        // fragment manager, closes it and removes the FRAG_LOGIN_DIALOG fragment.
        DialogHelper.showLoginDialog(fm, "FRAG_LOGIN_DIALOG", false, true, false, way -> picks.add(way));
        AlertDialog wx = latestAlert();
        DialogHelper.dismissLoginDialog(fm);
        idle();
        assertFalse(wx.isShowing());
        assertNull(fm.findFragmentByTag("FRAG_LOGIN_DIALOG"));
    }

    @Test
    public void rootDialogsReportThePickAndClose() {
        // The lambda records type and option joined by a colon; in this call btn_choice_back stays
        // hidden.
        DialogHelper.showChoiceDialog(fm, "choice", 1, (type, option) -> picks.add(type + ":" + option), false);
        idle();
        assertEquals("Your age", text(root, R.id.tv_choice_title));
        assertEquals(View.GONE, root.findViewById(R.id.btn_choice_back).getVisibility());
        // Picking "18 to 30" reports 1:1 and removes the choice fragment.
        find(root, "18 to 30").performClick();
        idle();
        assertEquals("1:1", picks.get(0));
        assertNull(fm.findFragmentByTag("choice"));

        DialogHelper.showTaggedDialog("B-7", fm, "tags", 0, (code, tags) -> picks.add(code + tags), true);
        idle();
        assertEquals("Your interests", text(root, R.id.tv_tagged_title));
        // Art, History and Science are picked, then Science again, which unselects it. Done
        // reports code plus list as B-7[History, Art], not in click order.
        find(root, "Art").performClick();
        find(root, "History").performClick();
        find(root, "Science").performClick();
        find(root, "Science").performClick();
        root.findViewById(R.id.btn_tagged_done).performClick();
        idle();
        assertEquals("B-7[History, Art]", picks.get(1));
        assertNull(fm.findFragmentByTag("tags"));

        DialogHelper.showPickerDialog(fm, "picker", (year, month, day) -> picks.add(year + "-" + month + "-" + day));
        idle();
        find(root, "Your birthday");
        ((DatePicker) root.findViewById(R.id.dp_picker_date)).updateDate(1990, 4, 12);
        root.findViewById(R.id.btn_picker_ok).performClick();
        idle();
        assertEquals("1990-5-12", picks.get(2));

        // back closes without a pick
        DialogHelper.showTaggedDialog("B-8", fm, "tags", 0, (code, tags) -> picks.add(code), true);
        idle();
        root.findViewById(R.id.btn_tagged_back).performClick();
        idle();
        assertNull(fm.findFragmentByTag("tags"));
        // Back added nothing, so only the three earlier picks remain.
        assertEquals(3, picks.size());
    }

    @Test
    public void shareDialogSharesTheLink() {
        // showShareDialogIfAvailable returns false and shows nothing for these inputs.
        assertFalse(DialogHelper.showShareDialogIfAvailable(fm, true, 1, 0, 0, "", 1, 5, "Novels", null, "Home", 0, 0, 1, ""));
        // canShow rejects these values even with a link, so showShareDialog is called directly
        // below.
        assertFalse(ShareDialogFragment.canShow(true, 2, 7, 0, "http://share.test/p/5", 1, 5, "Home"));
        DialogHelper.showShareDialog(fm, true, 2, 7, 12, "http://share.test/p/5", 1, 5, "Novels", "Classics", "", 0, 0);
        idle();
        View view = ((ShareDialogFragment) fm.findFragmentByTag("FRAG_VVP_SHARE")).getView();
        // The title joins the two names with " - ", and the bonus text uses the 7 passed as the
        // third argument.
        assertEquals("Novels - Classics", text(view, R.id.tv_share_title));
        assertEquals("Share to get 7 more days of reading", text(view, R.id.tv_share_bonus));
        // Sharing starts a chooser that wraps a send intent, with the title and link as text, and
        // then removes the share fragment.
        view.findViewById(R.id.btn_share).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Novels - Classics http://share.test/p/5", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(fm.findFragmentByTag("FRAG_VVP_SHARE"));
    }

    @Test
    public void payDialogAnswersUnpaid() {
        // days is defined by a day count and dates by a start and end time, so the two period
        // kinds render differently.
        SeriesItem days = new SeriesItem();
        days.limitDays = 30;
        SeriesItem dates = new SeriesItem();
        dates.startTime = 1704110400L;
        dates.endTime = 1735646400L;
        // chosen is a separate object with the same times as dates.
        SeriesItem chosen = new SeriesItem();
        chosen.startTime = 1704110400L;
        chosen.endTime = 1735646400L;
        PayDialogFragment.PayListener listener = (code, period, paid) -> picks.add(Arrays.asList(code, period, paid));
        DialogHelper.showPayDialog(fm, 2, 0, 41, "S-41", 1, "", "River Tales", "BUY-41", listener, true,
                new ArrayList<>(Arrays.asList(days, dates)), chosen, "Ask your library to buy it", "9.90");
        idle();
        // a second call while one is shown is ignored
        DialogHelper.showPayDialog(fm, 2, 0, 42, "S-42", 1, "", "Other", "BUY-42", listener, false, null, null, "", "1.00");
        idle();
        View view = fm.findFragmentByTag("FRAG_PAY").getView();
        assertEquals("River Tales", text(view, R.id.tv_pay_title));
        assertEquals("Price: 9.90", text(view, R.id.tv_pay_price));
        assertEquals("Ask your library to buy it", text(view, R.id.tv_pay_apply));
        RadioGroup periods = view.findViewById(R.id.rg_pay_periods);
        // The day-count item is labelled with its number of days; the dated item shows as a
        // start-to-end range.
        assertEquals("30 days", ((TextView) periods.getChildAt(0)).getText().toString());
        assertEquals("2024-01-01 to 2024-12-31", ((TextView) periods.getChildAt(1)).getText().toString());
        // The preselected button has id 2 before any click.
        assertEquals(2, periods.getCheckedRadioButtonId());

        // Clicking the first period changes the choice, so the listener gets BUY-41, the days item
        // and paid false.
        periods.getChildAt(0).performClick();
        view.findViewById(R.id.btn_pay).performClick();
        assertEquals(Arrays.asList((Object) Arrays.asList("BUY-41", days, false)), picks);
        // The dialog stays open after the unpaid answer and shows its result text; cancel then
        // removes the FRAG_PAY fragment.
        assertEquals("Payment not completed.", text(view, R.id.tv_pay_result));
        view.findViewById(R.id.btn_pay_cancel).performClick();
        idle();
        assertNull(fm.findFragmentByTag("FRAG_PAY"));
    }
}
