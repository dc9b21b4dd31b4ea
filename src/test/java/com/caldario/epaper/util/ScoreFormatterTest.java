/*
 * Checks that scores print as plain numbers with a zero fraction dropped, whether they come from a
 * float or an already formatted string.
 */
package com.caldario.epaper.util;

import com.caldario.epaper.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ScoreFormatterTest extends AppTestCase {

    @Test
    public void scoresShowWithoutTrailingZeros() {
        assertEquals("85.5", ScoreFormatter.formatScore(85.5f));
        assertEquals("90", ScoreFormatter.formatScore(90f));
        assertEquals("0", ScoreFormatter.formatScore(0f));
        assertEquals("100", ScoreFormatter.trimTrailingZeros("100.0"));
        // Input with no fraction must come back unchanged.
        assertEquals("100", ScoreFormatter.trimTrailingZeros("100"));
    }
}
