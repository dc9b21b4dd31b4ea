package com.caldario.libs.oralevaluate;

/**
 * Score helpers for spoken-English evaluation.
 */
public class SpeechUtils {

    /**
     * Lifts an engine score on a square-root curve, so middling readings are not scored too
     * harshly while 0 and max stay where they are: with max 100, 25 becomes 50 and 64 becomes
     * 80. The result is kept within 0..max and rounded to one decimal.
     */
    public static float raiseScore(float max, float score) {
        if (max <= 0 || score <= 0) {
            return 0;
        }
        if (score >= max) {
            return max;
        }
        float raised = (float) (max * Math.sqrt(score / max));
        return Math.round(raised * 10) / 10f;
    }
}
