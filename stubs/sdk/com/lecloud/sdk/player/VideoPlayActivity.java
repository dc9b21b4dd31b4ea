/*
 * Stand-in for the LeCloud video SDK's player, which no registry serves: the screen that the
 * app's play intent (VideoExplanationNavigator.ACTION_PLAY_VIDEO) opens, with the title from the
 * extras above Android's own VideoView. It plays <vu>.mp4 from the app's video folder when
 * VideoDownloadUtils finds it there; otherwise it asks the API stand-in (HOST) for the file of
 * that vu, as the SDK asks its cloud, and plays it from there, or shows that there is no such
 * video. Back returns to the screen that opened it.
 */
package com.lecloud.sdk.player;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.VideoDownloadUtils;
import com.caldario.mobilelib.utils.ActionUrlResolver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoPlayActivity extends Activity {

    private VideoView videoView;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.BLACK);
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setText(getIntent().getStringExtra("INTENT_FLAG_TITLE"));
        page.addView(title);
        message = new TextView(this);
        message.setTextColor(Color.WHITE);
        page.addView(message);
        videoView = new VideoView(this);
        page.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(page);

        final String vu = getIntent().getStringExtra("INTENT_FLAG_VU");
        if (VideoDownloadUtils.isVideoDownloaded(vu, this)) {
            videoView.setVideoPath(new File(FilePaths.getVideoRootDir(), vu + ".mp4").getPath());
            videoView.start();
            return;
        }
        final String url = ActionUrlResolver.HOST + "/res/video/" + vu + ".mp4";
        new Thread(() -> {
            int code;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                code = connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                code = -1;
            }
            final int answer = code;
            runOnUiThread(() -> play(answer, url));
        }).start();
    }

    private void play(int code, String url) {
        if (code == HttpURLConnection.HTTP_OK) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            message.setText(code == HttpURLConnection.HTTP_NOT_FOUND ? "视频不存在" : "视频加载失败，请检查网络后重试");
        }
    }
}
