/*
 * Stacks a full-size VideoView under a centred sample caller name on a fixed background colour.
 * setItem decides whether the video shows and loads the item's local file; startPreview,
 * stopPreview and release then play, pause and free that video. Every prepared player is set to
 * loop.
 */
package com.obviro.flashlight.view.callin;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.obviro.flashlight.R;
import com.obviro.flashlight.model.CallFlashItem;

/** A preview of the incoming-call screen: a sample caller over the theme's video, looping while previewing. */
public class CallInView extends FrameLayout {

    private final VideoView videoView;
    private CallFlashItem item;

    public CallInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF1A237E);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set on each prepare, because every setVideoPath prepares a new player, which
                // would otherwise play only once.
                mp.setLooping(true);
            }
        });
        // Added before the caller text, so that text draws on top of the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView caller = new TextView(context);
        caller.setText(R.string.sample_caller);
        caller.setTextColor(Color.WHITE);
        addView(caller, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the theme: its video, or the built-in look when it has no local file. */
    public void setItem(CallFlashItem item) {
        this.item = item;
        if (hasVideo()) {
            videoView.setVisibility(VISIBLE);
            // Only the visibility and the path change here; playback waits for startPreview.
            videoView.setVideoPath(item.getLocalPath());
        } else {
            videoView.setVisibility(GONE);
        }
    }

    /**
     * Stores the item without touching the video, so hasVideo and startPreview follow this item
     * while the view still shows whatever setItem loaded.
     */
    public void setPreviewItem(CallFlashItem item) {
        this.item = item;
    }

    private boolean hasVideo() {
        return item != null && !TextUtils.isEmpty(item.getLocalPath());
    }

    /**
     * Does nothing before any item is set or when the item has no local path.
     */
    public void startPreview() {
        if (hasVideo()) {
            videoView.start();
        }
    }

    public void stopPreview() {
        videoView.pause();
    }

    /**
     * Frees the video player; meant for when the view goes away.
     */
    public void release() {
        videoView.stopPlayback();
    }
}
