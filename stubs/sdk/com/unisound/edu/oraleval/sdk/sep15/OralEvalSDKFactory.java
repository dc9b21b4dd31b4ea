/*
 * Stand-in for com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory, the session factory of the
 * Unisound oral-evaluation SDK, which no registry serves. It has the SDK's public names:
 *   initOfflineSDK(Context, String)         checks the offline evaluator's working directory
 *   cleanupOfflineSDK(Context)              releases the evaluator: live sessions end silently
 *   start(Context, StartConfig, ICallback)  starts a session
 *   StartConfig                             the start config
 *
 * A session evaluates on the device with VoiceScorer; there is no server. Its audio is what the
 * caller hands in: the microphone (config StartConfig(text), through AudioRecord) or a recorded
 * file of 16-bit mono PCM at 16 kHz (config StartConfig(text, path)). When there is no audio (the
 * microphone cannot record, or the recording is empty) the session answers onError with
 * SDKError.Category.Device.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OralEvalSDKFactory {
    public static final int SAMPLE_RATE = 16000;
    /** Most words one session evaluates. */
    public static final int MAX_WORDS = 100;
    /** Audio is handed on and checked in pieces of this length. */
    static final int CHUNK_MILLIS = 100;
    /** Voice detection: silence after speech that ends the session. */
    static final int VOICE_END_MILLIS = 1000;
    /** Voice detection: time without any voice that ends the session. */
    static final int NO_VOICE_MILLIS = 5000;

    private static final Set<Session> LIVE = Collections.synchronizedSet(new HashSet<Session>());

    /**
     * Readies the offline evaluator in workingDir: the directory must exist (it is made when
     * missing) and be writable.
     */
    public static IOralEvalSDK.OfflineSDKError initOfflineSDK(Context context, String workingDir) {
        if (workingDir == null) {
            return IOralEvalSDK.OfflineSDKError.WRONG_STATE;
        }
        File dir = new File(workingDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return IOralEvalSDK.OfflineSDKError.WRONG_STATE;
        }
        return dir.canWrite() ? IOralEvalSDK.OfflineSDKError.NOERROR
                : IOralEvalSDK.OfflineSDKError.WRONG_STATE;
    }

    /**
     * Releases the evaluator: every live session stops and calls its callback no more.
     */
    public static void cleanupOfflineSDK(Context context) {
        List<Session> sessions;
        synchronized (LIVE) {
            sessions = new ArrayList<Session>(LIVE);
            LIVE.clear();
        }
        for (Session session : sessions) {
            session.release();
        }
    }

    /**
     * Starts a session with config and answers through callback (see IOralEvalSDK.ICallback).
     */
    public static IOralEvalSDK start(Context context, StartConfig config,
            IOralEvalSDK.ICallback callback) {
        Session session = new Session(config, callback);
        LIVE.add(session);
        session.start();
        return session;
    }

    /** Start config. */
    public static class StartConfig {
        final String text;
        /** The recorded file, or null to record from the microphone. */
        final File audioFile;
        String uid;
        float scoreAdjust = 1f;
        boolean keepLog;
        boolean reportVolume;
        boolean echoAudio;
        boolean useOffline = true;
        boolean voiceDetection;

        /** Reads text aloud into the microphone; the audio is handed back through onAudioData. */
        public StartConfig(String text) {
            this.text = text;
            this.audioFile = null;
            this.echoAudio = true;
        }

        /**
         * Evaluates text against the recording in audioPath (16-bit mono PCM, 16 kHz).
         *
         * @throws IOException when the file cannot be read
         */
        public StartConfig(String text, String audioPath) throws IOException {
            File file = new File(audioPath);
            if (!file.isFile() || !file.canRead()) {
                throw new FileNotFoundException(audioPath);
            }
            this.text = text;
            this.audioFile = file;
        }

        /** The user the session is for; it goes into the log. */
        public void setUid(String uid) {
            this.uid = uid;
        }

        /** Score adjustment: above 1 more lenient, below 1 stricter (see VoiceScorer). */
        public void setScoreAdjuest(float scoreAdjust) {
            this.scoreAdjust = scoreAdjust;
        }

        /** Keeps a session log, read through IOralEvalSDK.getLog(). */
        public void setBufferLog(boolean keepLog) {
            this.keepLog = keepLog;
        }

        /** Reports the loudness through onVolume every 100 ms. */
        public void setVolumeReport(boolean reportVolume) {
            this.reportVolume = reportVolume;
        }

        /**
         * Retry: evaluates a recorded file again (the config made with its path); the file's audio
         * is handed back through onAudioData, as the microphone's always is.
         */
        public void setReTry(boolean reTry) {
            this.echoAudio = reTry;
        }

        /**
         * Allows evaluating on the device when no server can be reached. There is no server
         * here, so with false every session fails with SDKError.Category.Network.
         */
        public void set_useOfflineWhenFailedToConnectToServer(boolean useOffline) {
            this.useOffline = useOffline;
        }

        /**
         * Voice detection: the session ends by itself 1 s after the speaker goes quiet
         * (EndReason.VoiceEnd), or after 5 s without voice (EndReason.NoVoice).
         */
        public void setVadEnable(boolean voiceDetection) {
            this.voiceDetection = voiceDetection;
        }
    }

    private static final class Session implements IOralEvalSDK, Runnable {
        private final StartConfig config;
        private final ICallback callback;
        private final Handler handler;
        private final StringBuilder log;
        private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        private volatile boolean stopRequested;
        private volatile boolean released;
        private boolean voiceHeard;
        private int quietMillis;
        private int heardMillis;

        Session(StartConfig config, ICallback callback) {
            this.config = config;
            this.callback = callback;
            Looper looper = Looper.myLooper();
            this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
            this.log = config.keepLog ? new StringBuilder() : null;
        }

        void start() {
            log("start uid=" + config.uid + " text=" + config.text + " source="
                    + (config.audioFile == null ? "mic" : config.audioFile.getPath()));
            new Thread(this, "oral-eval").start();
        }

        void release() {
            released = true;
            stopRequested = true;
        }

        @Override
        public void stop() {
            stopRequested = true;
        }

        @Override
        public String getLog() {
            if (log == null) {
                return null;
            }
            synchronized (log) {
                return log.toString();
            }
        }

        private void log(String line) {
            if (log != null) {
                synchronized (log) {
                    log.append(line).append('\n');
                }
            }
        }

        @Override
        public void run() {
            try {
                List<VoiceScorer.Token> tokens = VoiceScorer.tokenize(config.text);
                int words = VoiceScorer.wordCount(tokens);
                String unreadable = VoiceScorer.unreadableWord(tokens);
                if (words == 0) {
                    fail(SDKError.Category.Offline, OfflineSDKError.TEXT_EMPTY, "没有可读的单词");
                } else if (words > MAX_WORDS) {
                    fail(SDKError.Category.Offline, OfflineSDKError.TEXT_TOO_LONG,
                            "单词超过" + MAX_WORDS + "个");
                } else if (unreadable != null) {
                    fail(SDKError.Category.Unknown_word, OfflineSDKError.NOERROR,
                            "无法识别的单词: " + unreadable);
                } else if (!config.useOffline) {
                    fail(SDKError.Category.Network, OfflineSDKError.NOERROR, "无法连接评测服务器");
                } else {
                    EndReason reason = config.audioFile == null ? recordMicrophone() : readFile();
                    if (reason == null) {
                        return;
                    }
                    byte[] pcm = heard.toByteArray();
                    if (pcm.length < 2) {
                        fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "没有录到声音");
                        return;
                    }
                    String json = VoiceScorer.evaluate(config.text, tokens, pcm,
                            config.scoreAdjust);
                    log("end " + reason + " audio=" + pcm.length / (SAMPLE_RATE / 1000 * 2)
                            + "ms result=" + json);
                    deliverStop(json, reason);
                }
            } catch (OutOfMemoryError e) {
                heard.reset();
                fail(SDKError.Category.Offline, OfflineSDKError.OUT_OF_MEMORY, "内存不足");
            } catch (IOException e) {
                fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "录音文件无法读取: " + e);
            } catch (Exception e) {
                fail(SDKError.Category.Offline, OfflineSDKError.WRONG_STATE, String.valueOf(e));
            } finally {
                LIVE.remove(this);
            }
        }

        /** Records until stopped or voice detection ends it; null after an error was sent. */
        private EndReason recordMicrophone() {
            int chunkBytes = SAMPLE_RATE / 1000 * CHUNK_MILLIS * 2;
            AudioRecord recorder;
            try {
                int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minBuffer, chunkBytes * 2));
            } catch (RuntimeException e) {
                fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "无法打开麦克风: " + e);
                return null;
            }
            try {
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "无法打开麦克风");
                    return null;
                }
                recorder.startRecording();
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "麦克风无法录音");
                    return null;
                }
                deliverStart();
                byte[] buffer = new byte[chunkBytes];
                long startedAt = System.nanoTime();
                long deliveredMillis = 0;
                while (!stopRequested) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "录音中断: " + read);
                        return null;
                    }
                    EndReason end = read > 0 ? take(buffer, read) : null;
                    if (end != null) {
                        return end;
                    }
                    // A real microphone blocks in read for as long as the audio lasts; keep
                    // that pace when a recorder answers at once.
                    deliveredMillis += read / (SAMPLE_RATE / 1000 * 2);
                    long ahead = deliveredMillis - (System.nanoTime() - startedAt) / 1000000;
                    if (ahead > 0 || read == 0) {
                        try {
                            Thread.sleep(Math.max(ahead, 10));
                        } catch (InterruptedException e) {
                            stopRequested = true;
                        }
                    }
                }
                return EndReason.UserAction;
            } catch (RuntimeException e) {
                fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "麦克风无法录音: " + e);
                return null;
            } finally {
                try {
                    recorder.stop();
                } catch (RuntimeException ignored) {
                    // never started
                }
                recorder.release();
            }
        }

        /** Hands the recorded file on piece by piece; null after an error was sent. */
        private EndReason readFile() throws IOException {
            // The whole file is read before any piece is handed on: the callback may write the
            // pieces back into the same file.
            byte[] pcm;
            InputStream in = new FileInputStream(config.audioFile);
            try {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    all.write(buffer, 0, n);
                }
                pcm = all.toByteArray();
            } finally {
                in.close();
            }
            if (pcm.length < 2) {
                fail(SDKError.Category.Device, OfflineSDKError.NOERROR, "录音文件没有声音");
                return null;
            }
            deliverStart();
            int chunkBytes = SAMPLE_RATE / 1000 * CHUNK_MILLIS * 2;
            for (int offset = 0; offset < pcm.length; offset += chunkBytes) {
                if (stopRequested) {
                    return EndReason.UserAction;
                }
                byte[] chunk = new byte[Math.min(chunkBytes, pcm.length - offset)];
                System.arraycopy(pcm, offset, chunk, 0, chunk.length);
                EndReason end = take(chunk, chunk.length);
                if (end != null) {
                    return end;
                }
            }
            return EndReason.InputStreamEnd;
        }

        /**
         * Keeps one piece of audio, hands it on and runs voice detection; returns the end
         * reason when voice detection ends the session.
         */
        private EndReason take(byte[] data, int length) {
            heard.write(data, 0, length);
            double rms = VoiceScorer.rms(data, 0, length);
            if (config.echoAudio) {
                final byte[] copy = new byte[length];
                System.arraycopy(data, 0, copy, 0, length);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAudioData(Session.this, copy, 0, copy.length);
                    }
                });
            }
            if (config.reportVolume) {
                final int volume = VoiceScorer.volume(rms);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVolume(Session.this, volume);
                    }
                });
            }
            if (!config.voiceDetection) {
                return null;
            }
            int millis = length / (SAMPLE_RATE / 1000 * 2);
            heardMillis += millis;
            if (rms >= VoiceScorer.VOICE_RMS) {
                voiceHeard = true;
                quietMillis = 0;
            } else {
                quietMillis += millis;
            }
            if (voiceHeard && quietMillis >= VOICE_END_MILLIS) {
                return EndReason.VoiceEnd;
            }
            if (!voiceHeard && heardMillis >= NO_VOICE_MILLIS) {
                return EndReason.NoVoice;
            }
            return null;
        }

        private void deliverStart() {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(Session.this, SAMPLE_RATE);
                }
            });
        }

        private void deliverStop(final String json, final EndReason reason) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStop(Session.this, json, true, null, reason);
                }
            });
        }

        private void fail(SDKError.Category category, final OfflineSDKError offlineError,
                String message) {
            final SDKError error = new SDKError(category, message);
            log("error " + error + " offline=" + offlineError);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Session.this, error, offlineError);
                }
            });
        }

        /** Calls back on the starting thread, unless the evaluator was released meanwhile. */
        private void post(final Runnable call) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        call.run();
                    }
                }
            });
        }
    }
}
