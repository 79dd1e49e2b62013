/*
 * Robolectric tests that drive DetailActivity and VideoPlayActivity only through their views, the
 * intents they start and the listeners a VideoView holds. The detail test checks the title, the
 * tabs and the intents of the two buttons. It also checks that moving the detail pager pauses a
 * separate play screen, and that a destroyed play screen leaves the application observer's count
 * unchanged. The play tests hand a shadow MediaPlayer with a 4000 ms duration to the prepared
 * listener. They then check the clock texts, the progress bar, capture into the static
 * VideoPlayActivity.arrSnapBmp, completion and the gallery round trip.
 */
package com.solrofen.mymoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.common.AppObserver;
import com.solrofen.mymoment.fragment.VideoPlayActivity;
import com.solrofen.mymoment.fragment.VideoTrimActivity;
import com.solrofen.mymoment.object.DetailObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * DetailActivity and the play screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayTest {

    /**
     * Resolved against the working directory, so the tests must run from the module root; the
     * captures below expect this file's frame as 48 wide and 64 high, against 64 by 48 for the
     * upright AppTest.strVideo.
     */
    static final String strRotated = new File("src/test/resources/colors_rot90.mp4").getAbsolutePath();

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the layout has no view with that id.
     */
    static String text(Activity act, int nId) {
        return ((TextView) act.findViewById(nId)).getText().toString();
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * checks on the path have already run when this returns; an unusable path leaves it finishing,
     * as the third test shows.
     */
    static VideoPlayActivity startPlay(String strPath) {
        return Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("videoPath", strPath)).setup().get();
    }

    @Test
    public void detailShowsTabsOpensScreensAndPausesOnSwipe() {
        DetailActivity act = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("videoPath", AppTest.strVideo)).setup().get();
        // The title is the file name of the path, so AppTest.strVideo must end in colors.mp4.
        assertEquals("colors.mp4", text(act, R.id.txt_Detail_Title));
        TabLayout tabLayout = act.findViewById(R.id.tab_Detail);
        assertEquals(2, tabLayout.getTabCount());
        assertEquals("VIDEO", ((TextView) tabLayout.getTabAt(0).getCustomView()).getText());
        assertEquals("TRIM", ((TextView) tabLayout.getTabAt(1).getCustomView()).getText());

        View decor = act.getWindow().getDecorView();
        VideoTrimTest.click(decor, "PLAY VIDEO");
        // getNextStartedActivity removes the intent it returns, so the call after the second click
        // sees the trim intent, not the play one again.
        Intent iPlay = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), iPlay.getComponent().getClassName());
        assertEquals(AppTest.strVideo, iPlay.getStringExtra("videoPath"));
        VideoTrimTest.click(decor, "TRIM VIDEO");
        Intent iTrim = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), iTrim.getComponent().getClassName());
        assertEquals(AppTest.strVideo, iTrim.getStringExtra("videoPath"));

        // a swipe pauses the video that plays
        VideoPlayActivity actPlay = startPlay(AppTest.strVideo);
        VideoView videoView = actPlay.findViewById(R.id.vp_VideoPlay);
        actPlay.findViewById(R.id.img_VideoPlay_Play).performClick();
        assertTrue(videoView.isPlaying());
        ((ViewPager) act.findViewById(R.id.ViewPager_Detail)).setCurrentItem(1, false);
        assertFalse(videoView.isPlaying());
        // a closed play screen no longer listens
        AppObserver observer = MMApplication.getInstance().getObserver();
        // setup().destroy() runs the whole life cycle, so any observer a play screen adds while
        // starting must be removed by destroy for the two counts to match.
        int nObservers = observer.countObservers();
        Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("videoPath", AppTest.strVideo)).setup().destroy();
        assertEquals(nObservers, observer.countObservers());

        act.findViewById(R.id.img_Detail_Back).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void playCaptureTurnedFrameAndOpenGallery() throws Exception {
        VideoPlayActivity act = startPlay(strRotated);
        VideoView videoView = act.findViewById(R.id.vp_VideoPlay);
        View imgPlay = act.findViewById(R.id.img_VideoPlay_Play);
        View imgGallery = act.findViewById(R.id.img_VideoPlay_Gallery);
        SeekBar seekProgress = act.findViewById(R.id.seek_VideoPlay);
        assertEquals("colors_rot90.mp4", text(act, R.id.txt_VideoPlay_Title));
        // The gallery button stays hidden until a capture exists.
        assertEquals(View.INVISIBLE, imgGallery.getVisibility());

        // Without media info for this exact data source the shadow player has nothing to prepare
        // from; MediaInfo(4000, 0) means a 4000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strRotated), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(strRotated);
        player.prepare();
        // The prepared listener is called by hand with this player, so the activity reads its 4000
        // ms duration: end time 00:04, SeekBar max 4000.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertEquals("00:04", text(act, R.id.txt_VideoPlay_EndTime));
        assertEquals(4000, seekProgress.getMax());

        // at 1.5 s the button plays, a touch pauses
        videoView.seekTo(1500);
        imgPlay.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, imgPlay.getVisibility());
        assertEquals("00:01", text(act, R.id.txt_VideoPlay_StartTime));
        assertEquals(1500, seekProgress.getProgress());
        // obtain(downTime 0, eventTime 0, ACTION_DOWN, x 1, y 1, metaState 0): a single press on
        // the video pauses it and brings the play button back.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, imgPlay.getVisibility());

        // the frame at 1.5 s is green, turned by the video's 90 degrees
        act.findViewById(R.id.img_VideoPlay_Capture).performClick();
        assertEquals(1, VideoPlayActivity.arrSnapBmp.size());
        DetailObject snap = VideoPlayActivity.arrSnapBmp.get(0);
        assertEquals(48, snap.getWidth());
        assertEquals(64, snap.getHeight());
        assertEquals("00:01 #1", snap.getTitle());
        AppTest.assertColour(0xFF008000, snap.getBmp());
        assertEquals(View.VISIBLE, imgGallery.getVisibility());
        // Capturing leaves the video playing, even though the touch above paused it.
        assertTrue(videoView.isPlaying());

        // the end resets the time and the progress
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        assertEquals("00:00", text(act, R.id.txt_VideoPlay_StartTime));
        assertEquals(0, seekProgress.getProgress());

        // the gallery's back closes this screen too
        imgGallery.performClick();
        Intent iGallery = shadowOf(act).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), iGallery.getComponent().getClassName());
        assertTrue(iGallery.getBooleanExtra("isFromPlay", false));
        shadowOf(act).receiveResult(iGallery, Activity.RESULT_OK, new Intent());
        assertTrue(act.isFinishing());
        assertTrue(VideoPlayActivity.arrSnapBmp.isEmpty());
    }

    @Test
    public void uprightCaptureBadPathClosesAndPlayerErrorDisablesPlay() {
        // A path with no file behind it makes the activity finish during setup.
        assertTrue(startPlay("/no/such/video.mp4").isFinishing());

        // a video with no rotation tag is snapped as it is
        VideoPlayActivity act = startPlay(AppTest.strVideo);
        // arrSnapBmp is static and outlives each activity, so it is emptied here to make the count
        // below exactly 1.
        VideoPlayActivity.arrSnapBmp.clear();
        act.findViewById(R.id.img_VideoPlay_Capture).performClick();
        assertEquals(1, VideoPlayActivity.arrSnapBmp.size());
        // Nothing was played or sought, so the frame is the one at 0 s: red, 64 wide and not
        // turned.
        assertEquals(64, VideoPlayActivity.arrSnapBmp.get(0).getWidth());
        AppTest.assertColour(0xFFFF0000, VideoPlayActivity.arrSnapBmp.get(0).getBmp());

        View imgPlay = act.findViewById(R.id.img_VideoPlay_Play);
        // Enabled first, so that the assertion shows the error listener disabling the button.
        imgPlay.setEnabled(true);
        // The listener gets a null player, MEDIA_ERROR_UNKNOWN and an extra of 0.
        shadowOf((VideoView) act.findViewById(R.id.vp_VideoPlay)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(imgPlay.isEnabled());
    }
}
