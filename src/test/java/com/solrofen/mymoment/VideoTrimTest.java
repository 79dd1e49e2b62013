/*
 * Robolectric tests for VideoTrimActivity, driven through the trimmer's Cancel and Save buttons,
 * the FPS dialog and the billing handler. Save writes a clip into the cache directory and brings
 * up the FPS dialog. Picking a rate extracts frames into the static VideoTrimActivity.arrSnapBmp
 * and opens the gallery, whose OK result finishes the screen and, on destroy, removes the clip.
 * The lock test shows three things: a purchase flag set before start reads false afterwards, a
 * locked rate with no network only warns, and a purchase through the handler removes the locks
 * while the dialog stays open. Background tasks run inline, and the main looper is idled to
 * deliver their results.
 */
package com.solrofen.mymoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.common.ConstantIAP;
import com.solrofen.mymoment.fragment.VideoTrimActivity;
import com.solrofen.mymoment.object.DetailObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The trim screen: the trimmer's result, the FPS dialog and its locks, the extraction.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTrimTest {

    @Before
    public void runTasksAtOnce() {
        // Every AsyncTask body then runs on the calling thread, so after a click the work is done
        // and only the results posted to the main looper still wait for it to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ActivityController<VideoTrimActivity> start(String strPath) {
        return Robolectric.buildActivity(VideoTrimActivity.class, new Intent().putExtra("videoPath", strPath)).setup();
    }

    /**
     * Clicks the view under root that shows strText.
     */
    static void click(View root, String strText) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, strText, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches views whose text contains strText, ignoring case, in traversal
        // order; the first match wins, and no match throws IndexOutOfBoundsException.
        views.get(0).performClick();
    }

    static Object field(Object object, Class<?> cls, String strName) throws Exception {
        // getDeclaredField looks only at cls itself, so cls must be the class that declares the
        // field, not a subclass.
        Field field = cls.getDeclaredField(strName);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void trimThenOneFpsFillsGalleryAndDeletesClip() {
        ActivityController<VideoTrimActivity> controller = start(AppTest.strVideo);
        VideoTrimActivity act = controller.get();
        // Save on the trimmer writes the clip into the activity's cache directory and hands its
        // Uri back, which brings up the FPS dialog.
        click(act.findViewById(R.id.vt_VideoTrim), "Save");
        File[] clips = act.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, clips.length);

        Dialog dlgFPS = ShadowDialog.getLatestDialog();
        assertTrue(dlgFPS.isShowing());
        dlgFPS.findViewById(R.id.txt_DlgFPS_One).performClick();
        // Runs the posted results of the inline extraction, which fill arrSnapBmp and start the
        // gallery.
        shadowOf(Looper.getMainLooper()).idle();

        // a frame each second of the 4 s clip: red, green, blue, white; the last one is clamped to the end
        ArrayList<DetailObject> arrSnap = VideoTrimActivity.arrSnapBmp;
        // Samples fall at 1, 2, 3 and 4 s, so the red first second is never taken; the 4 s sample
        // lands on the end and gets the last frame again, white.
        int[] colours = {0xFF008000, 0xFF0000FF, 0xFFFFFFFF, 0xFFFFFFFF};
        assertEquals(4, arrSnap.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(String.format("00:%02d #1", i + 1), arrSnap.get(i).getTitle());
            assertEquals(64, arrSnap.get(i).getWidth());
            assertEquals(48, arrSnap.get(i).getHeight());
            AppTest.assertColour(colours[i], arrSnap.get(i).getBmp());
        }
        Intent iGallery = shadowOf(act).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), iGallery.getComponent().getClassName());
        assertFalse(iGallery.getBooleanExtra("isFromPlay", true));

        // the gallery's back closes this screen too, and the clip goes with it
        shadowOf(act).receiveResult(iGallery, Activity.RESULT_OK, new Intent());
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // Destroying the activity is what deletes the trimmed clip from the cache.
        controller.destroy();
        assertFalse(clips[0].exists());
    }

    @Test
    public void locksStayUntilFramePurchaseIsStored() throws Exception {
        Context context = MMApplication.getInstance();
        assertFalse(ConstantIAP.getFramePurchase(context));
        // the billing restores what the store says: nothing is bought
        ConstantIAP.saveFramePurchase(context, true);
        VideoTrimActivity act = start(AppTest.strVideo).get();
        assertFalse(ConstantIAP.getFramePurchase(act));

        click(act.findViewById(R.id.vt_VideoTrim), "Save");
        Dialog dlgFPS = ShadowDialog.getLatestDialog();
        int[] locks = {R.id.img_DlgFPS_Five, R.id.img_DlgFPS_Ten, R.id.img_DlgFPS_Fifteen};
        for (int nId : locks)
            assertEquals(View.VISIBLE, dlgFPS.findViewById(nId).getVisibility());

        // With no active network, a click on a locked rate shows only the network alert and starts
        // no purchase.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dlgFPS.findViewById(R.id.img_DlgFPS_Ten).performClick();
        assertEquals(act.getString(R.string.network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Reads the activity's private billingProcessor, then BillingProcessor's private
        // eventHandler, through which the purchase below is reported to the screen.
        BillingProcessor.IBillingHandler handler = (BillingProcessor.IBillingHandler) field(
                field(act, VideoTrimActivity.class, "billingProcessor"), BillingProcessor.class, "eventHandler");
        // A purchase record naming ConstantIAP.IAPFrame with an empty signature; the handler
        // stores it, and the locks in the dialog, which is still open, are hidden.
        handler.onProductPurchased(ConstantIAP.IAPFrame, new TransactionDetails(new PurchaseInfo(
                "{\"productId\": \"" + ConstantIAP.IAPFrame + "\", \"orderId\": \"1\", \"purchaseToken\": \"t\"}", "")));
        assertTrue(ConstantIAP.getFramePurchase(act));
        for (int nId : locks)
            assertEquals(View.GONE, dlgFPS.findViewById(nId).getVisibility());

        // 5 FPS: a frame every 0.2 s
        dlgFPS.findViewById(R.id.txt_DlgFPS_Five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<DetailObject> arrSnap = VideoTrimActivity.arrSnapBmp;
        assertEquals(20, arrSnap.size());
        assertEquals("00:00 #1", arrSnap.get(3).getTitle());
        AppTest.assertColour(0xFFFF0000, arrSnap.get(3).getBmp());
        assertEquals("00:01 #1", arrSnap.get(4).getTitle());
        AppTest.assertColour(0xFF008000, arrSnap.get(4).getBmp());
        // one retriever stays open on the clip, until the screen goes
        File fileClip = new File(((Uri) field(act, VideoTrimActivity.class, "uriTempFile")).getPath());
        int nOpen = 0;
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().equals(fileClip.getCanonicalPath()))
                nOpen++;
        assertEquals(1, nOpen);
    }

    @Test
    public void cancelGoesBackAndMissingPathFinishes() {
        VideoTrimActivity act = start(AppTest.strVideo).get();
        click(act.findViewById(R.id.vt_VideoTrim), "Cancel");
        assertTrue(act.isFinishing());

        // With no videoPath extra, the activity shows a toast and finishes during setup.
        act = Robolectric.buildActivity(VideoTrimActivity.class).setup().get();
        assertEquals("Video File Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }
}
