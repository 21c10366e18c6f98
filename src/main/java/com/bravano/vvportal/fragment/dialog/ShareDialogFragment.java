package com.bravano.vvportal.fragment.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

/**
 * Share dialog for a page or channel: shows its name and link (source); Share hands the name and
 * link to the system share chooser. shareOrAdd 1 is a plain share, 2 a share that adds shareAdd
 * days of reading within the share activity activityId; the bonus line shows while allowSAdd says
 * the user can still get it. The other arguments (type, channel id, position, ids, origin) describe
 * the caller's place and are not used by the dialog.
 */
public class ShareDialogFragment extends DialogFragment {

    /**
     * Only source, shareOrAdd and activityId decide the answer. A link is always required, and a
     * bonus share also needs a positive activityId. Any shareOrAdd other than 1 or 2 never shows.
     */
    public static boolean canShow(boolean allowSAdd, int shareOrAdd, int shareAdd, int activityId, String source, int type, int channelId, String pageName) {
        return !TextUtils.isEmpty(source) && (shareOrAdd == 1 || (shareOrAdd == 2 && activityId > 0));
    }

    public static ShareDialogFragment newInstance(boolean allowSAdd, int shareOrAdd, int shareAdd, int activityId, String source, int type, int channelId, String channelName, String subChannelName, String pageName, int position, long authIdentifyId, int fromWhere, String relevantCode) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("allowSAdd", allowSAdd);
        bundle.putInt("shareOrAdd", shareOrAdd);
        bundle.putInt("shareAdd", shareAdd);
        bundle.putString("source", source);
        bundle.putString("channelName", channelName);
        bundle.putString("subChannelName", subChannelName);
        bundle.putString("pageName", pageName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_dialog, container, false);
        Bundle args = getArguments();
        String name = args.getString("pageName");
        // Without a page name the channel name is used, with " - " and the sub-channel added when
        // there is one, as in "News - Sports".
        if (TextUtils.isEmpty(name)) {
            name = args.getString("channelName");
            if (!TextUtils.isEmpty(args.getString("subChannelName"))) {
                name = name + " - " + args.getString("subChannelName");
            }
        }
        String source = args.getString("source");
        ((TextView) view.findViewById(R.id.tv_share_title)).setText(name);
        ((TextView) view.findViewById(R.id.tv_share_link)).setText(source);

        TextView bonus = view.findViewById(R.id.tv_share_bonus);
        // The bonus line needs a bonus share, the user still eligible, and a positive day count.
        if (args.getInt("shareOrAdd") == 2 && args.getBoolean("allowSAdd") && args.getInt("shareAdd") > 0) {
            bonus.setText(getString(R.string.dialog_share_bonus, args.getInt("shareAdd")));
        } else {
            bonus.setVisibility(View.GONE);
        }

        // Name and link are joined with one space into a single plain-text message.
        String text = name + " " + source;
        view.findViewById(R.id.btn_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text);
            // The chooser lets the user pick any app that takes text; the dialog closes once the
            // share is handed off.
            startActivity(Intent.createChooser(send, getString(R.string.dialog_share)));
            dismiss();
        });
        view.findViewById(R.id.btn_share_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
