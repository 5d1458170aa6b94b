package video.compressor;

import android.os.Handler;
import android.os.Looper;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.encode.RateControl;
import org.jcodec.codecs.h264.io.model.SliceType;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.BicubicResampler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.List;
import java.util.TreeMap;

/**
 * Re-encodes the H.264 video track of an MP4 in pure Java (JCodec, no MediaCodec) and copies its
 * first audio track unchanged. All callbacks arrive on the main thread.
 */
public class VideoCompress {

	public interface CompressListener {
		void onStart();
		void onSuccess();
		void onFail();
		void onProgress(float percent);
	}

	// Frames held back to turn decode order into display order (B-frames).
	private static final int REORDER = 8;

	/**
	 * quality 0..100: lower gives a smaller frame (20%..100% of each side) and a higher QP (29..19);
	 * both follow quality squared, since JCodec's baseline output is large at camera sizes.
	 */
	public static void compressVideo(int quality, String srcPath, String destPath, CompressListener listener) {
		start(quality, 0, 0, srcPath, destPath, listener);
	}

	/** Crops every frame to the largest centred aspectW:aspectH rectangle, at full quality. */
	public static void cropVideo(int aspectW, int aspectH, String srcPath, String destPath, CompressListener listener) {
		start(100, aspectW, aspectH, srcPath, destPath, listener);
	}

	private static void start(int quality, int aw, int ah, String src, String dst, CompressListener l) {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(l::onStart);
		new Thread(() -> {
			try {
				transcode(quality, aw, ah, src, dst, h, l);
				h.post(l::onSuccess);
			} catch (Throwable e) {
				h.post(l::onFail);
			}
		}).start();
	}

	// The one pipeline: demux, decode, crop/scale, encode, mux. aw == 0 means no crop.
	private static void transcode(int quality, int aw, int ah, String src, String dst, Handler h, CompressListener l) throws IOException {
		SeekableByteChannel in = null, out = null;
		try {
			in = NIOUtils.readableChannel(new File(src));
			MP4Demuxer demux = MP4Demuxer.createMP4Demuxer(in);
			DemuxerTrack vt = demux.getVideoTrack();
			DemuxerTrackMeta meta = vt.getMeta();
			if (meta.getCodec() != Codec.H264) throw new IOException("not H.264");
			Size size = meta.getVideoCodecMeta().getSize();
			byte[][] buf = Picture.create((size.getWidth() + 15) & ~15, (size.getHeight() + 15) & ~15, ColorSpace.YUV420J).getData();
			H264Decoder dec = new H264Decoder();

			out = NIOUtils.writableChannel(new File(dst));
			MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
			List<DemuxerTrack> audio = demux.getAudioTracks();
			DemuxerTrack at = audio.isEmpty() ? null : audio.get(0);
			Packet ap = at == null ? null : at.nextFrame();

			int qp = 29 - quality * quality / 1000, total = Math.max(1, meta.getTotalFrames());
			int x = 0, y = 0, w = 0, hh = 0, ts = 0, n = 0;
			long pts = 0;
			H264Encoder enc = null;
			BicubicResampler rs = null;
			Size os = null;
			MuxerTrack vm = null, am = null;
			ByteBuffer obuf = null;
			TreeMap<Long, Picture> queue = new TreeMap<>();
			ArrayDeque<Long> durs = new ArrayDeque<>();
			for (Packet p; ; ) {
				p = vt.nextFrame();
				if (p != null) {
					Picture f = dec.decodeFrame(p.getData(), buf);
					if (enc == null) {
						// geometry from the first frame: crop window (x, y, w, hh), then output size
						int cw = f.getCroppedWidth(), ch = f.getCroppedHeight();
						w = (aw > 0 ? Math.min(cw, ch * aw / ah) : cw) & ~1;
						hh = (aw > 0 ? Math.min(ch, cw * ah / aw) : ch) & ~1;
						x = f.getStartX() + ((cw - w) / 2 & ~1);
						y = f.getStartY() + ((ch - hh) / 2 & ~1);
						float s = 0.2f + 0.8f * quality * quality / 10000;
						os = new Size(Math.round(w * s) & ~1, Math.round(hh * s) & ~1);
						if (s < 1) rs = new BicubicResampler(new Size(w, hh), os);
						enc = new H264Encoder(new Qp(qp));
						obuf = ByteBuffer.allocate(os.getWidth() * os.getHeight() * 2 + 4096);
						vm = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(os, ColorSpace.YUV420J));
						if (at != null) am = muxer.addAudioTrack(at.getMeta().getCodec(), at.getMeta().getAudioCodecMeta());
						ts = p.getTimescale();
					}
					// copy the window out: the decoder reuses buf
					Picture c = Picture.create(w, hh, ColorSpace.YUV420J);
					for (int i = 0; i < 3; i++) {
						int sh = i == 0 ? 0 : 1, sw = f.getPlaneWidth(i);
						for (int r = 0; r < hh >> sh; r++)
							System.arraycopy(f.getPlaneData(i), ((y >> sh) + r) * sw + (x >> sh), c.getPlaneData(i), r * (w >> sh), w >> sh);
					}
					if (rs != null) {
						Picture sc = Picture.create(os.getWidth(), os.getHeight(), ColorSpace.YUV420J);
						rs.resample(c, sc);
						c = sc;
					}
					queue.put(p.getPts(), c);
					durs.add(p.getDuration());
				}
				if (queue.size() <= (p == null ? 0 : REORDER)) {
					if (p == null) break;
					continue;
				}
				// encode the earliest frame; audio up to its time goes first
				VideoEncoder.EncodedFrame ef = enc.encodeFrame(queue.pollFirstEntry().getValue(), obuf);
				long d = durs.poll();
				for (; ap != null && ap.getPtsD() <= (double) pts / ts; ap = at.nextFrame()) am.addFrame(ap);
				vm.addFrame(Packet.createPacket(NIOUtils.clone(ef.getData()), pts, ts, d, n,
						ef.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
				pts += d;
				float pc = Math.min(100f, 100f * ++n / total);
				h.post(() -> l.onProgress(pc));
			}
			for (; ap != null; ap = at.nextFrame()) am.addFrame(ap);
			muxer.finish();
		} finally {
			NIOUtils.closeQuietly(in);
			NIOUtils.closeQuietly(out);
		}
	}

	// Fixed QP from quality; raises it for the rest of a frame while a macroblock overruns its share.
	private static class Qp implements RateControl {
		private final int qp;
		private int bits, delta;

		Qp(int qp) { this.qp = qp; }

		@Override
		public int startPicture(Size s, int maxSize, SliceType type) {
			bits = (maxSize << 3) / (((s.getWidth() + 15) >> 4) * ((s.getHeight() + 15) >> 4));
			delta = 0;
			return qp;
		}

		@Override
		public int initialQpDelta() { return 0; }

		// A non-zero answer makes the encoder redo the macroblock at qp + delta; QP stays <= 29.
		@Override
		public int accept(int used) {
			if (used <= bits || qp + delta >= 29) return 0;
			delta++;
			return 1;
		}
	}
}
