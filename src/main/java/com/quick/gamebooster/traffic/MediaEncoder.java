package com.quick.gamebooster.traffic;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder for the sound of a screen recording. AudioRecordThread feeds it PCM from the
 * microphone; its own thread drains the encoded frames into the recorder's muxer.
 */
class MediaEncoder {
	/** Tried in this order by AudioRecordThread. */
	static final int[] audioSources = {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
			MediaRecorder.AudioSource.CAMCORDER};

	volatile boolean running;
	volatile boolean stopRequested;
	volatile boolean endOfStream;

	private final UnusedHelper recorder;
	private MediaCodec codec;
	private Thread audioThread;
	private Thread drainThread;
	private final Object sync = new Object();
	private int pendingFrames;
	private long prevPtsUs;

	MediaEncoder(UnusedHelper recorder) {
		this.recorder = recorder;
	}

	void start() throws IOException {
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
		codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		running = true;
		drainThread = new Thread(new Runnable() {
			@Override
			public void run() {
				drain();
			}
		});
		drainThread.start();
		audioThread = new AudioRecordThread(this);
		audioThread.start();
	}

	/**
	 * Queues one buffer of PCM; it is dropped when the encoder has no free input buffer in time.
	 */
	void encode(ByteBuffer buffer, int length, long ptsUs) {
		int index = codec.dequeueInputBuffer(10000);
		if (index >= 0) {
			ByteBuffer input = codec.getInputBuffer(index);
			input.clear();
			input.put(buffer);
			codec.queueInputBuffer(index, 0, length, ptsUs, 0);
		}
	}

	void frameAvailableSoon() {
		synchronized (sync) {
			pendingFrames++;
			sync.notifyAll();
		}
	}

	/**
	 * Presentation time in microseconds, never lower than the one handed out before.
	 */
	long getPTSUs() {
		long now = System.nanoTime() / 1000;
		if (now < prevPtsUs) {
			now = prevPtsUs;
		}
		prevPtsUs = now;
		return now;
	}

	/**
	 * Stops the microphone, ends the stream and waits for the last frames to reach the muxer.
	 */
	void stop() {
		stopRequested = true;
		try {
			audioThread.join(1000);
			int index = codec.dequeueInputBuffer(10000);
			if (index >= 0) {
				codec.queueInputBuffer(index, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
			frameAvailableSoon();
			drainThread.join(1000);
		} catch (Exception e) {
			endOfStream = true;
		}
		running = false;
		codec.release();
	}

	private void drain() {
		try {
			drainLoop();
		} catch (IllegalStateException e) {
			// The codec was released by stop after its wait ran out.
		}
	}

	private void drainLoop() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int track = -1;
		while (!endOfStream) {
			synchronized (sync) {
				if (pendingFrames == 0) {
					try {
						sync.wait(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				pendingFrames = 0;
			}
			int index;
			while (!endOfStream && (index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					track = recorder.addTrack(codec.getOutputFormat());
				} else if (index >= 0) {
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
						recorder.writeSample(track, codec.getOutputBuffer(index), info);
					}
					codec.releaseOutputBuffer(index, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						endOfStream = true;
					}
				}
			}
		}
	}
}
