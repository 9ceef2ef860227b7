/*
 * Captures mono 16-bit PCM at 44100 Hz from the first source in MediaEncoder.audioSources that
 * initializes, and passes it in 1024-byte chunks to the encoder until the encoder stops running,
 * asks to stop or reaches end of stream. The loop reads those encoder flags on each pass, so the
 * encoder ends this thread by changing them.
 */
package com.quick.gamebooster.traffic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import java.nio.ByteBuffer;

class AudioRecordThread extends Thread {
	AudioRecordThread(final MediaEncoder encoder) {
		super();
		mWeakEncoder = encoder;
	}
	
	final MediaEncoder mWeakEncoder;
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			final int min_buffer_size = AudioRecord.getMinBufferSize(
				44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
			int buffer_size = 25600;
			// Example: a minimum of 30000 bytes exceeds 25600, giving (29 + 1) * 1024 * 2 = 61440
			// bytes.
			if (buffer_size < min_buffer_size)
				buffer_size = ((min_buffer_size / 1024) + 1) * 1024 * 2;

			AudioRecord audioRecord = null;
			for (final int source : MediaEncoder.audioSources) {
				try {
					audioRecord = new AudioRecord(source, 44100,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
					// A source that fails to initialize is released and the next one is tried.
					if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
						audioRecord.release();
						audioRecord = null;
					}
				} catch (final Exception e) {
					audioRecord = null;
				}
				if (audioRecord != null) break;
			}
			if (audioRecord != null) {
			try {
			// If the encoder is no longer running here, nothing is recorded, but the recorder is
			// still released.
			if (mWeakEncoder.running) {
				final ByteBuffer buf = ByteBuffer.allocateDirect(1024);
				int readBytes;
				audioRecord.startRecording();
				try {
					for ( ; mWeakEncoder.running && !mWeakEncoder.stopRequested && !mWeakEncoder.endOfStream; ) {
						// read audio data from internal mic
						buf.clear();
						readBytes = audioRecord.read(buf, 1024);
						if (readBytes > 0) {
							// set audio data to encoder
							buf.position(readBytes);
							buf.flip();
							mWeakEncoder.encode(buf, readBytes, mWeakEncoder.getPTSUs());
							mWeakEncoder.frameAvailableSoon();
						}
					}
					mWeakEncoder.frameAvailableSoon();
				} finally {
					audioRecord.stop();
				}
			}
			} finally {
				audioRecord.release();
			}
			} else {
				Log.e("MediaAudioEncoder", "failed to initialize AudioRecord");
			}
		} catch (final Exception e) {
			Log.e("MediaAudioEncoder", "AudioThread#run", e);
		}
	}
}
