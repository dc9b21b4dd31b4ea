package com.caldario.epaper.modules.epaper.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the listen-speak exam: the keys of an exam partition's saved state, the texts of the
 * result screen, and the preparation of question stems for a TextView or a WebView.
 */
public class ListenSpeakUtil {

    /**
     * Told when the answered state of the big questions changes (one entry per big question,
     * true when answered).
     */
    public interface StatesListener {
        void onStatesChanged(List<Boolean> states);
    }

    /** Inline tags Html.fromHtml renders; any other "<...>" in a stem is shown as text. */
    private static final Set<String> STEM_TAGS = new HashSet<String>(Arrays.asList(
            "b", "i", "u", "br", "p", "div", "font", "span", "strong", "em", "sub", "sup", "big", "small"));

    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z]+)([^<>]*)>");
    private static final Pattern IMG_SRC = Pattern.compile("(<img[^>]*?\\ssrc\\s*=\\s*[\"'])([^\"']+)([\"'])",
            Pattern.CASE_INSENSITIVE);

    /**
     * 作答分区的 uuid 在共享配置中的键（按用户、资源、作业区分）
     */
    public static String getUuidKey(DownLoadInfo info, Module module, int position, String workId) {
        return "SHARE_KEY_LSW_UUID_" + SaveKeyUtils.resourceKey(info, module, position, workId)
                + UserPrefStore.getInstance().getUserKeySuffix(true);
    }

    /**
     * 标记该 uuid 的作答已进入提交的键
     */
    public static String getUuidSubmitKey(DownLoadInfo info, Module module, int position, String workId, String uuid) {
        return "SHARE_KEY_LSW_SUBMIT_" + SaveKeyUtils.resourceKey(info, module, position, workId) + "_" + uuid
                + UserPrefStore.getInstance().getUserKeySuffix(true);
    }

    /**
     * 用时文字，如 "3分20秒"、"45秒"
     */
    public static String getWorkTimeText(Context context, int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds < 60) {
            return context.getString(R.string.work_time_sec, seconds);
        }
        return context.getString(R.string.work_time_min_sec, seconds / 60, seconds % 60);
    }

    /**
     * Same as getWorkTimeText.
     */
    public static String formatWorkTime(Context context, int seconds) {
        return getWorkTimeText(context, seconds);
    }

    /**
     * 上传速度与剩余时间，如 "当前网速 50KB/s，预计还需 5秒"; with highlight the two values are
     * coloured.
     */
    public static CharSequence getUploadSpeedText(Context context, int speedKb, int secondsLeft, boolean highlight) {
        String speed = Math.max(speedKb, 0) + "KB/s";
        String time = getWorkTimeText(context, secondsLeft);
        String text = context.getString(R.string.lsw_upload_speed, speed, time);
        if (!highlight) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int color = context.getResources().getColor(R.color.green);
        int speedStart = text.indexOf(speed);
        if (speedStart >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), speedStart, speedStart + speed.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int timeStart = text.lastIndexOf(time);
        if (timeStart >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), timeStart, timeStart + time.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * A stem with tables, images or blanks as a whole page for the WebView: tables and images fit
     * the width, each {#blank#} becomes an underlined gap, and images given by a path inside the
     * downloaded resources (relative to the folder packages are unpacked into) are pointed at the
     * local file.
     */
    public static String wrapHtml(String stem) {
        String body = stem == null ? "" : stem.replace("{#blank#}", "<span class=\"blank\">&nbsp;</span>");
        Matcher matcher = IMG_SRC.matcher(body);
        StringBuffer withImages = new StringBuffer();
        while (matcher.find()) {
            String src = matcher.group(2);
            String lower = src.toLowerCase(Locale.US);
            if (!lower.startsWith("http://") && !lower.startsWith("https://")
                    && !lower.startsWith("file:") && !lower.startsWith("data:")) {
                src = "file://" + PathUtils.getUnzipPath() + "/" + (src.startsWith("/") ? src.substring(1) : src);
            }
            matcher.appendReplacement(withImages,
                    Matcher.quoteReplacement(matcher.group(1) + src + matcher.group(3)));
        }
        matcher.appendTail(withImages);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>"
                + "body{margin:0;padding:0;font-size:16px;line-height:1.6;color:#333333;word-wrap:break-word;}"
                + "table{border-collapse:collapse;max-width:100%;}"
                + "td,th{border:1px solid #999999;padding:4px;}"
                + "img{max-width:100%;height:auto;vertical-align:middle;}"
                + ".blank{display:inline-block;min-width:3em;border-bottom:1px solid #333333;}"
                + "</style></head><body>" + withImages + "</body></html>";
    }

    /**
     * A plain stem made ready for Html.fromHtml: line breaks are kept as &lt;br&gt;, runs of
     * spaces as non-breaking spaces, and angle brackets that are not one of the inline tags (such
     * as "&gt;&gt;" markers) are shown as text instead of being taken for tags.
     */
    public static String formatStem(String stem) {
        if (stem == null) {
            return "";
        }
        String text = stem.replace("\r\n", "\n").replace('\r', '\n');
        // Keep the inline tags aside, escape every other bracket, then put the tags back.
        List<String> tags = new ArrayList<String>();
        Matcher matcher = TAG.matcher(text);
        StringBuffer marked = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(2).toLowerCase(Locale.US);
            if (STEM_TAGS.contains(name)) {
                tags.add(matcher.group());
                matcher.appendReplacement(marked, "\u0000" + (tags.size() - 1) + "\u0000");
            } else {
                matcher.appendReplacement(marked, Matcher.quoteReplacement(matcher.group()));
            }
        }
        matcher.appendTail(marked);
        String escaped = marked.toString().replace("<", "&lt;").replace(">", "&gt;");
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < escaped.length()) {
            char c = escaped.charAt(i);
            if (c == '\u0000') {
                int end = escaped.indexOf('\u0000', i + 1);
                result.append(tags.get(Integer.parseInt(escaped.substring(i + 1, end))));
                i = end + 1;
            } else if (c == '\n') {
                result.append("<br>");
                i++;
            } else if (c == ' ' && i + 1 < escaped.length() && escaped.charAt(i + 1) == ' ') {
                result.append("&nbsp;");
                i++;
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }
}
