/*
 * Helpers for a video screen's toolbar fragment and its media items. The status helpers change
 * MediaItem fields inside a MediaSource and then ask the optional MediaProgressListener to redraw
 * one row or all rows. A single row is found by looking the position up in the listener's own
 * list. The remaining helpers format durations and record a playback position for the logged-in
 * member.
 */
package com.bravano.vvportal.helpers;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.multimedia.MediaUtils;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaSource;
import com.bravano.vvportal.multimedia.listener.MediaProgressListener;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;

import java.util.Iterator;

public class VideoToolbarHelper {
    public static int scaleProgress(int progress, int duration, int max) {
        // Float division keeps fractions: progress 30000 of duration 120000 with max 1000 gives
        // 250. A duration of 0 makes the quotient infinite or NaN before rounding.
        return Math.round((float) progress / duration * max);
    }

    public static VideoToolbarFragment findVideoToolbar(FragmentManager fm) {
        return (VideoToolbarFragment) fm.findFragmentByTag("FRAG_VIDEO_TOOLBAR");
    }

    public static void updateMediaState(int position, int progress, Book book, MediaSource mediaSource, MediaProgressListener mediaProgressListener) {
        // Only positions the book allows are updated: every position with full access, otherwise
        // positions up to and including trialCount. Items with status 2 or 5 are left untouched.
        if (MediaSource.isFullAccess(book) || position <= mediaSource.trialCount) {
            MediaItem item = MediaUtils.getMediaItem(mediaSource, position);
            if (item.status != 2 && item.status != 5) {
                item.progress = progress;
                // Progress below 100 forces status 1.
                if (progress < 100 && item.status != 1) {
                    item.status = 1;
                }

                if (mediaProgressListener != null) {
                    int itemIndex = MediaUtils.findItemIndex(mediaProgressListener.getItems(), position);
                    // A negative index means the listener's list does not hold this position, so
                    // no row is refreshed.
                    if (itemIndex >= 0) {
                        mediaProgressListener.refreshItem(itemIndex);
                    }
                }
            }
        }

    }

    public static void setMediaStatus(int position, int status, MediaSource mediaSource, MediaProgressListener mediaProgressListener) {
        // Unlike updateMediaState, this sets the status with no access check and no check of the
        // current status.
        MediaItem item = MediaUtils.getMediaItem(mediaSource, position);
        item.status = status;
        if (mediaProgressListener != null) {
            int itemIndex = MediaUtils.findItemIndex(mediaProgressListener.getItems(), position);
            if (itemIndex >= 0) {
                mediaProgressListener.refreshItem(itemIndex);
            }
        }

    }

    public static void setAllMediaStatus(int status, MediaSource mediaSource, MediaProgressListener mediaProgressListener) {
        Iterator<MediaItem> iterator = mediaSource.items.iterator();

        while (iterator.hasNext()) {
            MediaItem item = iterator.next();
            item.status = status;
        }

        if (mediaProgressListener != null) {
            mediaProgressListener.refreshAll();
        }

    }

    public static void addVideoToolbar(FragmentTransaction ft, Fragment fragment) {
        ft.add(R.id.frag_container_video_toolbar, fragment, "FRAG_VIDEO_TOOLBAR");
        // The transaction commits at once, and the tag is the one findVideoToolbar looks up.
        ft.commit();
    }

    public static void setDurationText(TextView tv, int duration) {
        // Milliseconds are truncated to whole seconds: 125400 gives 125, shown as "02:05".
        duration /= 1000;
        formatTime(tv, duration);
    }

    private static void formatTime(TextView tv, int time) {
        int min = time / 60;
        int sec = time % 60;
        String minStr = "";
        // Each part is zero-padded to two digits, but minutes are not capped, so 6000 seconds
        // shows as "100:00".
        minStr = min >= 10 ? minStr + min : minStr + "0" + min;
        minStr = minStr + ":";
        minStr = sec >= 10 ? minStr + sec : minStr + "0" + sec;
        tv.setText(minStr);
    }

    public static void saveProgress(MediaSource mediaSource, int position) {
        // The member id is read from the application, so a member must be set; the timestamp is
        // the current time in milliseconds.
        ProgressSaver.getInstance().save(mediaSource.id, VVPApplication.instance.member.id, mediaSource.type, position, System.currentTimeMillis(), mediaSource.type);
    }
}
