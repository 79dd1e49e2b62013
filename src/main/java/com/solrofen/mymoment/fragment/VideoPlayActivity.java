/*
 * Plays the video whose path arrives in the "videoPath" intent extra and lets the user capture
 * still frames from it. A VideoView handles playback. An FFmpegMediaMetadataRetriever opened on
 * the same path decodes the frame at the seek bar's position. Each capture is rotated upright,
 * stored in the static arrSnapBmp list and shown as the gallery thumbnail. While playing, a
 * Handler reposts runblProgress every second to advance the seek bar and elapsed time. Play stays
 * disabled until onPrepared supplies the duration. An app-wide observer can pause playback, and an
 * OK result from the gallery closes this screen with RESULT_OK.
 */
package com.solrofen.mymoment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solrofen.MyMovementAndroid.R;
import com.solrofen.mymoment.GalleryActivity;
import com.solrofen.mymoment.MMApplication;
import com.solrofen.mymoment.common.MyUtils;
import com.solrofen.mymoment.common.ObserverID;
import com.solrofen.mymoment.object.DetailObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoPlayActivity extends AppCompatActivity implements Observer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Request code for the gallery screen, matched in onActivityResult.
     */
    private static final int MOVE_GALLERY = 1;
    String strPath;
    /**
     * Both in milliseconds; nCurrentDuration is the position last sampled by setProgressUpdater,
     * which the capture title reuses.
     */
    int nCurrentDuration, nTotalDuration;
    TextView txtVideoName, txtStartTime, txtEndTime;
    VideoView videoView;
    ImageView imgBack, imgPlay, imgCapture;
    CircleImageView imgGallery;
    SeekBar seekProgress;
    Activity act;
    /**
     * Static, so captures outlive this activity instance; in this class they are cleared only in
     * onBackPressed.
     */
    public static ArrayList<DetailObject> arrSnapBmp = new ArrayList<>();
    FFmpegMediaMetadataRetriever mmr;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_play);
        strPath = getIntent().getStringExtra("videoPath");

        act = this;
        // Registered here and removed in onDestroy, so update can only arrive while this activity
        // exists.
        MMApplication.getInstance().getObserver().addObserver(this);
        imgBack = (ImageView) findViewById(R.id.img_VideoPlay_Back);
        imgPlay = (ImageView) findViewById(R.id.img_VideoPlay_Play);
        imgCapture = (ImageView) findViewById(R.id.img_VideoPlay_Capture);
        imgGallery = (CircleImageView) findViewById(R.id.img_VideoPlay_Gallery);
        txtVideoName = (TextView) findViewById(R.id.txt_VideoPlay_Title);
        txtStartTime = (TextView) findViewById(R.id.txt_VideoPlay_StartTime);
        txtEndTime = (TextView) findViewById(R.id.txt_VideoPlay_EndTime);
        videoView = (VideoView) findViewById(R.id.vp_VideoPlay);
        seekProgress = (SeekBar) findViewById(R.id.seek_VideoPlay);

        txtVideoName.setTypeface(MMApplication.fontRegular);
        txtStartTime.setTypeface(MMApplication.fontRegular);
        txtEndTime.setTypeface(MMApplication.fontRegular);

        // Kept disabled until onPrepared, since the duration and seek bar maximum are not known
        // yet.
        imgPlay.setEnabled(false);
        videoView.setEnabled(false);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        videoView.setVideoURI(Uri.parse(strPath));

        try {

            // A separate decoder on the same path, so frames can be pulled on demand without
            // touching VideoView playback; if the path is rejected the activity finishes.
            mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(strPath);

        } catch(IllegalArgumentException ex) {
            finish();
            ex.printStackTrace();
        }


        // Re-enters setProgressUpdater, which reposts this runnable while the video plays, forming
        // a once-per-second loop.
        runblProgress = new Runnable() {
            public void run() {
                setProgressUpdater();
            }
        };

        // Shows the last path segment, e.g. "/sdcard/a/clip.mp4" gives "clip.mp4"; with no slash,
        // lastIndexOf returns -1, so the whole path is shown.
        txtVideoName.setText(strPath.substring(strPath.lastIndexOf("/") + 1, strPath.length()));

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseVideo();
            }
        });

        // Any touch toggles playback; returning false leaves the event to the VideoView as well.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                playPauseVideo();
                return false;
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result under MOVE_GALLERY, so closing it with RESULT_OK also closes
                // this screen through onActivityResult.
                Intent intent = new Intent(act, GalleryActivity.class);
                intent.putExtra("isFromPlay", true);
                startActivityForResult(intent, MOVE_GALLERY);

            }
        });


        imgCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first holds the position steady while the frame is decoded.
                videoView.pause();

                MyUtils.Log(seekProgress.getProgress() + " Progress");
                // progress is in milliseconds, the frame time in microseconds
                Bitmap bmpFullCapture = mmr.getFrameAtTime(seekProgress.getProgress() * 1000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                // Rotation metadata is in degrees; a video with no tag is upright. A snapshot is
                // only taken when the frame decodes; otherwise nothing is added and the video
                // stays paused.
                String rot = mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // For example a tag of "90" gives 90 degrees; a tag that is not an integer makes
                // Integer.valueOf throw NumberFormatException.
                int rota = rot != null && rot.length() > 0 ? Integer.valueOf(rot) : 0;
                MyUtils.Log("Rotation : "+rota);
                Matrix matrix = new Matrix();
                matrix.postRotate(rota);
                if (bmpFullCapture == null) {
                    Log.e("ERR", "Failed to decode resource - ");
                } else {
                    // Copies the whole frame through the rotation matrix, with filtering on; at 90
                    // degrees a 1920x1080 frame becomes 1080x1920, which the stored height and
                    // width reflect.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bmpFullCapture, 0, 0, bmpFullCapture.getWidth(), bmpFullCapture.getHeight(), matrix, true);
                    DetailObject object = new DetailObject();
                    object.setBmp(rotatedBitmap);
                    // Title is mm:ss. For example, 61500 ms gives 61 s and 1 min, so 1 s
                    // remains, giving "01:01".
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(nCurrentDuration);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(nCurrentDuration);
                    seconds = seconds - TimeUnit.MINUTES.toSeconds(minutes);
                    // Uses nCurrentDuration from the last progress update, with a fixed " #1"
                    // suffix after the time.
                    object.setTitle(String.format("%02d:%02d #1", minutes, seconds));
                    object.setHeight(rotatedBitmap.getHeight());
                    object.setWidth(rotatedBitmap.getWidth());
                    arrSnapBmp.add(object);
                    // The thumbnail is hidden until the first successful capture reveals it.
                    if (imgGallery.getVisibility() == View.INVISIBLE)
                        imgGallery.setVisibility(View.VISIBLE);
                    imgGallery.setImageBitmap(rotatedBitmap);

                    // Playback resumes only after a successful capture.
                    videoView.start();
                }
            }
        });

    }

    /**
     * Stops the progress loop and returns position, elapsed time, seek bar and play button to
     * their start state, so the next tap plays from 0; the end-time label is kept.
     */
    public void onCompletion(MediaPlayer mp) {
        hdlrProgress.removeCallbacks(runblProgress);
        videoView.seekTo(0);
        txtStartTime.setText("00:00");
        seekProgress.setProgress(0);
        imgPlay.setImageResource(R.drawable.ic_play);
        imgPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        imgPlay.setEnabled(true);
        videoView.setEnabled(true);
        MyUtils.Log(mp.getDuration() + " Loaded");
        nTotalDuration = mp.getDuration();
        // The seek bar maximum is the duration in ms, matching the ms progress set by
        // setProgressUpdater and read back as ms by the capture.
        seekProgress.setMax(nTotalDuration);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(nTotalDuration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(nTotalDuration);
        // For example 125000 ms gives 125 s and 2 min, leaving 5 s and "02:05"; minutes never wrap
        // into hours, so two hours shows "120:00".
        seconds = seconds - TimeUnit.MINUTES.toSeconds(minutes);
        txtEndTime.setText(String.format("%02d:%02d", minutes, seconds));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        imgPlay.setEnabled(false);
        // Returning false lets the default handling run, which on MediaPlayer also calls
        // onCompletion and resets the screen.
        return false;
    }

    /**
     * Keeps the progress loop in step with playback: pausing drops the pending tick, and starting
     * runs one update at once, which schedules the next.
     */
    private void playPauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
            imgPlay.setVisibility(View.VISIBLE);
            hdlrProgress.removeCallbacks(runblProgress);
        } else {
            videoView.start();
            imgPlay.setVisibility(View.GONE);
            setProgressUpdater();
        }
    }

    private Runnable runblProgress;
    /**
     * Created during construction on the main thread, so posted ticks run on the main looper and
     * may update views.
     */
    Handler hdlrProgress = new Handler();

    private void setProgressUpdater() {
        // The same millisecond value drives the time label and the seek bar, so they never
        // disagree.
        nCurrentDuration = videoView.getCurrentPosition();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(nCurrentDuration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(nCurrentDuration);
        seconds = seconds - TimeUnit.MINUTES.toSeconds(minutes);
        txtStartTime.setText(String.format("%02d:%02d", minutes, seconds));
        seekProgress.setProgress(nCurrentDuration);
        if (videoView.isPlaying()) {
            // Removing before posting keeps at most one tick pending, even though both
            // playPauseVideo and the runnable call this method.
            hdlrProgress.removeCallbacks(runblProgress);
            hdlrProgress.postDelayed(runblProgress, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the gallery closes this screen; it passes RESULT_OK on with an
        // empty intent, and going through onBackPressed also clears the captures.
        if (resultCode == RESULT_OK && requestCode == MOVE_GALLERY){
            Intent dataIntent = new Intent();
            setResult(RESULT_OK, dataIntent);
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing before leaving means the next playback screen starts with no captures.
        arrSnapBmp.clear();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        MMApplication.getInstance().getObserver().deleteObserver(this);
        // Releasing frees the native decoder; mmr is null only if its constructor threw.
        if (mmr != null)
            mmr.release();

    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable's current value picks the action; only nvideoPause is handled, and it
        // pauses through playPauseVideo so the loop and play button stay consistent.
        switch (MMApplication.getInstance().getObserver().getValue()) {
            case ObserverID.nvideoPause:
                // Skipped unless the video is playing, because playPauseVideo would otherwise
                // start it.
                if (videoView != null && videoView.isPlaying())
                    playPauseVideo();
                break;
            default:
                break;
        }

    }
}
