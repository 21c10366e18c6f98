/*
 * Shows a title and a duration in a small toolbar fragment. Both values live only in the
 * fragment's arguments bundle: newInstance and setItem write them there, and showItem copies them
 * into the two text views. Arguments are kept when the system recreates the fragment, so the shown
 * item survives that.
 */
package com.bravano.vvportal.multimedia.video;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.helpers.VideoToolbarHelper;

/**
 * The toolbar of the item that plays (title and duration), added by VideoToolbarHelper to
 * frag_container_video_toolbar under the tag FRAG_VIDEO_TOOLBAR.
 */
public class VideoToolbarFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DURATION = "duration";

    private TextView tvTitle;
    private TextView tvTime;

    public static VideoToolbarFragment newInstance(String title, int duration) {
        VideoToolbarFragment fragment = new VideoToolbarFragment();
        // The bundle must be set before setItem, because setItem writes into getArguments() and
        // would otherwise get null.
        fragment.setArguments(new Bundle());
        fragment.setItem(title, duration);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_toolbar, container, false);
        tvTitle = v.findViewById(R.id.tv_video_toolbar_title);
        tvTime = v.findViewById(R.id.tv_video_toolbar_time);
        // Fills the new views from the arguments, including any values that setItem stored before
        // the view existed.
        showItem();
        return v;
    }

    /** Shows another item; duration in milliseconds. */
    public void setItem(String title, int duration) {
        getArguments().putString(ARG_TITLE, title);
        getArguments().putInt(ARG_DURATION, duration);
        // tvTitle is null until onCreateView has run, so an early call only stores the values;
        // onCreateView shows them later.
        if (tvTitle != null) {
            showItem();
        }
    }

    private void showItem() {
        tvTitle.setText(getArguments().getString(ARG_TITLE));
        VideoToolbarHelper.setDurationText(tvTime, getArguments().getInt(ARG_DURATION));
    }
}
