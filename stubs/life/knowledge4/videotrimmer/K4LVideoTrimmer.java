/*
 * Stand-in for the K4LVideoTrimmer library's view (the library isn't served): the video, a SeekBar
 * for where the clip starts, and Cancel and Save. Save cuts at most maxDuration seconds from the
 * key frame at or before that start with mp4parser, into a new file under the destination path.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Mp4TrackImpl;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class K4LVideoTrimmer extends FrameLayout {

    private final VideoView videoView;
    private final SeekBar seekStart;
    private int nMaxDuration;
    private String strDestinationPath;
    private Uri uriVideo;
    private OnTrimVideoListener listener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(context);
        layout.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        seekStart = new SeekBar(context);
        layout.addView(seekStart);
        LinearLayout buttons = new LinearLayout(context);
        Button btnCancel = new Button(context);
        btnCancel.setText("Cancel");
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button btnSave = new Button(context);
        btnSave.setText("Save");
        buttons.addView(btnSave, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        addView(layout);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cancelAction();
            }
        });
        // Unlike the library, which trims on a background thread, Save here trims on the UI thread
        // and calls getResult before onClick returns; an IOException is only printed, and
        // getResult is not called.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    listener.getResult(Uri.fromFile(trim()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * In seconds.
     */
    public void setMaxDuration(int nMaxDuration) {
        this.nMaxDuration = nMaxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setDestinationPath(String strDestinationPath) {
        this.strDestinationPath = strDestinationPath;
    }

    public void setVideoURI(Uri uri) {
        uriVideo = uri;
        videoView.setVideoURI(uri);
        try (IsoFile isoFile = new IsoFile(uri.getPath())) {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            seekStart.setMax((int) (header.getDuration() * 1000 / header.getTimescale()));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    private File trim() throws IOException {
        File fileIn = new File(uriVideo.getPath());
        File fileOut = new File(strDestinationPath, "trimmed_" + System.currentTimeMillis() + ".mp4");
        try (RandomAccessFile raf = new RandomAccessFile(fileIn, "r"); IsoFile isoFile = new IsoFile(fileIn);
             FileOutputStream fos = new FileOutputStream(fileOut)) {
            List<Track> tracks = new ArrayList<>();
            for (TrackBox trackBox : isoFile.getMovieBox().getBoxes(TrackBox.class))
                tracks.add(new Mp4TrackImpl(trackBox.getTrackHeaderBox().getTrackId(), isoFile, new FileRandomAccessSourceImpl(raf), fileIn.getName()));
            // the clip starts at the key frame at or before the chosen start
            double dStart = seekStart.getProgress() / 1000.0;
            for (Track track : tracks)
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0)
                    dStart = clip(track, dStart, dStart)[2] / (double) track.getTrackMetaData().getTimescale();
            Movie movie = new Movie();
            for (Track track : tracks) {
                // The library lets the user drag an end as well; here the end is always the
                // key-frame start plus nMaxDuration seconds, or the track's end if that comes
                // first.
                long[] clip = clip(track, dStart, dStart + nMaxDuration);
                movie.addTrack(new ClippedTrack(track, clip[0], clip[1]));
            }
            new DefaultMp4Builder().build(movie).writeContainer(fos.getChannel());
        }
        return fileOut;
    }

    /**
     * The first sample at or after dFrom, the first at or after dTo (or the count), and the time of
     * the last sync sample at or before dFrom; times counted in the track's timescale ticks.
     */
    private static long[] clip(Track track, double dFrom, double dTo) {
        long nTimescale = track.getTrackMetaData().getTimescale();
        long nFrom = Math.round(dFrom * nTimescale), nTo = Math.round(dTo * nTimescale);
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        long[] clip = {-1, durations.length, 0};
        long nTime = 0;
        for (int i = 0, s = 0; i < durations.length; nTime += durations[i++]) {
            if (sync != null && s < sync.length && sync[s] == i + 1) {
                s++;
                if (nTime <= nFrom)
                    clip[2] = nTime;
            }
            if (clip[0] < 0 && nTime >= nFrom)
                clip[0] = i;
            if (nTime >= nTo) {
                clip[1] = i;
                break;
            }
        }
        return clip;
    }
}
