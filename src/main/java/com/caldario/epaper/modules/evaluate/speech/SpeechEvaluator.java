/*
 * The session is a chain of tasks on a main-thread Handler. start or nextWordTask calls
 * playCurrent, which posts playTask, or posts recordTask directly. The player's stop callback
 * posts recordTask, and startRecord starts the engine while tickTask counts time. The engine's
 * onStop or onError leads to onWordRecorded, which posts nextWordTask. step tells which stage is
 * live so late player or engine callbacks are dropped, paused keeps every posted task from acting,
 * and setup must come before start.
 */
package com.caldario.epaper.modules.evaluate.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.evaluate.speech.listener.SpeechEvaluateListener;
import com.caldario.epaper.modules.evaluate.ui.WordBottomView;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.widget.evaluate.UnitSpeechView;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;
import com.caldario.libs.oralevaluate.EvaluateEngine;
import com.caldario.libs.oralevaluate.OnEvaluateListener;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.oralevaluate.yunzhisheng.YZSEngine;
import com.caldario.libs.widget.CWToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives a word reading session: for each word from currentIndex on, it plays the word's audio
 * (not in work mode 2, where the user reads alone), records the user reading it, has the speech
 * engine score the recording and keeps the answer, then goes on to the next word. The words are
 * given with setup; start and pause run and hold the session, and the listener hears about each
 * score, each answer to save and the end of the session.
 * <p>
 * Each word is read as many times as the homework requires (readtimes); its best reading counts.
 * In review mode one word is recorded again and handed back through onRecorderResult.
 */
public class SpeechEvaluator implements OnEvaluateListener, OnPlayListener {

    /** Work mode in which the user reads each word without hearing it first. */
    public static final int WORK_MODE_READ_ALONE = 2;

    /** How many times the user paused the session; the screen sets it back when it leaves. */
    public static int pauseCount;

    /** The word being read, as an index into the word list. */
    public int currentIndex;
    /** The answers so far, one entry per word (versionId is the word's id). */
    public ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswers = new ArrayList<WorkAnswers<RepeatAnswerInfo>>();
    /** The recordings so far, in the order the words were read. */
    public ArrayList<AnswerRecorder> answerRecorders = new ArrayList<AnswerRecorder>();
    /** True when the session goes on from saved answers (set by the screen before setup). */
    public boolean isRestored;
    /** Set by the screen with the answers it restored. */
    public int restoreCount;

    /** Longest recording of one word. */
    private static final int MAX_RECORD_MILLIS = 5000;
    /** How often the recording time is reported. */
    private static final int TICK_MILLIS = 100;
    /** Pause between a scored word and the next one, so the score can be seen. */
    private static final int NEXT_WORD_DELAY_MILLIS = 1500;

    /**
     * Stages of the current word. Callbacks check them so that one arriving for a stage already
     * ended does nothing.
     */
    private static final int STEP_IDLE = 0;
    private static final int STEP_PLAYING = 1;
    private static final int STEP_RECORDING = 2;

    private final UnitSpeechView speechView;
    private final Context context;
    /**
     * Tasks run on the main thread, so they can touch views. Each task is one field object, which
     * lets removeCallbacks take back exactly that task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The shared player; playTask makes this evaluator its listener before every play.
     */
    private final AudioPlayer player = AudioPlayer.getInstance();
    private EvaluateEngine engine;
    private SpeechEvaluateListener listener;

    private List<WordDetail> words = new ArrayList<WordDetail>();
    private WordBottomView bottomView;
    private TextView scoreView;
    private String answerId;
    private boolean reviewMode;

    private String versionId;
    private RequirementContent requirementContent;
    private int workMode;
    /** Whether scores are shown (the user's "assess" setting). */
    private boolean showScore = true;
    private int recordDelay;
    private int playDelay;

    /**
     * Starts held, so nothing runs before start. finished is never cleared here, so a finished
     * evaluator cannot start again.
     */
    private boolean paused = true;
    private boolean finished;
    private int step = STEP_IDLE;
    /**
     * Counted up by tickTask from 0 at each startRecord.
     */
    private int recordElapsed;
    /**
     * File of the recording in progress, which onWordRecorded stores with its reading.
     */
    private String recordPath;
    /** The readings of the current word so far, and the best of them. */
    private ArrayList<RepeatAnswerInfo> readings = new ArrayList<RepeatAnswerInfo>();
    /**
     * The best-scored recorder of the current word so far. It is reset with readings.
     */
    private AnswerRecorder bestRecorder;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // A held session never starts audio from here.
            if (paused) {
                return;
            }
            player.setOnPlayListener(SpeechEvaluator.this);
            player.play("file://" + FilePaths.getRootDir() + File.separator
                    + currentWord().getWordFile());
        }
    };

    private final Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            if (!paused) {
                startRecord();
            }
        }
    };

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // onStop, onError and cancelCurrent reset step, which ends the ticking.
            if (step != STEP_RECORDING) {
                return;
            }
            recordElapsed += TICK_MILLIS;
            if (listener != null) {
                // The elapsed time is capped at the total: at 3000 ms this reports (5000, 3000).
                listener.onProgress(MAX_RECORD_MILLIS, Math.min(recordElapsed, MAX_RECORD_MILLIS));
            }
            // After 50 ticks the time reaches 5000 and the engine is asked to stop. No further
            // tick is posted.
            if (recordElapsed >= MAX_RECORD_MILLIS) {
                // The engine reports the score through onStop.
                engine.stop();
            } else {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    private final Runnable nextWordTask = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            // After the last word the session ends with fromUser false, so nothing is cancelled
            // before the result goes out.
            if (currentIndex >= words.size()) {
                finishWork(false);
            } else {
                playCurrent();
            }
        }
    };

    public SpeechEvaluator(UnitSpeechView speechView) {
        this.speechView = speechView;
        this.context = speechView.getContext();
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setRequirementContent(RequirementContent requirementContent) {
        this.requirementContent = requirementContent;
    }

    /**
     * 1 hears each word before reading it, 2 reads alone.
     */
    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    /**
     * Whether the score of each word is shown.
     */
    public void setSpeechSetting(boolean showScore) {
        this.showScore = showScore;
        if (scoreView != null) {
            scoreView.setVisibility(showScore ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The words to read and the views that show the session; answerId names the session's
     * answer folder, where the recordings go.
     */
    public void setup(List<WordDetail> words, WordBottomView bottomView, TextView scoreView,
                      String answerId, long userId, boolean reviewMode) {
        // A null list becomes empty; start then finishes at once with total 0.
        this.words = words == null ? new ArrayList<WordDetail>() : words;
        this.bottomView = bottomView;
        this.scoreView = scoreView;
        this.answerId = answerId;
        this.reviewMode = reviewMode;
        // The engine is made once and reused by later setup calls, until release drops it.
        if (engine == null) {
            engine = new YZSEngine(context.getApplicationContext());
            engine.setEvaluateListener(this);
        }
        engine.setUid(String.valueOf(userId));
        // scoreView and bottomView are used without a null check, so both must be given.
        scoreView.setText("");
        scoreView.setVisibility(showScore ? View.VISIBLE : View.INVISIBLE);
        bottomView.setRoundRrogressBarState(false);
        bottomView.setPlayBtnState(false);
        bottomView.setRecordState(false);
    }

    public void setListener(SpeechEvaluateListener listener) {
        this.listener = listener;
    }

    /**
     * Wait between a word's audio (or its appearance) and the start of recording.
     */
    public void setRecordDelay(int recordDelay) {
        this.recordDelay = recordDelay;
    }

    /**
     * Wait between a word's appearance and its audio.
     */
    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Starts, or goes on with, the current word.
     */
    public void start() {
        // Does nothing while running or once finished.
        if (!paused || finished) {
            return;
        }
        paused = false;
        // When currentIndex is already past the last word, for example with an empty list, the
        // session finishes right away.
        if (currentIndex >= words.size()) {
            finishWork(false);
        } else {
            playCurrent();
        }
    }

    /**
     * Holds the session; the current word starts again on start.
     */
    public void pause() {
        if (paused) {
            return;
        }
        // Only real pauses count, because the early return skips a session already held.
        pauseCount++;
        paused = true;
        cancelCurrent();
    }

    /**
     * Ends what is playing or recording.
     */
    public void stop() {
        // Unlike pause, this is not counted and runs even while held.
        paused = true;
        cancelCurrent();
    }

    public void release() {
        // Drops every pending task. A later setup makes a new engine because the field is set to
        // null.
        handler.removeCallbacksAndMessages(null);
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }

    /**
     * Ends the session and reports it; fromUser is true when the user ends it before the last
     * word, and what is playing or recording is dropped.
     */
    public void finishWork(boolean fromUser) {
        // The result is reported at most once.
        if (finished) {
            return;
        }
        if (fromUser) {
            // A natural finish comes from nextWordTask with nothing in progress, so only a finish
            // by the user has to cancel.
            cancelCurrent();
        }
        finished = true;
        paused = true;
        // The Answer carries only the version id.
        Answer answer = new Answer();
        answer.setVersionId(versionId);
        if (listener != null) {
            listener.onEvaluateComplete(answer, workAnswers, answerRecorders, answerId, getTotalScore());
        }
    }

    /**
     * The average of the word scores over all words; words not read count 0.
     */
    private int getTotalScore() {
        // With no words the total is 0, which avoids a division by zero.
        if (words.isEmpty()) {
            return 0;
        }
        float sum = 0;
        for (AnswerRecorder recorder : answerRecorders) {
            sum += recorder.getScore();
        }
        // Divided by all words, not by those read. For example, 4 words with scores 80 and 90 give
        // 170 / 4 = 42.5, which rounds to 43.
        return Math.round(sum / words.size());
    }

    private WordDetail currentWord() {
        return words.get(currentIndex);
    }

    private void cancelCurrent() {
        handler.removeCallbacks(playTask);
        handler.removeCallbacks(recordTask);
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(nextWordTask);
        // A word cut short is read again from its first reading.
        readings.clear();
        bestRecorder = null;
        // step is saved and reset first. Any callback that player.stop or engine.cancel fires then
        // finds the stage idle and is ignored.
        int current = step;
        step = STEP_IDLE;
        if (current == STEP_PLAYING) {
            player.stop();
        } else if (current == STEP_RECORDING && engine != null) {
            engine.cancel();
            speechView.setRecording(false);
        }
        if (bottomView != null) {
            bottomView.setPlayBtnState(false);
            bottomView.setRecordState(false);
            bottomView.setRoundRrogressBarState(false);
        }
    }

    /**
     * Shows the current word, plays it unless the user reads alone, then records.
     */
    private void playCurrent() {
        speechView.setVisibility(View.VISIBLE);
        // Clears the previous word's score before the next word shows.
        scoreView.setText("");
        WordDetail word = currentWord();
        speechView.showUnit(word.getWord(), null);
        // A word without an audio file is recorded straight away, like in read-alone mode.
        if (workMode == WORK_MODE_READ_ALONE || TextUtils.isEmpty(word.getWordFile())) {
            step = STEP_IDLE;
            handler.postDelayed(recordTask, recordDelay);
        } else {
            // step is set before the delay, so a pause during playDelay still goes through the
            // playing branch of cancelCurrent.
            step = STEP_PLAYING;
            bottomView.showPlayingState();
            handler.postDelayed(playTask, playDelay);
        }
    }

    private void startRecord() {
        WordDetail word = currentWord();
        step = STEP_RECORDING;
        recordElapsed = 0;
        // The first reading is named by the word id and later ones get _2, _3 and so on: for id
        // w5, the files are w5.pcm, w5_2.pcm and w5_3.pcm. readings is cleared when a word is cut
        // short, so its next first reading reuses the first name.
        String name = readings.isEmpty() ? word.getwId() : word.getwId() + "_" + (readings.size() + 1);
        // The recording goes into the session's answer folder, named by answerId.
        recordPath = FilePaths.getOrCreateAnswerDir(answerId) + File.separator + name + ".pcm";
        bottomView.showRecordingState();
        speechView.setRecording(true);
        engine.setText(word.getWord());
        engine.setRecordPath(recordPath);
        engine.start();
        // The first tick comes after 100 ms.
        handler.postDelayed(tickTask, TICK_MILLIS);
    }

    /**
     * How many times each word is read: the homework's requirement, at least once.
     */
    private int readsPerWord() {
        // Review mode always reads once. A missing requirement, or readtimes below 1, counts as 1;
        // readtimes 3 gives 3.
        if (reviewMode || requirementContent == null || requirementContent.getReadtimes() < 1) {
            return 1;
        }
        return requirementContent.getReadtimes();
    }

    /**
     * Keeps one reading of the current word; after the last reading the word's answer is kept
     * (its best score) and the session goes on to the next word.
     */
    private void onWordRecorded(float score) {
        WordDetail word = currentWord();
        // A recorder is made for every reading, but only the best one per word is kept.
        AnswerRecorder recorder = new AnswerRecorder();
        recorder.setWordId(word.getwId());
        recorder.setWord(word.getWord());
        recorder.setAudioPath(recordPath);
        recorder.setDuration(recordElapsed);
        recorder.setScore(score);
        speechView.setRecording(false);
        scoreView.setText(context.getString(R.string.speech_word_score, String.valueOf(Math.round(score))));
        bottomView.showDoneState();

        // In review mode the session holds after one recording and hands back its recorder. The
        // answers and currentIndex stay unchanged.
        if (reviewMode) {
            paused = true;
            if (listener != null) {
                listener.onRecorderResult(recorder);
            }
            return;
        }

        RepeatAnswerInfo reading = new RepeatAnswerInfo();
        reading.setWord(word.getWord());
        // The recording is named relative to the session's answer folder.
        reading.setAudioUrl(new File(recordPath).getName());
        reading.setReadTimes(readings.size() + 1);
        // Milliseconds rounded up to whole seconds: 2300 gives 3.
        reading.setAudioDuration((recordElapsed + 999) / 1000);
        readings.add(reading);
        // Uses >=, so a later reading with an equal score wins: with scores 70, 85 and 85, the
        // third is kept.
        if (bestRecorder == null || score >= bestRecorder.getScore()) {
            bestRecorder = recorder;
        }
        // For example, with readtimes 3, the word is read again after its first and second
        // readings.
        if (readings.size() < readsPerWord()) {
            // The same word again: nextWordTask plays the word at currentIndex.
            handler.postDelayed(nextWordTask, NEXT_WORD_DELAY_MILLIS);
            return;
        }

        // The stored answer holds this readings list itself, and keepAnswer does not copy it.
        keepAnswer(word, bestRecorder, readings);
        // A new list is assigned rather than cleared, because cancelCurrent's readings.clear()
        // would otherwise empty the answer just stored.
        readings = new ArrayList<RepeatAnswerInfo>();
        bestRecorder = null;
        currentIndex++;
        if (listener != null) {
            // Reports the score of the last reading, which can be lower than the best one kept.
            listener.onWordScored(score);
            // The full lists go out after every word, so progress can be saved word by word.
            listener.onSaveRecord(workAnswers, answerRecorders, answerId);
        }
        handler.postDelayed(nextWordTask, NEXT_WORD_DELAY_MILLIS);
    }

    /**
     * The answer to a word: its best recording and all its readings. A word read again replaces
     * its earlier answer.
     */
    private void keepAnswer(WordDetail word, AnswerRecorder recorder,
                            ArrayList<RepeatAnswerInfo> wordReadings) {
        // Removes the first earlier entry for this word, which can come from answers the screen
        // restored into the public lists.
        for (int i = 0; i < answerRecorders.size(); i++) {
            if (TextUtils.equals(answerRecorders.get(i).getWordId(), word.getwId())) {
                answerRecorders.remove(i);
                break;
            }
        }
        // New entries go to the end, so the order follows when each word was last finished.
        answerRecorders.add(recorder);
        for (int i = 0; i < workAnswers.size(); i++) {
            if (TextUtils.equals(workAnswers.get(i).getVersionId(), word.getwId())) {
                workAnswers.remove(i);
                break;
            }
        }
        WorkAnswers<RepeatAnswerInfo> workAnswer = new WorkAnswers<RepeatAnswerInfo>();
        workAnswer.setVersionId(word.getwId());
        workAnswer.setScore(recorder.getScore());
        // assess is 1 when scores were shown to the user and 0 otherwise.
        workAnswer.setAssess(showScore ? 1 : 0);
        workAnswer.setAnswers(wordReadings);
        workAnswers.add(workAnswer);
    }

    // -- OnPlayListener: the word's audio -- //

    @Override
    public void onReadPlayer(long duration, Object tag) {
    }

    @Override
    public void stop(Object tag) {
        // Acts only on the end of the current word's audio in a running session. After pause or
        // cancel, step is idle and the call does nothing.
        if (step == STEP_PLAYING && !paused) {
            step = STEP_IDLE;
            bottomView.setPlayBtnState(false);
            // Recording starts recordDelay after the audio ends.
            handler.postDelayed(recordTask, recordDelay);
        }
    }

    @Override
    public void onPlayStart(Object tag) {
    }

    @Override
    public void onError(int errorCode, Object tag) {
        // The word can still be read without its audio.
        stop(tag);
    }

    @Override
    public void onBuffer(Object tag, long progress, long total) {
    }

    @Override
    public void onPlaying(long current, long total) {
    }

    // -- OnEvaluateListener: the recording and its score -- //

    @Override
    public void onInit(int result) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop(int result, EvaluateResult evaluateResult) {
        // Drops a result that comes when no recording is live, for example after a cancel.
        if (step != STEP_RECORDING) {
            return;
        }
        // Removing the tick keeps it from calling engine.stop again.
        handler.removeCallbacks(tickTask);
        step = STEP_IDLE;
        // A null result counts as 0.
        onWordRecorded(evaluateResult == null ? 0 : evaluateResult.getScore());
    }

    @Override
    public void onError(int errorCode) {
        // Errors outside a live recording are ignored, as in onStop.
        if (step != STEP_RECORDING) {
            return;
        }
        handler.removeCallbacks(tickTask);
        step = STEP_IDLE;
        // The word counts 0 and the session goes on; it can be read again from the result.
        CWToast.makeTextWithString(context, context.getString(R.string.speech_record_failed, errorCode),
                Toast.LENGTH_SHORT).show();
        // The failed reading counts as one of the word's readings, with score 0.
        onWordRecorded(0);
    }

    @Override
    public void onVolume(int volume) {
    }

    @Override
    public void onStartOralEval() {
    }
}
