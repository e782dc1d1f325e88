/*
 * Checks under Robolectric that a VideoNavigationView, moved from one VideoView to another, keeps
 * reporting progress to its listener after the view it left is detached.
 */
package com.tools.bucket.lab.superapplock.custom_views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A video's seek bar, which follows the video's progress by itself. */
@RunWith(RobolectricTestRunner.class)
public class VideoNavigationViewTest {

    /** As a video page's views are replaced: the seek bar moves to the new video view. */
    @Test
    public void theVideoViewLeftBehindStopsOnlyItsOwnProgress() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(host);
        host.setContentView(page);
        VideoView first = new VideoView(host);
        VideoView second = new VideoView(host);
        page.addView(first);
        page.addView(second);
        VideoNavigationView navigation = new VideoNavigationView(host);
        // A one-element array lets the lambda raise a count, since locals it captures must be
        // effectively final.
        int[] updates = {0};
        navigation.setListener((progress, videoTime) -> updates[0]++);
        navigation.setVideoView(first);
        navigation.setVideoView(second);
        // Detaching the view no longer followed must not stop the updates meant for the second
        // view.
        page.removeView(first);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Updates from before or during the detach are dropped, so only the next 500 ms count; two
        // or more there shows updates still arrive.
        updates[0] = 0;
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        page.removeView(second);
        assertTrue(updates[0] >= 2);
    }
}
