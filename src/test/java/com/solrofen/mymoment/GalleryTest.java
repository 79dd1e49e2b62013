/*
 * Robolectric tests of GalleryActivity and GalleryDetailActivity, run with native graphics so
 * bitmaps hold real pixels. Before each test, the static snapshot list in VideoTrimActivity is
 * refilled with three solid-colour 64 by 48 bitmaps, and both screens read from that list. Touches
 * are fed in through touch, which builds multi-pointer MotionEvents, and scale reads the zoom back
 * from the image matrix. Dialog texts are read with message from the latest AlertDialog.
 */
package com.solrofen.mymoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.common.Constant;
import com.solrofen.mymoment.common.ConstantUrl;
import com.solrofen.mymoment.fragment.VideoTrimActivity;
import com.solrofen.mymoment.object.DetailObject;
import com.solrofen.mymoment.views.TouchImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * The grid of snaps and the screen of one snap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Each test gets a fresh folder, later used as the upload target.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void snaps() {
        // The background part of every AsyncTask runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The list is static and outlives each test, so it is cleared first; otherwise the counts
        // would grow 3, 6, 9.
        VideoTrimActivity.arrSnapBmp.clear();
        for (int nColour : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            DetailObject snap = new DetailObject();
            snap.setBmp(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            snap.getBmp().eraseColor(nColour);
            // All three snapshots share one title; only the position tells which one a screen got.
            snap.setTitle("00:01 #1");
            snap.setWidth(64);
            snap.setHeight(48);
            VideoTrimActivity.arrSnapBmp.add(snap);
        }
    }

    static String message() {
        // Reads the most recent dialog, so it must be called right after the action that showed
        // one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void gridShowsSnapsAndTapOpensOne() {
        GalleryActivity act = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("isFromPlay", false)).setup().get();
        // The title counts the three snapshots added in snaps.
        assertEquals("Total 3 Image(s)", VideoPlayTest.text(act, R.id.txt_Gallery_Title));
        RecyclerView rvGallery = act.findViewById(R.id.rv_Gallery);
        assertEquals(3, ((GridLayoutManager) rvGallery.getLayoutManager()).getSpanCount());
        assertEquals(3, rvGallery.getChildCount());
        // The gap between the first two cells of the row must equal exactly 5 dp in pixels.
        assertEquals(Constant.dpToPx(act, 5), rvGallery.getChildAt(1).getLeft() - rvGallery.getChildAt(0).getRight());

        // Tapping the middle cell must open the detail screen with its position, 1.
        rvGallery.getChildAt(1).performClick();
        Intent iDetail = shadowOf(act).getNextStartedActivity();
        assertEquals(GalleryDetailActivity.class.getName(), iDetail.getComponent().getClassName());
        assertEquals(1, iDetail.getIntExtra("position", -1));

        act.findViewById(R.id.img_Gallery_Back).performClick();
        // Back finishes the screen with RESULT_OK.
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void snapZoomsSharesMailsUploadsAndSaves() throws Exception {
        ActivityController<GalleryDetailActivity> controller = Robolectric.buildActivity(GalleryDetailActivity.class,
                new Intent().putExtra("isFromPlay", false).putExtra("position", 2)).setup();
        GalleryDetailActivity act = controller.get();
        // Position 2 is the blue snapshot; the title and size are read back from it.
        assertEquals("00:01 #1", VideoPlayTest.text(act, R.id.txt_GalleryDetail_Title));
        assertEquals("64 X 48", VideoPlayTest.text(act, R.id.txt_GalleryDetail_Size));
        TouchImageView imgDetail = act.findViewById(R.id.img_GalleryDetail);
        // assertSame: the screen must show the very bitmap from the list, not a copy.
        assertSame(VideoTrimActivity.arrSnapBmp.get(2).getBmp(), ((BitmapDrawable) imgDetail.getDrawable()).getBitmap());

        // a pinch zooms in
        float fFitted = scale(imgDetail.getImageMatrix());
        // fFitted is the FIT_CENTER scale read before the first touch, so the zoom is measured
        // against the fitted picture.
        touch(imgDetail, MotionEvent.ACTION_DOWN, 80, 100);
        // The second finger goes down with pointer index 1 packed into the action's index bits.
        touch(imgDetail, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 100, 240, 100);
        // Each move spreads both fingers 15 px outward around x 160, so the span grows from 160 to
        // 280 px, a factor of 1.75.
        for (int i = 1; i <= 4; i++)
            touch(imgDetail, MotionEvent.ACTION_MOVE, 80 - 15 * i, 100, 240 + 15 * i, 100);
        assertTrue(scale(imgDetail.getImageMatrix()) > 1.2 * fFitted);

        // Both share buttons must wrap a send Intent in a chooser, with the subject, the store
        // link in the text, and the picture attached as a stream.
        for (int nId : new int[]{R.id.img_GalleryDetail_Facebook, R.id.img_GalleryDetail_Twitter}) {
            act.findViewById(nId).performClick();
            Intent iChooser = shadowOf(act).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, iChooser.getAction());
            Intent iShare = iChooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("MyMoment", iShare.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(iShare.getStringExtra(Intent.EXTRA_TEXT).contains(ConstantUrl.strAppUrl));
            assertNotNull(iShare.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // Mail prefers Gmail among the apps that take the picture
        for (String strPackage : new String[]{"com.google.android.gm", "org.example.mail"}) {
            // Registers two apps that answer an image send, so the mail button has a choice to
            // make.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = strPackage;
            info.activityInfo.name = strPackage + ".Compose";
            shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        }
        act.findViewById(R.id.img_GalleryDetail_Mail).performClick();
        assertEquals("com.google.android.gm", shadowOf(act).getNextStartedActivity().getComponent().getPackageName());

        // Dropbox: the first tap signs in, the return uploads
        File dropbox = folder.newFolder();
        // The test then expects the upload to land in this temporary folder.
        System.setProperty("dropbox.dir", dropbox.getPath());
        act.findViewById(R.id.img_GalleryDetail_Dropbox).performClick();
        // The first tap only signs in, so nothing is uploaded yet.
        assertEquals(0, dropbox.list().length);
        // Pausing then resuming plays the return to the screen.
        controller.pause().resume();
        // Runs what was posted to the main thread, such as the message dialog, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your Movement is started to share on Dropbox", message());
        assertEquals(1, dropbox.list().length);
        // ShadowLog keeps the app's log lines, so the upload's report can be found by its prefix.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("The uploaded file's rev is : ")));

        act.findViewById(R.id.img_GalleryDetail_Save).performClick();
        assertEquals("Your Movement saved in Photo Gallery", message());
        // Save must leave exactly one file in the MyMoment folder of external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "MyMoment").list().length);
    }

    @Test
    public void failedShareSaysSo() {
        // With the first snapshot's bitmap gone, sharing has nothing to send.
        VideoTrimActivity.arrSnapBmp.get(0).setBmp(null);
        // With no position extra, this test relies on the screen opening the first snapshot.
        GalleryDetailActivity act = Robolectric.buildActivity(GalleryDetailActivity.class).setup().get();
        act.findViewById(R.id.img_GalleryDetail_Facebook).performClick();
        assertEquals("Error While Sharing", message());
    }

    /**
     * Horizontal scale of the matrix; the zoom here is uniform, so one axis is enough.
     */
    static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Event times rise by 20 ms per event across all calls, so each event comes after the one
     * before it.
     */
    static long nTime = 0;

    /**
     * xy holds x, y pairs, one pair per pointer; each pointer id matches its index.
     */
    static void touch(View view, int nAction, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time 0; meta and button state 0; precision 1 on both axes; device, edge flags,
        // source and flags all 0.
        view.onTouchEvent(MotionEvent.obtain(0, nTime += 20, nAction, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
