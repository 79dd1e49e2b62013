/*
 * Shows one snapshot at full size with zoom, and offers sharing, email, a Dropbox upload and
 * saving to storage. onCreate finds the image in the same static list GalleryActivity used, using
 * the "isFromPlay" and "position" extras, builds a Dropbox session and wires the buttons. The
 * Dropbox upload spans several callbacks: a tap while the session is unlinked starts OAuth and
 * sets isButtonClicked. onResume then completes authentication and replays the tap, which starts
 * UploadImage in the background. Save puts the picture into the media store and also writes a JPEG
 * file to a folder named after the app on external storage.
 */
package com.solrofen.mymoment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.common.ConstantUrl;
import com.solrofen.mymoment.common.MyUtils;
import com.solrofen.mymoment.fragment.VideoPlayActivity;
import com.solrofen.mymoment.fragment.VideoTrimActivity;
import com.solrofen.mymoment.object.DetailObject;
import com.solrofen.mymoment.views.TouchImageView;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GalleryDetailActivity extends AppCompatActivity {

    Activity act;
    ImageView imgFb, imgTwitter, imgMail, imgDropbox, imgSave, imgBack;
    TextView txtTitle, txtSize;
    TouchImageView imgDetail;
    int nPos;
    DetailObject objDetail;
    boolean isFromPlay;
    private DropboxAPI<AndroidAuthSession> mDBApi;
    /**
     * True only while an authentication started by the Dropbox button is pending, so onResume
     * knows to repeat the upload tap; it is cleared when the upload begins.
     */
    boolean isButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        act = this;

        isFromPlay = getIntent().getBooleanExtra("isFromPlay", false);
        nPos = getIntent().getIntExtra("position", 0);
        // The position defaults to 0; an index outside the list throws IndexOutOfBoundsException
        // here.
        if (isFromPlay)
            objDetail = VideoPlayActivity.arrSnapBmp.get(nPos);
        else
            objDetail = VideoTrimActivity.arrSnapBmp.get(nPos);

        initialize_session();

        imgBack = (ImageView) findViewById(R.id.img_GalleryDetail_Back);
        imgFb = (ImageView) findViewById(R.id.img_GalleryDetail_Facebook);
        imgTwitter = (ImageView) findViewById(R.id.img_GalleryDetail_Twitter);
        imgMail = (ImageView) findViewById(R.id.img_GalleryDetail_Mail);
        imgDropbox = (ImageView) findViewById(R.id.img_GalleryDetail_Dropbox);
        imgSave = (ImageView) findViewById(R.id.img_GalleryDetail_Save);
        txtTitle = (TextView) findViewById(R.id.txt_GalleryDetail_Title);
        txtSize = (TextView) findViewById(R.id.txt_GalleryDetail_Size);
        imgDetail = (TouchImageView) findViewById(R.id.img_GalleryDetail);

        txtTitle.setTypeface(MMApplication.fontRegular);
        txtSize.setTypeface(MMApplication.fontRegular);

        txtTitle.setText(objDetail.getTitle());
        // Shows the size as width by height, for example "1280 X 720".
        txtSize.setText(objDetail.getWidth() + " X " + objDetail.getHeight());
        imgDetail.setImageBitmap(objDetail.getBmp());


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imgFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    // insertImage stores a new copy of the bitmap, titled "share", in the shared
                    // media store on every tap and returns its content URI string. If it returns
                    // null, Uri.parse throws a NullPointerException, which the catch below turns
                    // into an error dialog.
                    String path = MediaStore.Images.Media.insertImage(act.getContentResolver(), objDetail.getBmp(), "share", null);
                    Uri screenshotUri = Uri.parse(path);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("I posted via %s (Download it from Play Store : %s)", getString(R.string.app_name), ConstantUrl.strAppUrl));
                    // The chooser lets the user pick any app that accepts images; no particular
                    // app is targeted.
                    startActivity(Intent.createChooser(shareIntent, "Share"));

                } catch (NullPointerException e) {
                    MyUtils.showDoneToastDialog(act, "Error While Sharing", false);
                }
            }
        });

        // Builds the same image share intent and chooser as the button above.
        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    String path = MediaStore.Images.Media.insertImage(act.getContentResolver(), objDetail.getBmp(), "share", null);
                    Uri screenshotUri = Uri.parse(path);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("I posted via %s (Download it from Play Store : %s)", getString(R.string.app_name), ConstantUrl.strAppUrl));
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                } catch (NullPointerException e) {
                    MyUtils.showDoneToastDialog(act, "Error While Sharing", false);
                }
            }
        });

        imgMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("image/*");

                    String path = MediaStore.Images.Media.insertImage(act.getContentResolver(), objDetail.getBmp(), "share", null);
                    Uri screenshotUri = Uri.parse(path);

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("I posted via %s (Download it from Play Store : %s)", getString(R.string.app_name), ConstantUrl.strAppUrl));

                    // Prefer the Gmail app when it is installed
                    final PackageManager pm = act.getPackageManager();
                    // Lists every activity that can take this send intent. The loop keeps the last
                    // one that passes the package or name test, and if none passes the intent
                    // stays implicit and the system chooses.
                    final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                    ResolveInfo best = null;
                    for (final ResolveInfo info : matches)
                        if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                            best = info;
                    if (best != null)
                        emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                    // If no app can handle the intent, the ActivityNotFoundException is caught and
                    // nothing is shown to the user.
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException ex) {

                    }
                } catch (NullPointerException e) {
                    MyUtils.showDoneToastDialog(act, "Error While Sharing", false);
                }
            }
        });

        imgDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a linked session the upload starts at once, and the dialog appears before
                // the upload finishes. Otherwise OAuth opens outside this activity, and onResume
                // continues the upload on return.
                if (mDBApi.getSession().isLinked()) {
                    isButtonClicked = false;
                    MyUtils.showAlertDialog(act, "Your Movement is started to share on Dropbox", "OK");
                    new UploadImage().execute();
                } else {
                    isButtonClicked = true;
                    mDBApi.getSession().startOAuth2Authentication(GalleryDetailActivity.this);
                }
            }
        });

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // saveImageToGallery first inserts the view's rendered image into the media store.
                // If the folder cannot be created, the method then returns with no confirmation,
                // after that first insert has already happened.
                saveImageToGallery();
                File pictureFile = getOutputMediaFile();
                if (pictureFile == null) {
                    return;
                }
                try {
                    // Writes the full bitmap as JPEG at quality 100. Any exception while writing
                    // returns without showing the saved dialog.
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    objDetail.getBmp().compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                MyUtils.showAlertDialog(act, "Your Movement saved in Photo Gallery", "OK");
            }
        });

    }

    protected void initialize_session() {
        AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<>(session);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mDBApi.getSession().authenticationSuccessful()) {
            try {
                mDBApi.getSession().finishAuthentication();
                if (isButtonClicked)
                    imgDropbox.callOnClick();
                MyUtils.Log("Access Token received");
            } catch (IllegalStateException e) {
                MyUtils.Log(e.toString());
            }
        }
    }

    /**
     * Returns null when the app folder is missing and cannot be created. The name uses a timestamp
     * down to the second, so two saves within the same second get the same file name and the
     * second overwrites the first.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    private void saveImageToGallery() {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // The drawing cache holds what the view is drawing right now, so this saves the on-screen
        // rendering rather than objDetail's own bitmap.
        imgDetail.setDrawingCacheEnabled(true);
        Bitmap bitmap = imgDetail.getDrawingCache();

        MediaStore.Images.Media.insertImage(act.getContentResolver(), bitmap, timeStamp, "");

    }

    /**
     * Uses the same naming as getOutputMediaFile but inside the app's cache directory, where it
     * serves as the staging file for the upload.
     */
    private File getOutputMediaTempFile() {
        File mediaStorageDir = new File(getCacheDir(), getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Runs on a background thread. It writes a JPEG at quality 90 to a cache file, streams it to
     * Dropbox and returns the revision string, or null on failure.
     */
    public class UploadImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... voids) {
            DropboxAPI.Entry response = null;
            try {
                File pictureFile = getOutputMediaTempFile();
                if (pictureFile == null) {
                    return null;
                }

                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    // If compressing fails, the error is only printed and the upload still sends
                    // whatever the file holds.
                    objDetail.getBmp().compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MyUtils.Log(pictureFile.getPath() + " : " + pictureFile.getName());

                FileInputStream inputStream = new FileInputStream(pictureFile);
                // Passes the bare file name as the remote path and the file size as the length.
                response = mDBApi.putFile(pictureFile.getName(), inputStream, pictureFile.length(), null, null);
                inputStream.close();
                MyUtils.Log("The uploaded file's rev is : " + response.rev);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null when the cache folder could not be made, when any exception occurred,
            // or when no response came back.
            return response != null ? response.rev : null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Logs "true RESULT" when no revision came back and "false RESULT" otherwise; the user
            // gets no feedback either way.
            MyUtils.Log((s == null || s.isEmpty()) + " RESULT");
        }
    }
}
