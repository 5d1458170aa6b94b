package image.compressor.audioui;

import image.compressor.interfaces.AudioUpdated;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.demuxer.MP4DemuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;

import java.io.File;
import java.io.IOException;

/**
 * Copies the audio and/or video track of an MP4 into a new MP4 file without re-encoding. The
 * output keeps the name it is given, so "clip.mp3" holds AAC in an MP4 container.
 */
public class AudioExtractor {

    private final AudioUpdated audioUpdated;
    private final int index;

    public AudioExtractor(AudioUpdated audioUpdated, int index) {
        this.audioUpdated = audioUpdated;
        this.index = index;
    }

    /**
     * Writes the chosen tracks of srcPath from startMs to endMs (-1: from the start / to the end)
     * into dstPath, then calls MultiAudioNotify(index). A file that is not an MP4 ends in an
     * IOException.
     */
    public void genVideoUsingMuxer(String srcPath, String dstPath, int startMs, int endMs,
                                   boolean useAudio, boolean useVideo) throws IOException {
        SeekableByteChannel in = null, out = null;
        try {
            in = NIOUtils.readableChannel(new File(srcPath));
            MP4Demuxer demuxer = MP4Demuxer.createRawMP4Demuxer(in);
            out = NIOUtils.writableChannel(new File(dstPath));
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            for (AbstractMP4DemuxerTrack track : demuxer.getTracks()) {
                MP4TrackType type = track.getType();
                if (type == MP4TrackType.SOUND && useAudio || type == MP4TrackType.VIDEO && useVideo) {
                    copy(track, muxer, startMs, endMs);
                }
            }
            if (muxer.getTracks().isEmpty()) {
                throw new IOException("No track to copy in " + srcPath);
            }
            muxer.finish();
        } catch (RuntimeException e) {
            // jcodec fails on a non-MP4 input with unchecked exceptions.
            throw new IOException(e);
        } finally {
            NIOUtils.closeQuietly(in);
            NIOUtils.closeQuietly(out);
        }
        audioUpdated.MultiAudioNotify(index);
    }

    /**
     * Copies the packets in range with the source's sample entry, so the codec setup is kept. The
     * copy starts at the key frame before startMs and its timestamps start at 0.
     */
    private static void copy(AbstractMP4DemuxerTrack src, MP4Muxer muxer, int startMs, int endMs)
            throws IOException {
        MP4DemuxerTrack track = (MP4DemuxerTrack) src;
        MP4MuxerTrack dst = muxer.addTrack(new MP4MuxerTrack(muxer.getNextTrackId(), track.getType()));
        dst.addSampleEntry(track.getSampleEntries()[0]);
        long scale = track.getTimescale();
        if (startMs > 0 && track.seekPts(startMs * scale / 1000)) {
            // gotoSyncFrame does nothing for the current frame, so leave it first.
            long frame = track.getCurFrame();
            track.gotoFrame(0);
            track.gotoSyncFrame(frame);
        }
        long to = endMs < 0 ? Long.MAX_VALUE : endMs * scale / 1000;
        long base = -1;
        for (Packet p; (p = track.nextFrame()) != null && p.getPts() < to; ) {
            if (base < 0) base = p.getPts();
            p.setPts(p.getPts() - base);
            dst.addFrame(p);
        }
    }
}
