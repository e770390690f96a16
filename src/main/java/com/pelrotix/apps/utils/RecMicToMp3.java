/*
 * start launches a thread that reads PCM from AudioRecord into a buffer and feeds each read to
 * LameEncoder, writing the MP3 bytes straight to the file. stop only clears mIsRecording; the
 * thread then flushes the encoder and releases the recorder and the file in its finally block.
 * mIsRecording and mAmplitude are volatile because the caller's thread and the recording thread
 * share them.
 */
package com.pelrotix.apps.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (AudioRecord, 16-bit mono PCM) on its own thread and encodes it as it
 * goes into an MP3 file with jump3r, a Java port of LAME. getmAmplitude gives the loudness of the
 * latest buffer as a level from 0 to 6 for the microphone picture.
 */
public class RecMicToMp3 {

	/** MP3 bit rate in kbit/s; plenty for speech at 8 kHz. */
	private static final int BIT_RATE = 32;

	private final String mFilePath;
	private final int mSampleRate;
	private volatile boolean mIsRecording = false;
	private volatile float mAmplitude = 0;

	/**
	 * @param filePath   the MP3 file to write
	 * @param sampleRate the recording rate in Hz, for example 8000
	 */
	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	/**
	 * Starts recording on a new thread; does nothing while already recording.
	 */
	public void start() {
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		new Thread(new Runnable() {
			public void run() {
				record();
			}
		}, "RecMicToMp3").start();
	}

	/**
	 * Ends the recording; the thread finishes the file and closes it.
	 */
	public void stop() {
		mIsRecording = false;
	}

	public float getmAmplitude() {
		return mAmplitude;
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code when the device does not support this
		// rate and format.
		if (minBufferSize <= 0) {
			LogUtil.print("录音参数不支持:" + mSampleRate);
			mIsRecording = false;
			return;
		}
		AudioRecord audioRecord = null;
		LameEncoder encoder = null;
		FileOutputStream out = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
			// Signed 16-bit little-endian mono at the same rate matches the PCM that AudioRecord
			// delivers.
			encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
					BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
			File file = new File(mFilePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Kept no larger than either buffer size, and & ~1 rounds it down to an even number of
			// bytes, so every read holds whole 16-bit samples.
			byte[] pcm = new byte[Math.min(minBufferSize, encoder.getPCMBufferSize()) & ~1];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			audioRecord.startRecording();
			while (mIsRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read < 0) {
					LogUtil.print("录音读取失败:" + read);
					break;
				}
				if (read > 0) {
					mAmplitude = level(pcm, read);
					// read & ~1 drops an odd trailing byte, so the encoder only gets whole
					// samples.
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read & ~1, mp3));
				}
			}
			// encodeFinish flushes the frames still held by the encoder; without it the end of the
			// recording would be missing.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			LogUtil.print("录音文件写入失败:" + mFilePath);
		} catch (IllegalStateException e) {
			LogUtil.print("录音启动失败");
		} finally {
			// Cleared here too, so a failed start lets a later start() begin a new recording.
			mIsRecording = false;
			mAmplitude = 0;
			if (audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
			}
			if (encoder != null) {
				encoder.close();
			}
			PicUtil.FileHelperclose(out);
		}
	}

	/**
	 * The peak of little-endian 16-bit samples as a level: 0 at 40 dB below full scale or
	 * quieter, 6 at full scale.
	 */
	private static float level(byte[] pcm, int length) {
		int peak = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			// Bytes are combined low byte first; the cast to short restores the sign, so 0x00 0x80
			// is -32768.
			int sample = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
			if (sample > peak) {
				peak = sample;
			}
		}
		if (peak == 0) {
			return 0;
		}
		double db = 20 * Math.log10(peak);
		// Full scale, 32767, is about 90.3 dB here, giving (40.3 × 6 / 40) ≈ 6.04, which is capped
		// to 6. A peak of 3277 (one tenth) gives about 3.0, and anything below about 316 gives 0.
		return (float) Math.max(0, Math.min(6, (db - 50) * 6 / 40));
	}
}
