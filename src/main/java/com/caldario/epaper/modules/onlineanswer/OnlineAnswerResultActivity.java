/*
 * Shows the score screen after an online answer is submitted and lets the student open the rank
 * page, open a detail page or share the result. init copies the launching Intent's extras into
 * fields, fills the ScoreResultPage and decides which rows show. loadData then sets the title from
 * downloadInfo, which every click path also reads, so the Intent must carry
 * INTENT_FLAG_DOWNLOAD_INFO. onClick routes the result page's rows and the four share buttons.
 * Each share builder fills a ShareMsgObj with the same share URL and score text. finish broadcasts
 * the work status and actual score when flagType is 1.
 */
package com.caldario.epaper.modules.onlineanswer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppConfig;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.share.ShareCallback;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.ScoreFormatter;
import com.caldario.epaper.util.ShareUrlBuilder;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ScoreResultPage;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OnlineAnswerResultActivity extends BaseActivity implements View.OnClickListener{
	ScoreResultPage resultPage;
	ImageView shareWeixinFriendBtn, shareWeixinBtn, shareQqBtn, shareQqSpaceBtn;
	/**
	 * workScore is shown as the big score text and passed as the total. actualScore goes to
	 * showScore, every share text and the broadcast in finish.
	 */
	public float workScore;
	private float actualScore;
	/**
	 * Set from the Intent with a default of -1. A value of 1 shows the rank row and turns on the
	 * broadcast in finish, 2 hides the rank row, and any other value keeps the layout's own
	 * visibility.
	 */
	private int flagType;
	private int workTime;
	private boolean subjective;
	DownLoadInfo downloadInfo;
    /**
     * id is passed only to the rank page. doWorkId goes into every share URL and into the detail
     * URL.
     */
    private String id;
    String doWorkId;
	@Override
	protected int setView() {
		return R.layout.activity_online_answer_result;
	}

	@Override
	protected void findViews() {
		// init and initEvent dereference these views, so they rely on findViews having run first.
		resultPage = (ScoreResultPage) findViewById(R.id.srp_online_answer);
		shareWeixinFriendBtn = (ImageView) findViewById(R.id.share_weixin_friend);
        shareWeixinBtn = (ImageView) findViewById(R.id.share_weixin);
        shareQqBtn = (ImageView) findViewById(R.id.share_qq);
        shareQqSpaceBtn = (ImageView) findViewById(R.id.share_qq_space);
        hideTitleBar();
	}

	@Override
	protected void initEvent() {
		// The result page's rank and detail rows call back into onClick, which tells them apart by
		// view id just like the share buttons.
		resultPage.setOnToRankListener(this);
		resultPage.setOnCheckDetailListener(this);
		shareWeixinFriendBtn.setOnClickListener(this);
		shareWeixinBtn.setOnClickListener(this);
		shareQqBtn.setOnClickListener(this);
		shareQqSpaceBtn.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Intent intent=getIntent();
		// Missing extras fall back to -1 for flagType, 0 for the time and both scores, false for
		// subjective, and null for the string and serializable extras.
		flagType=intent.getIntExtra("INTENT_FLAG_TYPE", -1);
		resultPage.setDispayType(3);
		workTime=intent.getIntExtra("INTENT_FLAG_WORK_TIME", 0);
		resultPage.setWorkTime(ListenSpeakUtil.formatWorkTime(this, workTime));
		workScore=intent.getFloatExtra("INTENT_FLAG_WORK_SCORE", 0);
		actualScore=intent.getFloatExtra("INTENT_FLAG_ACTUAL_SCORE", 0);
		// Concatenating a float gives Java's float text, such as "100.0" for 100f, before
		// ScoreFormatter formats it. The same value is passed as the total below.
		resultPage.setScoreText(ScoreFormatter.trimTrailingZeros(workScore+""));
		subjective=intent.getBooleanExtra("INTENT_FLAG_SUBJECTIVE", false);
		id=intent.getStringExtra("INTENT_FLAG_ID");
		doWorkId = intent.getStringExtra("INTENT_FLAG_DO_WORK_ID");
		downloadInfo=(DownLoadInfo)intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
		
		resultPage.setToalScore(workScore);
		// Subjective and objective results differ only in the last argument of showScore, 4 versus
		// 2. actualScore goes in as float text, e.g. "85.5".
		if(subjective){
			resultPage.showScore(true, actualScore+"", 4);
		}else{
			resultPage.showScore(true, actualScore+"", 2);
		}

        if (flagType == 1) {
            resultPage.setRankLinIsVis(View.VISIBLE);
        } else if (flagType == 2) {
            resultPage.setRankLinIsVis(View.GONE);
        }
        // This only greys out buttons and never re-enables them, so one call here covers the
        // screen's life.
        refreshShareButtons();
        setValideSource(false);
	}

	@Override
	protected void loadData() {
        // downloadInfo comes from the Intent in init; if that extra is missing, this call throws.
        resultPage.setTitleText(downloadInfo.getResourceName());
	}
	public void refreshShareButtons() {
        // 某平台未安装 按键置灰
        if (TextUtils.isEmpty(AppConstants.qqAppId)) {
            shareQqBtn.setImageResource(R.drawable.share_qq_unstalled);
            shareQqSpaceBtn.setImageResource(R.drawable.share_qq_space_unstalled);
            shareQqBtn.setEnabled(false);
            shareQqSpaceBtn.setEnabled(false);
        }
    }

	@Override
	public void onClick(View v) {
		int vId = v.getId();
        if (vId == R.id.rank_linear) {
            MeNavigator.jumpToRank(R.string.go_back, this, id, downloadInfo.getResourceName());
        } else if (vId == R.id.btn_check_detail) {
            openCheckDetail();
        } else if(vId == R.id.share_weixin_friend){
            // The friend button passes 2 and the other WeChat button passes 1. shareToWeixin uses
            // the number both as the WeChat type and to decide which field gets the score text.
            shareToWeixin(2);
        } else if(vId == R.id.share_weixin){
            shareToWeixin(1);
        } else if(vId == R.id.share_qq){
            shareToQq();
        } else if(vId == R.id.share_qq_space) {
            shareToQqSpace();
        }
	}
	/**
	 * For QZone, the icon path from FileImageUtils goes in as img_url and the score text becomes
	 * the title. Any exception while building or sending is caught here, so a failed share leaves
	 * the screen unchanged.
	 */
	private void shareToQqSpace() {
        try {
            ShareMsgObj shareMsgObj = new ShareMsgObj();
            shareMsgObj.setShareType(5);
            shareMsgObj.setImg_url(FileImageUtils.getOnlineAnswerShareIconPath(getApplicationContext()));
            shareMsgObj.setUrl(ShareUrlBuilder.buildShareUrl(this, AppConfig.workDetailUrl, downloadInfo.getVersionId(),
                    "0", doWorkId));

            String scoreStr = getString(R.string.speech_word_score, com.caldario.epaper.modules.me.util.ScoreTextUtil.formatScore(actualScore));

            String shareText = getString(R.string.str_share_content, scoreStr);
            // For subjective work a fixed literal replaces the score-based text, and scoreStr goes
            // unused.
            shareMsgObj.setMsgTitle(subjective ? "快来看看我做的怎么样吧!" : shareText);


            ShareDispatcher.getInstance().shareToQzone(this, shareMsgObj);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Uses the same URL and score text as the QZone share, but the resource name is the title, the
     * score text is the description and the icon path is passed as a local image.
     */
    private void shareToQq() {
        try {
            ShareMsgObj shareMsgObj = new ShareMsgObj();
            shareMsgObj.setShareType(5);

            shareMsgObj.setMsgTitle(downloadInfo.getResourceName());
            shareMsgObj.setLocalImgUrl(FileImageUtils.getOnlineAnswerShareIconPath(getApplicationContext()));
            shareMsgObj.setUrl(ShareUrlBuilder.buildShareUrl(this, AppConfig.workDetailUrl, downloadInfo.getVersionId(),
                    "0", doWorkId));

            String scoreStr = getString(R.string.speech_word_score, com.caldario.epaper.modules.me.util.ScoreTextUtil.formatScore(actualScore));

            String shareText = getString(R.string.str_share_content, scoreStr);
            shareMsgObj.setMsgDesription(subjective ? "快来看看我做的怎么样吧!" : shareText);


            ShareDispatcher.getInstance().shareToQq(this, shareMsgObj);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Unlike the QQ paths, this method has no try/catch. ShareManager is given a new empty
     * ShareCallback on every share, and the thumbnail is decoded from the drawable each time.
     */
    private void shareToWeixin(int shareType) {
        ShareManager shareManager = ShareManager.getInstance();
        shareManager.init(this, new ShareCallback() {
        });

        ShareMsgObj shareMsgObj = new ShareMsgObj();
        shareMsgObj.setWxType(shareType);
        shareMsgObj.setShareType(5);
        shareMsgObj.setThunbBmp(BitmapFactory.decodeResource(getResources(),
                R.drawable.onlineanswer_share_icon));
        shareMsgObj.setUrl(ShareUrlBuilder.buildShareUrl(this, AppConfig.workDetailUrl, downloadInfo.getVersionId(),
                "0", doWorkId));

        String scoreStr = getString(R.string.speech_word_score, com.caldario.epaper.modules.me.util.ScoreTextUtil.formatScore(actualScore));

    	String shareText = getString(R.string.str_share_content, scoreStr);
    	if(subjective){
    		shareText = "快来看看我做的怎么样吧!";
    	}
        // Type 1 puts the resource name in the title and the score text in the description. Any
        // other type, such as 2 from the friend button, swaps the two.
        if (shareType == 1) {
            shareMsgObj.setMsgTitle(downloadInfo.getResourceName());
            shareMsgObj.setMsgDesription(shareText);

        } else {
            shareMsgObj.setMsgTitle(shareText);
            shareMsgObj.setMsgDesription(downloadInfo.getResourceName());
        }
        shareManager.shareToWeixin(shareMsgObj);
    }
	/**
	 * Builds the detail page URL by hand and opens it in the in-app browser. It uses the same base
	 * URL as the share links, plus pageType=1 and the client, user, brand, version, book and
	 * chapter ids.
	 */
	private void openCheckDetail() {
		String clientId = AppConstants.clientId;
		String userId = EApplication.getInstance().getUserInfo().getUserId() + "";
        String brandId = EApplication.brandId + "";
        String bookVersionId = downloadInfo.getVersionId();
        String title = "";
		try {
            // URLEncoder does form encoding: a space becomes "+" and a literal plus becomes "%2B".
            // The replace therefore rewrites only spaces, e.g. "Unit 1" → "Unit+1" → "Unit%201".
            // Every Java platform supports UTF-8, so the empty-title catch is not reached.
            title = URLEncoder.encode(downloadInfo.getResourceName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
		}
        title=title.replace("+", "%20");
        // The query starts right after AppConfig.workDetailUrl with no separator added. Only title
        // is encoded; the ids are appended as they are.
        String url = AppConfig.workDetailUrl + "clientId=" + clientId + "&userId=" + userId + "&brandId=" + brandId
                + "&versionId=" + bookVersionId
                + "&doWorkId=" + doWorkId
                + "&pageType=1"
                + "&packageId=" + downloadInfo.getBookId()
                + "&cId=" + downloadInfo.getChapterId()
                + "&title=" + title;

        MeNavigator.jumpToBrowser(-1, this, R.string.go_back, -1,
                url, downloadInfo.getResourceName());
    }
	
	@Override
	protected void onResume() {
		// ShareManager is told of the resume before the base class handles it.
		ShareManager.getInstance().onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void finish() {
		// Runs on every finish, back press included. For flagType 1 it broadcasts status 17 for
		// subjective work or 1 otherwise, together with actualScore.
		if(flagType==1){
			Intent bIntent=new Intent("INTENT_BOACK_REF_WORK");
			bIntent.putExtra("INTENT_FLAG_WORK_STATUS", subjective?17:1);
			bIntent.putExtra("INTENT_FLAG_ACTUAL_SCORE", actualScore);
	        sendBroadcast(bIntent);
		}
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request codes 10103 and 10104 are forwarded to ShareDispatcher, while every result
		// still reaches the base class.
		if (requestCode == 10103
                || requestCode == 10104) 
        {
            ShareDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
}
