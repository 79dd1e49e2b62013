/*
 * Stand-in for wseemann.media.FFmpegMediaMetadataRetriever, whose native FFmpeg code can't load on
 * the JVM. The same members the app calls, with the decoding done by JCodec (pure Java, MP4/H.264).
 */
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.DemuxerTrackMeta.Orientation;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;

public class FFmpegMediaMetadataRetriever {

    public static final int OPTION_CLOSEST = 3;
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    private FileChannelWrapper channel;
    private DemuxerTrackMeta meta;
    private FrameGrab grab;

    /**
     * @throws IllegalArgumentException when the file can't be read as a video
     */
    public void setDataSource(String path) throws IllegalArgumentException {
        release();
        try {
            channel = NIOUtils.readableChannel(new File(path));
            meta = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta();
            grab = FrameGrab.createFrameGrab(channel.setPosition(0));
        } catch (Exception e) {
            release();
            throw new IllegalArgumentException(path, e);
        }
    }

    /**
     * The frame nearest timeUs (microseconds); a time at or past the end gives the last frame.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        // option is ignored: every seek is frame-precise, as OPTION_CLOSEST asks, whereas the
        // library returns a key frame for its sync options.
        try {
            double dSeconds = timeUs / 1000000.0;
            if (dSeconds >= meta.getTotalDuration())
                grab.seekToFramePrecise(meta.getTotalFrames() - 1);
            else
                grab.seekToSecondPrecise(dSeconds);
            Picture pic = grab.getNativeFrame();
            Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
            Rect crop = pic.getCrop();
            int nLeft = crop == null ? 0 : crop.getX(), nTop = crop == null ? 0 : crop.getY();
            int nWidth = pic.getCroppedWidth(), nHeight = pic.getCroppedHeight();
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[nWidth * nHeight];
            for (int y = 0; y < nHeight; y++) {
                for (int x = 0; x < nWidth; x++) {
                    // packed R, G, B as signed samples
                    int i = ((y + nTop) * rgb.getWidth() + x + nLeft) * 3;
                    pixels[y * nWidth + x] = 0xFF000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
                }
            }
            return Bitmap.createBitmap(pixels, nWidth, nHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The duration in milliseconds, or the rotation in degrees clockwise; null for other keys and,
     * as FFmpeg sets no rotate tag on an upright video, for a rotation of 0.
     */
    public String extractMetadata(String key) {
        if (METADATA_KEY_DURATION.equals(key))
            return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
        if (METADATA_KEY_VIDEO_ROTATION.equals(key))
            return meta.getOrientation() == null || meta.getOrientation() == Orientation.D_0 ? null : meta.getOrientation().name().substring(2);
        return null;
    }

    public void release() {
        try {
            if (channel != null)
                channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        channel = null;
    }
}
