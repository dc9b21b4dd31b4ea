/*
 * Plays a listening exercise as a playlist of local audio clips, stepping through them on its own
 * with a per-clip repeat count and a progress bar of points. preCreate reads the intent extras;
 * init picks the resource path, the title and whether the comment button shows; loadData fills
 * audioUrls either from the list passed in or from a JSON resource fetched through EpaperApi.
 * Automatic stepping comes from the AudioPlayer stop callback, which queues handler message 49 to
 * replay the current clip after 2 seconds or 50 to advance after 3 seconds. The play, previous and
 * next buttons and onPause clear that queue so a stale step cannot fire. isPlaying, isPlaybackOn,
 * isFirstPlay, currentIndex and repeatCount are the state shared by the click listener, the
 * handler and the player callbacks.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.TestWordDetail;
import com.caldario.epaper.modules.epaper.bean.TestWordInfo;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.caldario.mobilelib.widget.MediaPlayView;
import com.caldario.mobilelib.widget.ProgessBeakPoint;
import com.caldario.mobilelib.widget.ProgressButtonHearing;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 听力练习界面
 */
public class TheHearingActivity extends BaseActivity {

    private ProgressButtonHearing playButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView indexText;
    /**
     * Obtained in initEvent; the listener set there is the only source of the automatic replay and
     * advance steps.
     */
    private AudioPlayer audioPlayer;
    private MediaPlayView waveView;
    private TextView nameText;
    private ProgessBeakPoint progressBar;
    /**
     * Created and acquired on every onResume and released on every onPause, so the screen stays
     * bright only while this screen is in front.
     */
    private PowerManager.WakeLock wakeLock;

    private Module module;
    private DownLoadInfo downloadInfo;
    /**
     * Playlist indexed by currentIndex; for module id 10 it is the list from the intent, for ids 5
     * and 30 it is rebuilt from the loaded JSON.
     */
    private List<String> audioUrls;
    private WorkContents workContents;
    private Answer answer;

    private String resourceUrl;
    /**
     * Prefix that turns a relative file name from the JSON into a file URI under the root
     * directory: the root, a separator, then the entry's file name.
     */
    private String audioBaseUrl = "file://" + FilePaths.getRootDir()
            + File.separator;

    /**
     * isPlaying is true only while audio is actually sounding. isPlaybackOn stays true from a
     * play tap until a pause tap or the end of the playlist, including the gaps between clips.
     * isFirstPlay decides whether a tap calls play() or resume().
     */
    private boolean isPlaying = false;
    private boolean isPlaybackOn = false;
    private boolean isFirstPlay = true;

    /**
     * Index into the module's resource list, used by init when the resource does not come from a
     * download of type 1.
     */
    private int position;
    /**
     * Clip currently selected or playing; the bounds checks in the buttons and in playNext keep it
     * between 0 and audioUrls.size() - 1.
     */
    private int currentIndex;
    /**
     * Plays per clip, set in loadData: 1 for module ids 5 and 10, 2 for id 30, otherwise left at
     * 0; repeatCount counts finished plays of the current clip toward it.
     */
    private int repeatTimes;
    private int repeatCount = 0;
    /**
     * Set to audioUrls.size() whenever the list is built; drives the index text and the number of
     * progress points.
     */
    private int totalCount;

    private String resourceName;

    private TextView titleText;

    private ImageView backButton;
    private View commentButton;

    /**
     * Set when playNext reaches the end of the playlist; from then on the back button leaves
     * without asking for confirmation.
     */
    private boolean isFinished = false;

    private List<WordDetail> wordDetails = new ArrayList<WordDetail>();

    @Override
    protected void preCreate() {
        // Missing extras leave their fields null, or position at 0.
        Intent intent = getIntent();
        if (intent != null) {
            downloadInfo = (DownLoadInfo) intent
                    .getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
            module = (Module) intent
                    .getSerializableExtra("INTENT_FLAG_OBJ");
            position = intent.getIntExtra("INTENT_FLAG_POSITION",
                    0);
            audioUrls = (List<String>) intent
                    .getSerializableExtra("INTENT_FLAG_OBJ_LIST");
            answer = (Answer) intent.getSerializableExtra(
                    "INTENT_FLAG_ANSWER");
            workContents = (WorkContents) intent.getSerializableExtra(
                    "INTENT_FLAG_WORK_CONTENTS");
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_the_hearing;
    }

    @Override
    protected void findViews() {
        playButton = (ProgressButtonHearing) findViewById(
                R.id.activity_hearing_media_play);
        previousButton = (ImageView) findViewById(
                R.id.activity_hearing_pre_iv);
        nextButton = (ImageView) findViewById(
                R.id.activity_hearing_next_iv);
        indexText = (TextView) findViewById(
                R.id.activity_hearing_which_tx);
        waveView = (MediaPlayView) findViewById(
                R.id.activity_hearing_line_wave);
        progressBar = (ProgessBeakPoint) findViewById(
                R.id.activity_hearing_pro);
        nameText = (TextView) findViewById(
                R.id.activity_hearing_name);
        backButton = (ImageView) findViewById(
                R.id.the_hearing_go_back_img);
        titleText = (TextView) findViewById(
                R.id.the_hearing_title_center);
        commentButton = findViewById(R.id.btn_teacher_comment);
    }

    @Override
    protected void initEvent() {
        backButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);

        // The listener is attached before any play call, so the stop of the very first clip
        // already reaches this screen.
        audioPlayer = AudioPlayer.getInstance();
        audioPlayer.setOnPlayListener(new OnPlayListener() {

            @Override
            public void onReadPlayer(long duration, Object tag) {
                CWLog.i("erro", "onReadPlayer");

            }

            // Each finished play bumps repeatCount. Example with repeatTimes 2: the first stop
            // gives 1 < 2 and queues 49 to replay after 2 s; the second gives 2, resets the count,
            // marks the point and queues 50 to advance after 3 s. With repeatTimes 0 the first
            // stop already advances.
            @Override
            public void stop(Object tag) {
                // Callbacks can still arrive after finish(); this guard keeps them from touching
                // views or queueing further steps.
                if (!isFinishing()) {
                    // 设置暂停状态
                    isPlaying = false;
                    updateWaveState();
                    playButton.updateState();
                    repeatCount++;

                  //repeatTimes为重复播放的次数
                    if (repeatCount < repeatTimes) {
                        handler.sendEmptyMessageDelayed(49, 2000);
                    } else {
                        repeatCount = 0;
                        handler.sendEmptyMessageDelayed(50, 3000);
                        progressBar.setCurrentPoint(currentIndex);
                    }
                }
            }

            @Override
            public void onPlayStart(Object tag) {

            }

            // onError queues no step, so automatic stepping stops at the failed clip, and the play
            // button is made to ignore taps.
            @Override
            public void onError(int errorCode, Object tag) {
            	isPlaying=false;
            	updateWaveState();
            	showToastError("\u8d44\u6e90\u4e0d\u5b58\u5728");
            	playButton.setClickable(false);
            }

            @Override
            public void onBuffer(Object tag, long progress, long total) {
                CWLog.i("erro", "onBuffer");
            }

            @Override
            public void onPlaying(long current, long total) {
                CWLog.i("erro", "onPlaying");
            }
        });

        // The button reads its progress from the same player instance that plays the clips.
        playButton.setAudioPlayer(audioPlayer);
    }

    @Override
    protected void init() {
        hideTitleBar();
        // A download of type 1 builds its JSON path from the book, chapter, module and version
        // ids; otherwise the path and name come from the module resource at position, which needs
        // module to be non-null.
        if (null != downloadInfo && downloadInfo
                .getType() == 1) {
            resourceName = downloadInfo.getResourceName();
            resourceUrl = FilePaths.getResourceJsonPath(
                    downloadInfo.getBookId(), downloadInfo.getChapterId(),
                    downloadInfo.getModuleId(), downloadInfo.getVersionId());
        } else {
            resourceUrl = FilePaths.getPaperDir(
                    module.getResourceList().get(position).getResourceFile());
            resourceName = module.getResourceList().get(position)
                    .getResourceName();
        }
        titleText.setText(resourceName);
        nameText.setText(resourceName);

        // Gives a non-null list, since loadData, the buttons and playNext call methods on
        // audioUrls without null checks.
        if (audioUrls == null) {
            audioUrls = new ArrayList<String>();
        }

        // A comment on the answer takes precedence over one on workContents; either case shows the
        // button wired to ErrorHandler.show with that comment text, and the answer case also takes
        // the answer's resource name as the title.
        if (answer != null && answer.getComment() != null
                && answer.getComment().length() > 0) {
            titleText.setText(answer.getResourceName());
            commentButton.setVisibility(View.VISIBLE);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorHandler.show(TheHearingActivity.this,
                            answer.getComment());
                }
            });
        } else if (workContents != null
                && workContents.getCommentContent() != null
                && !workContents.getCommentContent().equals("")) {
            commentButton.setVisibility(View.VISIBLE);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorHandler.show(TheHearingActivity.this,
                            workContents.getCommentContent());
                }
            });
            // The workContents resource name replaces the title only when the module is absent or
            // has an empty or null module name.
            if (module == null
                    || module.getModuleInfo().getModuleName() == null
                    || module.getModuleInfo().getModuleName().equals("")) {
                titleText.setText(workContents.getResourceName());
            }
        } else {
            commentButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        // Module id comes from the download info (its string id parsed to int) or from the module;
        // when neither applies it stays 0, no case below matches, nothing is loaded and
        // repeatTimes stays 0.
        int moduleId = 0;
        Type type = null;
        if (downloadInfo != null && downloadInfo
                .getType() == 1) {
            moduleId = Integer.valueOf(downloadInfo.getModuleId());
        } else if (module != null) {
            moduleId = module.getModuleInfo().getModuleId();
        }

        // Chooses the Gson element type for the JSON and how often each clip plays; id 10 needs no
        // type because its playlist already came with the intent.
        switch (moduleId) {
        case 5:
            type = new TypeToken<List<TestWordInfo>>() {
            }.getType();
            repeatTimes = 1;
            break;
        case 10:
            repeatTimes = 1;
            break;
        case 30:
            type = new TypeToken<List<WordDetail>>() {
            }.getType();
            repeatTimes = 2;
            break;
        default:
            break;
        }
        // Copied to a final local so the anonymous callback below can read it.
        final int currentModuleId = moduleId;
        switch (moduleId) {
        case 5:
        case 30:
            // success receives the list parsed with the TypeToken chosen above, so each cast
            // inside matches its module branch.
            EpaperApi.getInstance().request(resourceUrl, type,
                    new RequestCallback(this, EApplication.getInstance().getUserInfo()
                            .getUserId() + "") {
                        @Override
                        public void failed(Object tag) {
                            showToastError((Integer) tag);
                        }

                        @Override
                        public void failed(int requestCode, Object tag) {
                            super.failed(requestCode, tag);
                        }

                        @Override
                        public void success(Object tag) {
                            // Id 5 nests its clips: each TestWordInfo adds one URL per attachment,
                            // so two entries with 3 and 2 attachments give 5 clips in that order.
                            if (currentModuleId == 5) {
                                audioUrls.clear();
                                List<TestWordInfo> paperWordList = (List<TestWordInfo>) tag;
                                for (int i = 0; i < paperWordList
                                        .size(); i++) {
                                    TestWordInfo info = paperWordList
                                            .get(i);
                                    List<TestWordDetail> details = info
                                            .getAttachments();
                                    for (int j = 0; j < details
                                            .size(); j++) {
                                        TestWordDetail detail = details
                                                .get(j);
                                        audioUrls.add(audioBaseUrl
                                                + detail.getFileUrl());
                                    }
                                }
                                totalCount = audioUrls.size();
                                currentIndex = 0;
                                updateIndexText();
                            } else {
                                // Id 30 keeps the details and builds one URL per word file through
                                // loadWordsFromDetails.
                                wordDetails = (List<WordDetail>) tag;
                                loadWordsFromDetails();
                            }

                            // Points are built only for a non-empty playlist; an empty one leaves
                            // the bar as it was.
                            if (totalCount > 0) {
                                progressBar.setPoint(totalCount);
                                progressBar.initPoints();
                                progressBar.invalidate();
                            }
                            CWLog.e("debug", wordDetails.size() + "");
                        }
                    });
            break;
        case 10:
            // The intent's list is used as it is, and currentIndex keeps its initial 0.
            totalCount = audioUrls.size();
            updateIndexText();
            if (totalCount > 0) {
                progressBar.setPoint(totalCount);
                progressBar.initPoints();
                progressBar.invalidate();
            }
            break;
        default:
            break;
        }
    }

    private OnRepeatClickListener clickListener = new OnRepeatClickListener() {
        @Override
        public void avertRepeatOnClick(View view) {
            if (!isFinishing()) {
                int id = view.getId();
                if (id == R.id.the_hearing_go_back_img) {
                    // Leaving is immediate when the work already has submissions, when an answer
                    // was passed in, or once the playlist has finished; otherwise the user must
                    // confirm.
                    if ((workContents != null && workContents.getSubmitCount() > 0)
                            || answer != null) {
                        finish();
                    } else {
                        if (!isFinished) {
                            showBackConfirmDialog();
                        } else {
                            finish();
                        }
                    }
                } else if (id == R.id.activity_hearing_pre_iv) {
                    if (currentIndex > 0) {
                        currentIndex--;
                        repeatCount = 0;
                        // A replay or advance queued by the last clip's stop would move on again.
                        handler.removeCallbacksAndMessages(null);
                        playCurrent();
                        updateIndexText();
                        progressBar.setCurrentPoint(currentIndex);
                    } else {
                        showToastAlert("\u5df2\u7ecf\u662f\u7b2c\u4e00\u4e2a\u4e86");
                    }
                } else if (id == R.id.activity_hearing_next_iv) {
                    // The bound uses audioUrls.size(), so next is refused on the last clip and
                    // also on an empty list, where size - 1 is -1.
                    if (currentIndex < audioUrls.size() - 1) {
                        currentIndex++;
                        handler.removeCallbacksAndMessages(null);
                        playCurrent();
                        repeatCount = 0;
                        updateIndexText();
                        progressBar.setCurrentPoint(currentIndex);
                    } else {
                        showToastAlert("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u4e2a\u4e86");
                    }
                } else if (id == R.id.activity_hearing_media_play) {
                    // Three cases: audio sounding pauses the player; playback on between clips
                    // cancels the queued replay or advance; playback off starts or resumes.
                    if (isPlaying) {
                        try {
                            isPlaying = false;
                            isPlaybackOn = false;
                            audioPlayer.pause();
                            updateWaveState();
                            playButton.pauseProgress();
                        } catch (IllegalStateException ex) {

                        }
                    } else {
                        // Here the clip has already ended and a step is waiting; removing the
                        // messages halts the playlist on the current clip.
                        if (isPlaybackOn) {
                            isPlaybackOn = false;
                            playButton.pauseProgress();
                            handler.removeCallbacksAndMessages(null);
                        } else {
                            isPlaybackOn = true;
                            isPlaying = true;
                            // Only the first tap that finds the playlist loaded calls play() with
                            // the current URL; later taps resume the player.
                            if (isFirstPlay) {
                                if (audioUrls.size() > 0) {
                                    try {
                                        audioPlayer.play(audioUrls
                                                .get(currentIndex));
                                        progressBar.setCurrentPoint(currentIndex);
                                        isFirstPlay = false;
                                    } catch (IllegalStateException ex) {

                                    }
                                } else {
                                    // With an empty playlist both flags are rolled back and
                                    // isFirstPlay stays true, so a later tap tries play() again.
                                    isPlaybackOn = false;
                                    isPlaying = false;
                                    showToastError(
                                            "\u8d44\u6e90\u4e0d\u5b58\u5728");
                                }
                            } else {
                                audioPlayer.resume();
                            }
                            playButton.startProgress();
                            playButton.updateState();

                            updateWaveState();
                        }

                    }

                } else if (id == R.id.btn_teacher_comment) {

                }
            }
        }
    };

    /**
     * The replay (49) or advance (50) that was queued when the screen paused, or 0.
     */
    private int pausedStep;

    @Override
    protected void onResume() {
        super.onResume();
        // The replay or advance held back in onPause is queued again.
        if (pausedStep != 0) {
            // The delays match those in the stop callback: 2 s before a replay, 3 s before an
            // advance.
            handler.sendEmptyMessageDelayed(pausedStep, pausedStep == 49 ? 2000 : 3000);
            pausedStep = 0;
        }
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit; ON_AFTER_RELEASE keeps it on a little
        // longer after the release in onPause.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getPackageName());
        wakeLock.acquire();
    }

    private ConfirmDialog backDialog;

    private void showBackConfirmDialog() {
        // Built once and reused on later back taps; its OK button dismisses the dialog and
        // finishes the activity.
        if (null == backDialog) {
            backDialog = new ConfirmDialog(this);
            backDialog.setContentText(R.string.confirm_back_work);
            backDialog
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
        }
        backDialog.show();
    }

    /**
     * Reached through message 50 after a clip's last play. Example with 4 clips: at index 3 the
     * test 3 < 4 - 1 fails, so the end-of-playlist branch runs instead of advancing.
     */
    private void playNext() {
        if (currentIndex < audioUrls.size() - 1) {
            currentIndex++;
            playCurrent();
        } else {
            // The stop callback resets repeatCount before queueing 50, so this branch runs when
            // the advance came from a finished last clip.
            if (repeatCount == 0) {
                isPlaying = false;
                // Nothing is queued any more, so the next play tap plays again.
                isPlaybackOn = false;
                showToastSuccess("\u97f3\u9891\u64ad\u653e\u5b8c\u6bd5");
                updateWaveState();
                isFinished = true;
                playButton.resetProgress();
                playButton.pauseProgress();
            }
        }
        // Runs in both branches, so at the end the index text and point stay on the last clip.
        updateIndexText();
        progressBar.setCurrentPoint(currentIndex);
    }

    private void updateIndexText() {
        if (totalCount > 0) {
            // Shows a 1-based position: currentIndex 2 of 5 clips reads "3 of 5".
            indexText.setText("" + (currentIndex + 1) + " of " + totalCount);
        } else {
            indexText.setText("0 of 0");
        }
    }

    private void playCurrent() {
        // Plays only when currentIndex lies inside the list; otherwise it shows the no-resources
        // message and leaves the flags untouched.
        if (audioUrls.size() > currentIndex) {
            audioPlayer.play(audioUrls.get(currentIndex));

            playButton.startProgress();
            playButton.updateState();
            isPlaying = true;
            updateWaveState();
        } else {
            showToastError(R.string.no_resources);
        }
    }

    private void updateWaveState() {
        if (isPlaying) {
            waveView.startWave();
        } else {
            waveView.stopWave();
        }
    }

    private void loadWordsFromDetails() {
        audioUrls.clear();
        for (int i = 0; i < wordDetails.size(); i++) {
            WordDetail contentDetail = wordDetails.get(i);
            audioUrls.add(audioBaseUrl + contentDetail.getWordFile());
        }
        totalCount = audioUrls.size();
        currentIndex = 0;

        updateIndexText();
    }

    /**
     * Created on the main thread, so queued steps run there and may update views; the isFinishing
     * check drops steps that fire after finish().
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                // A replay plays the same clip without moving currentIndex, handing the player to
                // the button again before its progress starts.
                case 49:
                    isPlaying = true;
                    audioPlayer.play(audioUrls.get(currentIndex));

                    playButton.setAudioPlayer(audioPlayer);
                    playButton.startProgress();
                    playButton.updateState();

                    updateWaveState();
                    break;
                case 50:
                    playNext();
                    break;
                default:
                    break;
                }
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume, which creates a fresh lock each time.
        wakeLock.release();
        // A queued replay or advance waits for onResume, so no clip starts unseen.
        pausedStep = handler.hasMessages(49) ? 49 : handler.hasMessages(50) ? 50 : 0;
        handler.removeCallbacksAndMessages(null);
        // Errors from pausing are printed and ignored so onPause completes even when the player
        // cannot pause.
        try {
            audioPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued steps are cleared before the player is released, so none can call play on it
        // afterward.
        handler.removeCallbacksAndMessages(null);
        try {
            audioPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        playButton.release();
    }
}
