/*
 * Lets the user trim a video, pick a frame rate, and turn the trimmed clip into a list of timed
 * still frames before opening GalleryActivity. onCreate loads the path from the intent into the
 * trimmer and starts the billing processor. The trimmer calls getResult with the trimmed file,
 * which reads its length and shows the frame-rate dialog. A choice there runs getImages, which
 * fills the static arrSnapBmp list and then starts the gallery. A successful gallery result is
 * passed back to the caller; other non-cancel results are offered to the billing processor, and
 * onDestroy deletes the trimmed file and releases resources.
 */
package com.solrofen.mymoment.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.GalleryActivity;
import com.solrofen.mymoment.MMApplication;
import com.solrofen.mymoment.common.ConstantIAP;
import com.solrofen.mymoment.common.MyUtils;
import com.solrofen.mymoment.common.NetworkUtil;
import com.solrofen.mymoment.object.DetailObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoTrimActivity extends AppCompatActivity implements OnTrimVideoListener {

    /**
     * Frames leave this screen through this public static list rather than through the intent,
     * which carries only isFromPlay; getImages clears it before each extraction, so it holds
     * frames from the latest run alone.
     */
    public static ArrayList<DetailObject> arrSnapBmp = new ArrayList<>();
    /**
     * Frames per second of video to extract; stays 1 until a dialog option sets 1, 5, 10 or 15.
     */
    int FPS = 1;
    private static final int MOVE_GALLERY = 1;
    Activity act;
    String strPath;
    ImageView imgBack;
    TextView txtVideoName;
    K4LVideoTrimmer mVideoTrimmer;
    Uri uriTempFile;
    FFmpegMediaMetadataRetriever mmr;
    Dialog dlgFPS;
    TextView txtOne, txtFive, txtTen, txtFifteen;
    ImageView imgFive, imgTen, imgFifteen;
    private BillingProcessor billingProcessor;
    private boolean isReadyToPurchase = false;
    /**
     * Both values are in microseconds: duration is the trimmed clip's length and incrementer the
     * gap between extracted frames.
     */
    float duration, incrementer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_trim);
        strPath = getIntent().getStringExtra("videoPath");
        act = this;

        imgBack = (ImageView) findViewById(R.id.img_VideoTrim_Back);
        txtVideoName = (TextView) findViewById(R.id.txt_VideoTrim_Title);
        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.vt_VideoTrim);

        txtVideoName.setTypeface(MMApplication.fontRegular);

        // finish() does not end this method, so the click listener and the billing processor below
        // are still set up when the path is missing.
        if (strPath == null) {
            Toast.makeText(act, "Video File Not Found", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Shows the part after the last slash; with no slash lastIndexOf gives -1, so the
            // whole path is shown.
            txtVideoName.setText(strPath.substring(strPath.lastIndexOf("/") + 1, strPath.length()));

            if (mVideoTrimmer != null) {
                // Limits the trim range to 5 in the trimmer library's unit; trimmed output goes to
                // the app cache directory, and getResult or cancelAction is called back here.
                mVideoTrimmer.setMaxDuration(5);
                mVideoTrimmer.setOnTrimVideoListener(this);
                mVideoTrimmer.setDestinationPath(act.getCacheDir().getAbsolutePath() + "/");
                mVideoTrimmer.setVideoURI(Uri.parse(strPath));
            }
        }

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keeps the stored frame purchase flag up to date from Play billing events; the dialog
        // reads that flag to show or hide the lock icons over the 5, 10 and 15 options.
        BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                MyUtils.Log("onProductPurchased : " + productId + " : " + details.purchaseInfo.purchaseData.orderId);

                // Only the frame product sets the flag, but the icons are refreshed after any
                // purchase, using the stored value.
                if (productId.equals(ConstantIAP.IAPFrame))
                    ConstantIAP.saveFramePurchase(act, true);

                imgFive.setVisibility(ConstantIAP.getFramePurchase(act) ? View.GONE : View.VISIBLE);
                imgTen.setVisibility(ConstantIAP.getFramePurchase(act) ? View.GONE : View.VISIBLE);
                imgFifteen.setVisibility(ConstantIAP.getFramePurchase(act) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                MyUtils.Log("onBillingError : " + errorCode + " : " + error.toString());
            }

            @Override
            public void onBillingInitialized() {
                // purchase() is called from the lock icons only after this flag is set. The stored
                // flag is rewritten here only when at least one subscription is owned; an empty
                // list leaves it unchanged.
                isReadyToPurchase = true;
                MyUtils.Log("onBillingInitialized : " + billingProcessor.listOwnedSubscriptions().toString());

                if (billingProcessor.listOwnedSubscriptions().size() != 0) {
                    List<String> subs = billingProcessor.listOwnedSubscriptions();
                    ConstantIAP.saveFramePurchase(act, subs.contains(ConstantIAP.IAPFrame));
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                MyUtils.Log("onPurchaseHistoryRestored : ");
                // Restoring history sets the flag straight from the processor's record for the
                // frame product, so it can also be cleared.
                ConstantIAP.saveFramePurchase(act, billingProcessor.isPurchased(ConstantIAP.IAPFrame));
            }
        };

        billingProcessor = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY", billingHandler);
    }

    @Override
    public void getResult(final Uri uri) {

        uriTempFile = uri;
        MyUtils.dismissProgress();
        MyUtils.Log(uriTempFile.getPath() + " Video Path");

        if (null == dlgFPS || !dlgFPS.isShowing()) {
            // This retriever is used only to read the duration; getImages releases it and opens
            // new ones for frame reads.
            mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(uriTempFile.getPath());
            String time = mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            // milliseconds to microseconds, the unit getFrameAtTime expects
            duration = Float.valueOf(time) * 1000;

            showFPSDialog();
        }
    }

    @Override
    public void cancelAction() {
        MyUtils.dismissProgress();
        mVideoTrimmer.destroy();
        onBackPressed();
    }

    public void showFPSDialog() {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it there, so dialog views are created on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dlgFPS = new Dialog(act, R.style.dialog);
                // The dialog cannot be dismissed by back or an outside touch; it closes only
                // through the close icon or by choosing a rate.
                dlgFPS.setCancelable(false);
                dlgFPS.setCanceledOnTouchOutside(false);
                dlgFPS.setContentView(R.layout.dlg_fps);
                txtOne = (TextView) dlgFPS.findViewById(R.id.txt_DlgFPS_One);
                txtFive = (TextView) dlgFPS.findViewById(R.id.txt_DlgFPS_Five);
                txtTen = (TextView) dlgFPS.findViewById(R.id.txt_DlgFPS_Ten);
                txtFifteen = (TextView) dlgFPS.findViewById(R.id.txt_DlgFPS_Fifteen);

                imgFive = (ImageView) dlgFPS.findViewById(R.id.img_DlgFPS_Five);
                imgTen = (ImageView) dlgFPS.findViewById(R.id.img_DlgFPS_Ten);
                imgFifteen = (ImageView) dlgFPS.findViewById(R.id.img_DlgFPS_Fifteen);
                txtOne.setTypeface(MMApplication.fontBold);
                txtFive.setTypeface(MMApplication.fontBold);
                txtTen.setTypeface(MMApplication.fontBold);
                txtFifteen.setTypeface(MMApplication.fontBold);

                // Lock icons show while the frame product is not recorded as purchased and are
                // hidden once it is.
                imgFive.setVisibility(ConstantIAP.getFramePurchase(act) ? View.GONE : View.VISIBLE);
                imgTen.setVisibility(ConstantIAP.getFramePurchase(act) ? View.GONE : View.VISIBLE);
                imgFifteen.setVisibility(ConstantIAP.getFramePurchase(act) ? View.GONE : View.VISIBLE);

                // One frame per second is marked as the default, matching the initial FPS value.
                txtOne.setSelected(true);

                dlgFPS.findViewById(R.id.img_DlgFPS_Close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlgFPS.dismiss();
                    }
                });

                txtOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each rate option sets FPS before starting getImages, because
                        // onPreExecute reads it to compute the frame step.
                        FPS = 1;
                        txtOne.setSelected(true);
                        txtFive.setSelected(false);
                        txtTen.setSelected(false);
                        txtFifteen.setSelected(false);
                        new getImages().execute();
                        dlgFPS.dismiss();
                    }
                });

                txtFive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FPS = 5;
                        txtOne.setSelected(false);
                        txtFive.setSelected(true);
                        txtTen.setSelected(false);
                        txtFifteen.setSelected(false);

                        new getImages().execute();
                        dlgFPS.dismiss();
                    }
                });

                txtTen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FPS = 10;
                        txtOne.setSelected(false);
                        txtFive.setSelected(false);
                        txtTen.setSelected(true);
                        txtFifteen.setSelected(false);

                        new getImages().execute();
                        dlgFPS.dismiss();
                    }
                });

                txtFifteen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FPS = 15;
                        txtOne.setSelected(false);
                        txtFive.setSelected(false);
                        txtTen.setSelected(false);
                        txtFifteen.setSelected(true);
                        new getImages().execute();
                        dlgFPS.dismiss();
                    }
                });

                imgFive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All three lock icons start the same frame purchase; without a connection
                        // an alert is shown instead, and with a connection nothing happens until
                        // billing is initialized.
                        if (NetworkUtil.getConnectivityStatus(act)) {
                            if (isReadyToPurchase) {
                                billingProcessor.purchase(act, ConstantIAP.IAPFrame);
                            }
                        } else {
                            MyUtils.showAlertDialog(act, getString(R.string.network), "OK");
                        }
                    }
                });

                imgTen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NetworkUtil.getConnectivityStatus(act)) {
                            if (isReadyToPurchase) {
                                billingProcessor.purchase(act, ConstantIAP.IAPFrame);
                            }
                        } else {
                            MyUtils.showAlertDialog(act, getString(R.string.network), "OK");
                        }
                    }
                });

                imgFifteen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NetworkUtil.getConnectivityStatus(act)) {
                            if (isReadyToPurchase) {
                                billingProcessor.purchase(act, ConstantIAP.IAPFrame);
                            }
                        } else {
                            MyUtils.showAlertDialog(act, getString(R.string.network), "OK");
                        }
                    }
                });
                dlgFPS.show();
            }
        });
    }

    /**
     * Extracts frames from the trimmed file in the background while a progress dialog is shown,
     * then opens the gallery if any frames were produced.
     */
    private class getImages extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyUtils.showProgress(act, "Loading...");
            arrSnapBmp.clear();
            // Integer division is done before storing, so FPS 15 gives 66666 microseconds rather
            // than 66666.67.
            incrementer = 1000000 / FPS;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Bitmap bmp;
                DetailObject mDetail;
                try {
                    int i = 0;
                    // The loop checks i before adding the step, so the first frame is at one step
                    // and the last can reach or pass the end. For a 5000 ms clip at FPS 5,
                    // duration is 5,000,000 and the step 200,000, giving 25 frames at 200,000
                    // through 5,000,000; at FPS 15 it gives 76 frames.
                    while (i < duration) {
                        // the position advances before the frame is taken
                        i += incrementer;
                        MyUtils.Log(i + " ===>>>");
                        // A new retriever is opened on the trimmed file for each frame after the
                        // previous one is released, so only one is held at a time; the last stays
                        // in mmr until onDestroy.
                        if (mmr != null) mmr.release();
                        mmr = new FFmpegMediaMetadataRetriever();
                        mmr.setDataSource(uriTempFile.getPath());
                        bmp = mmr.getFrameAtTime(i, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Encoding to PNG and decoding back gives a fresh bitmap separate from the
                        // one the retriever returned; PNG is lossless, so the quality value has no
                        // effect.
                        bmp.compress(Bitmap.CompressFormat.PNG, 80, stream);
                        byte[] byteArray = stream.toByteArray();
                        bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));

                        String rotation = mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        // A missing or empty rotation string means no rotation, and the frame is
                        // kept as decoded.
                        if (rotation != null && rotation.length() > 0) {
                            // The frame is turned by the clip's rotation tag in degrees; for a
                            // value of 90 the new bitmap has width and height swapped.
                            int rotationInt = Integer.valueOf(rotation);
                            MyUtils.Log("Rotation : " + rotationInt);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotationInt);
                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                        }

                        mDetail = new DetailObject();

                        mDetail.setBmp(bmp);

                        // i / 1000 turns microseconds into milliseconds with integer division
                        // before splitting into minutes and remaining seconds. At i = 65,000,000
                        // this gives 65 seconds and 1 minute, so the title is "01:05 #1".
                        long BmSeconds = TimeUnit.MILLISECONDS.toSeconds(i / 1000);
                        long BmMinutes = TimeUnit.MILLISECONDS.toMinutes(i / 1000);
                        String timer = String.format("%02d:%02d #1", BmMinutes, BmSeconds - TimeUnit.MINUTES.toSeconds(BmMinutes));

                        mDetail.setTitle(timer);
                        // Height and width are taken from the final, possibly rotated, bitmap.
                        mDetail.setHeight(bmp.getHeight());
                        mDetail.setWidth(bmp.getWidth());

                        arrSnapBmp.add(mDetail);
                        if (null != bmp) {
                            try {
                                if (bmp.isRecycled()) {
                                    bmp.recycle();
                                }
                            } catch (RuntimeException ex) {
                                MyUtils.Log(ex.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (OutOfMemoryError e) {
                MyUtils.Log(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                MyUtils.dismissProgress();
                MyUtils.Log("Images Size : " + arrSnapBmp.size());

                // The gallery opens only when at least one frame was extracted; otherwise the
                // progress closes and the user stays on this screen.
                if (arrSnapBmp.size() > 0) {
                    Intent intent = new Intent(act, GalleryActivity.class);
                    intent.putExtra("isFromPlay", false);
                    startActivityForResult(intent, MOVE_GALLERY);
                }
            } catch (IllegalStateException e) {
                MyUtils.Log(e.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the gallery returns OK, this screen reports OK to its own caller and closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == MOVE_GALLERY) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        } else if (resultCode != RESULT_CANCELED) {
            // Results that are neither OK nor cancelled go to the billing processor, and to the
            // base handler again if it does not handle them.
            if (billingProcessor != null && !billingProcessor.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the trimmed file from the cache so it is not left behind.
        if (uriTempFile != null) {
            File deleteFile = new File(uriTempFile.getPath());
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        }
        // Releases the last frame retriever and the trimmer, and dismisses the dialog if it is
        // still showing.
        if (mmr != null) mmr.release();
        if (mVideoTrimmer != null) mVideoTrimmer.destroy();
        if (dlgFPS != null && dlgFPS.isShowing()) {
            dlgFPS.dismiss();
        }
    }
}
