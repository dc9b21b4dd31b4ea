/*
 * Part of the stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15),
 * which no registry serves: the evaluator OralEvalSDKFactory's sessions use. It splits the text
 * into words and scores each word from the recording itself, 16-bit mono PCM at 16 kHz:
 *
 * 1. The audio is cut into 20 ms frames; a frame is voiced when its loudness (RMS) reaches a
 *    threshold set from the recording's own quiet and loud frames (at least VOICE_RMS).
 * 2. The stretch from the first to the last voiced frame is the reading. It is shared out among
 *    the words by their syllable counts, one slot per word.
 * 3. A word's quality is the voiced share of its slot, times the square root of the pace fit:
 *    how close the reading's length is to SYLLABLE_MILLIS per syllable.
 * 4. The score adjustment bends quality into the 0..10 word score:
 *    10 * (1 - (1 - quality) ^ adjust), so above 1 is more lenient, below 1 stricter.
 * The line score (0..100) is ten times the mean word score. Silence scores 0 throughout.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VoiceScorer {
    static final String VERSION = "sep15-stand-in-1";
    /** Word type of a word to read. */
    static final int TYPE_WORD = 2;
    /** Word type of a punctuation mark, which is not read and not scored. */
    static final int TYPE_PUNCTUATION = 4;
    /** Quietest loudness that counts as voice (about -36 dBFS). */
    static final int VOICE_RMS = 500;
    static final int SYLLABLE_MILLIS = 300;
    static final int FRAME_MILLIS = 20;

    static final class Token {
        final String text;
        final int type;
        final int syllables;

        Token(String text, int type, int syllables) {
            this.text = text;
            this.type = type;
            this.syllables = syllables;
        }
    }

    /**
     * Splits on white space. Punctuation around a word becomes its own token; Chinese
     * characters are one word each.
     */
    static List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<Token>();
        if (text == null) {
            return tokens;
        }
        for (String raw : text.trim().split("\\s+")) {
            if (raw.length() == 0) {
                continue;
            }
            int start = 0;
            int end = raw.length();
            while (start < end && !Character.isLetterOrDigit(raw.charAt(start))) {
                start++;
            }
            while (end > start && !Character.isLetterOrDigit(raw.charAt(end - 1))) {
                end--;
            }
            if (start > 0) {
                tokens.add(new Token(raw.substring(0, start), TYPE_PUNCTUATION, 0));
            }
            if (end > start) {
                addWord(tokens, raw.substring(start, end));
            }
            if (end > start && end < raw.length()) {
                tokens.add(new Token(raw.substring(end), TYPE_PUNCTUATION, 0));
            }
        }
        return tokens;
    }

    private static void addWord(List<Token> tokens, String word) {
        boolean han = false;
        for (int i = 0; i < word.length(); i++) {
            if (Character.UnicodeScript.of(word.charAt(i)) == Character.UnicodeScript.HAN) {
                han = true;
                break;
            }
        }
        if (!han) {
            tokens.add(new Token(word, TYPE_WORD, syllables(word)));
            return;
        }
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            String one = String.valueOf(c);
            tokens.add(Character.isLetterOrDigit(c) ? new Token(one, TYPE_WORD, 1)
                    : new Token(one, TYPE_PUNCTUATION, 0));
        }
    }

    /** Vowel groups of a Latin word (at least one); each digit counts one. */
    private static int syllables(String word) {
        int count = 0;
        boolean inVowel = false;
        for (int i = 0; i < word.length(); i++) {
            char c = Character.toLowerCase(word.charAt(i));
            if (Character.isDigit(c)) {
                count++;
                inVowel = false;
            } else if ("aeiouy".indexOf(c) >= 0) {
                if (!inVowel) {
                    count++;
                }
                inVowel = true;
            } else {
                inVowel = false;
            }
        }
        return Math.max(1, count);
    }

    static int wordCount(List<Token> tokens) {
        int count = 0;
        for (Token token : tokens) {
            if (token.type == TYPE_WORD) {
                count++;
            }
        }
        return count;
    }

    /** The first word holding a character that is no letter, digit, apostrophe or hyphen. */
    static String unreadableWord(List<Token> tokens) {
        for (Token token : tokens) {
            if (token.type != TYPE_WORD) {
                continue;
            }
            for (int i = 0; i < token.text.length(); i++) {
                char c = token.text.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '\'' && c != '\u2019' && c != '-') {
                    return token.text;
                }
            }
        }
        return null;
    }

    /** RMS loudness of 16-bit little-endian samples in pcm[offset, offset + length). */
    static double rms(byte[] pcm, int offset, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            int p = offset + i * 2;
            short s = (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
            sum += (double) s * s;
        }
        return Math.sqrt(sum / samples);
    }

    /** Loudness as 0..100 over -60..0 dBFS. */
    static int volume(double rms) {
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32768.0);
        return (int) Math.round(Math.max(0, Math.min(100, (db + 60) / 60 * 100)));
    }

    /**
     * Which 20 ms frames of pcm (16 kHz mono 16-bit) are voiced: their loudness reaches a threshold
     * set from the recording's own quiet and loud frames, at least VOICE_RMS. The API stand-in
     * scores a recording by the same rule.
     */
    public static boolean[] voicedFrames(byte[] pcm) {
        int frameBytes = OralEvalSDKFactory.SAMPLE_RATE / 1000 * FRAME_MILLIS * 2;
        int frames = pcm.length / frameBytes;
        double[] loudness = new double[frames];
        for (int i = 0; i < frames; i++) {
            loudness[i] = rms(pcm, i * frameBytes, frameBytes);
        }
        boolean[] voiced = new boolean[frames];
        if (frames > 0) {
            double[] sorted = loudness.clone();
            Arrays.sort(sorted);
            double floor = sorted[frames / 10];
            double peak = sorted[frames - 1];
            double threshold = Math.max(VOICE_RMS, Math.min(floor * 3, peak / 2));
            for (int i = 0; i < frames; i++) {
                voiced[i] = loudness[i] >= threshold;
            }
        }
        return voiced;
    }

    /** The result JSON for the text read in pcm (16 kHz mono 16-bit). */
    static String evaluate(String text, List<Token> tokens, byte[] pcm, float adjust)
            throws JSONException {
        boolean[] voiced = voicedFrames(pcm);
        int frames = voiced.length;
        int first = -1;
        int last = -1;
        for (int i = 0; i < frames; i++) {
            if (voiced[i]) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }

        int totalSyllables = 0;
        for (Token token : tokens) {
            totalSyllables += token.syllables;
        }
        double paceFactor = 0;
        int span = first < 0 ? 0 : last - first + 1;
        if (span > 0) {
            double expected = (double) totalSyllables * SYLLABLE_MILLIS / FRAME_MILLIS;
            paceFactor = Math.sqrt(Math.min(span, expected) / Math.max(span, expected));
        }
        double bend = adjust > 0 ? adjust : 1;

        JSONArray words = new JSONArray();
        double sum = 0;
        int wordCount = 0;
        int syllablesBefore = 0;
        for (Token token : tokens) {
            double score = 0;
            if (token.type == TYPE_WORD) {
                if (span > 0) {
                    int from = first + (int) ((long) span * syllablesBefore / totalSyllables);
                    int to = first + (int) ((long) span * (syllablesBefore + token.syllables)
                            / totalSyllables);
                    to = Math.max(to, from + 1);
                    int voicedFrames = 0;
                    for (int i = from; i < to && i < frames; i++) {
                        if (voiced[i]) {
                            voicedFrames++;
                        }
                    }
                    double quality = (double) voicedFrames / (to - from) * paceFactor;
                    score = 10 * (1 - Math.pow(1 - quality, bend));
                }
                score = Math.round(score * 10) / 10.0;
                syllablesBefore += token.syllables;
                sum += score;
                wordCount++;
            }
            words.put(new JSONObject().put("text", token.text).put("type", token.type)
                    .put("score", score));
        }
        double lineScore = wordCount == 0 ? 0 : Math.round(sum / wordCount * 100) / 10.0;

        JSONObject line = new JSONObject();
        line.put("sample", text);
        line.put("score", lineScore);
        line.put("words", words);
        JSONObject result = new JSONObject();
        result.put("version", VERSION);
        result.put("lines", new JSONArray().put(line));
        return result.toString();
    }
}
