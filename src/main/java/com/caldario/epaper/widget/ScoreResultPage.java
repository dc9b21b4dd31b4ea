/*
 * A compound view that inflates the score layout into itself and drives it through a few setters.
 * setDispayType and setToalScore store state that showScore reads later. They must therefore be
 * called before showScore for the number format and the ring to come out right. showScore switches
 * between the pending and shown layouts and passes the score text to updateRing. updateRing parses
 * a number out of that text and scales it onto the RoundProgressBar in tenths. The click setters
 * only attach the given listeners to the inner views.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The score part of a result screen: the work's title, the score in a ring that fills by score /
 * total, the total and the time spent, a link to the ranking (rank_linear) and a button to the
 * score detail (btn_check_detail). Until the score is known it shows "评分中" with a refresh arrow
 * (img_arrow_shuaxin). The listeners are set on those views themselves, so a shared click handler
 * can tell them apart by id.
 */
public class ScoreResultPage extends LinearLayout {

    /** Display type whose score text is a bare number (online answers): it is shown as "N分". */
    private static final int DISPLAY_TYPE_NUMBER = 3;
    /** showScore mode of a work with subjective questions: the score is the objective part. */
    private static final int MODE_SUBJECTIVE = 4;
    /** The ring counts in tenths of a point. */
    private static final int RING_SCALE = 10;
    /**
     * Matches an unsigned number with an optional decimal part; a minus sign or a leading dot is
     * not part of the match.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private TextView titleText;
    private RoundProgressBar scoreRing;
    private View scoreShownLayout;
    private View scorePendingLayout;
    private TextView scoreText;
    private TextView subjectiveNote;
    private TextView totalText;
    private TextView workTimeText;
    private View rankLayout;
    private View checkDetailButton;
    private View refreshArrow;

    /**
     * Read only by showScore. It stays 0 until setDispayType is called, so by default the text is
     * shown as given.
     */
    private int displayType;
    /**
     * Read by updateRing. While it is 0 or negative, the ring is either full or empty.
     */
    private float totalScore;

    public ScoreResultPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_score_result_page, this);
        titleText = (TextView) findViewById(R.id.tv_score_page_title);
        scoreRing = (RoundProgressBar) findViewById(R.id.rpb_score_ring);
        scoreShownLayout = findViewById(R.id.ll_score_shown);
        scorePendingLayout = findViewById(R.id.ll_score_pending);
        scoreText = (TextView) findViewById(R.id.tv_score_value);
        subjectiveNote = (TextView) findViewById(R.id.tv_score_subjective_note);
        totalText = (TextView) findViewById(R.id.tv_score_total);
        workTimeText = (TextView) findViewById(R.id.tv_score_work_time);
        rankLayout = findViewById(R.id.rank_linear);
        checkDetailButton = findViewById(R.id.btn_check_detail);
        refreshArrow = findViewById(R.id.img_arrow_shuaxin);
        // The ring starts empty on a scale of 10 until a score is shown.
        scoreRing.setMax(RING_SCALE);
        scoreRing.setProgress(0);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * How the score text of showScore is given: 3 for a bare number (shown as "N分"), anything
     * else for a text shown as it is.
     */
    public void setDispayType(int type) {
        displayType = type;
    }

    /**
     * The total score: the ring's full value and the "总分" line.
     */
    public void setToalScore(float total) {
        totalScore = total;
        // Float.toString yields forms such as "100.0", which trimNumber shortens to "100".
        totalText.setText(getContext().getString(R.string.score_page_total, trimNumber(Float.toString(total))));
    }

    /**
     * The "总分" line from a ready text (for instance a total already trimmed of zeros).
     */
    public void setScoreText(String total) {
        // Changes only the text; the ring still uses the value set by setToalScore.
        totalText.setText(getContext().getString(R.string.score_page_total, total));
    }

    public void setWorkTime(String workTime) {
        workTimeText.setText(getContext().getString(R.string.score_page_work_time, workTime));
    }

    /**
     * @param shown false while the score is still being worked out ("评分中" and the refresh
     *              arrow); true shows text as the score
     * @param text  the score, a bare number with display type 3
     * @param mode  4 (a work with subjective questions) adds the note that those are not in the
     *              score yet
     */
    public void showScore(boolean shown, String text, int mode) {
        if (!shown) {
            scoreShownLayout.setVisibility(View.GONE);
            scorePendingLayout.setVisibility(View.VISIBLE);
            subjectiveNote.setVisibility(View.GONE);
            checkDetailButton.setVisibility(View.GONE);
            // Emptying the ring keeps an earlier score from showing while the new one is pending.
            scoreRing.setProgress(0);
            return;
        }
        scorePendingLayout.setVisibility(View.GONE);
        scoreShownLayout.setVisibility(View.VISIBLE);
        checkDetailButton.setVisibility(View.VISIBLE);
        subjectiveNote.setVisibility(mode == MODE_SUBJECTIVE ? View.VISIBLE : View.GONE);
        // With display type 3, a text that is not a plain number passes through trimNumber
        // unchanged into the format string.
        if (displayType == DISPLAY_TYPE_NUMBER) {
            scoreText.setText(getContext().getString(R.string.speech_word_score, trimNumber(text)));
        } else {
            scoreText.setText(text);
        }
        updateRing(text);
    }

    /**
     * Fills the ring by the first number found in the score text over the total.
     */
    private void updateRing(String text) {
        float score = 0;
        if (text != null) {
            Matcher matcher = NUMBER.matcher(text);
            if (matcher.find()) {
                score = Float.parseFloat(matcher.group());
            }
        }
        if (totalScore > 0) {
            // Both values are scaled by 10 and rounded, so the ring resolves tenths of a point.
            // Example: a total of 100 and the text "85.5" give max 1000 and progress 855, a sweep
            // of about 308 degrees. A score above the total draws a full ring.
            scoreRing.setMax(Math.round(totalScore * RING_SCALE));
            scoreRing.setProgress(Math.round(score * RING_SCALE));
        } else {
            scoreRing.setMax(RING_SCALE);
            // Without a total there is no ratio, so any positive score fills the whole ring.
            scoreRing.setProgress(score > 0 ? RING_SCALE : 0);
        }
    }

    /**
     * "85.50" → "85.5", "90.0" → "90"; a text that is not a number is returned as it is.
     */
    private static String trimNumber(String number) {
        // Null becomes an empty string, so format strings never show "null".
        if (number == null) {
            return "";
        }
        try {
            // stripTrailingZeros alone turns 100.0 into 1E+2; toPlainString writes it back as
            // "100".
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public void setRankLinIsVis(int visibility) {
        rankLayout.setVisibility(visibility);
    }

    public void setOnToRankListener(OnClickListener listener) {
        rankLayout.setOnClickListener(listener);
    }

    public void setOnCheckDetailListener(OnClickListener listener) {
        checkDetailButton.setOnClickListener(listener);
    }

    public void setOnRefreshScoreListener(OnClickListener listener) {
        refreshArrow.setOnClickListener(listener);
    }
}
