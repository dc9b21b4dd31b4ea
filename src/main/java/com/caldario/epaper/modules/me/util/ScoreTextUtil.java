package com.caldario.epaper.modules.me.util;

/**
 * The score text under the name the online-answer result uses: epaper.util.ScoreFormatter's
 * formatScore.
 */
public class ScoreTextUtil extends com.caldario.epaper.util.ScoreFormatter {
}
