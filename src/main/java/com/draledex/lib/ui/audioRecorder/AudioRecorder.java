package com.draledex.lib.ui.audioRecorder;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into one WebM file. A new MediaRecorder is made for each take and
 * released when it stops, so recorder is null whenever nothing is being recorded.
 */
public class AudioRecorder {

    public MediaRecorder recorder;

    public boolean isRecording = false;

    private final String mPath;

    public AudioRecorder(final String path) {
        mPath = path;
    }

    public void start() throws IOException {
        final File directory = new File(mPath).getParentFile();
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created: " + directory);
        }

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.WEBM);
        recorder.setAudioEncoder(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaRecorder.AudioEncoder.OPUS
                : MediaRecorder.AudioEncoder.VORBIS);
        recorder.setOutputFile(mPath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (final IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        isRecording = true;
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
                isRecording = false;
            }
        }
    }

    /**
     * Stops any take in progress and deletes its file.
     */
    public void clear() {
        if (recorder != null) {
            try {
                stop();
            } catch (final RuntimeException e) {
                // stop() throws when nothing was recorded yet; the file is dropped anyway.
            }
        }
        final File file = new File(mPath);
        if (file.exists()) {
            file.delete();
        }
    }
}
