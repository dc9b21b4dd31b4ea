/*
 * Splits the string Alipay's pay call returns into its resultStatus and result values, while memo
 * is recognised but never kept. The constructor calls valueOf once per key. A value ends at the
 * first '}' that closes the string or is followed by ';' and a key from KEYS, so values may hold
 * ';' or '}'.
 */
package com.caldario.mobilepay.alipay;

import android.text.TextUtils;

/**
 * The answer of an Alipay payment (PayTask.pay), read into its parts. The answer has the form
 * resultStatus={code};memo={text};result={text}, the parts in any order; a value may itself hold
 * ';' or '}'. A part that is missing reads as "".
 */
public class PayResult {

    /**
     * Every key that may follow a value, memo included, so that its start marks where the value
     * before it ends.
     */
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    /**
     * The value of key: from after "key={" to the "}" that ends the answer or comes right before
     * the next ";otherKey={".
     */
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int start;
        if (raw.startsWith(prefix)) {
            start = prefix.length();
        } else {
            int at = raw.indexOf(";" + prefix);
            if (at < 0) {
                return "";
            }
            start = at + 1 + prefix.length();
        }
        int end = raw.indexOf('}', start);
        while (end >= 0) {
            // For memo={a}b};result={x}, the '}' after a is followed by b and is skipped; the next
            // one precedes ;result={, so memo reads a}b.
            if (end == raw.length() - 1 || startsWithKey(raw, end + 1)) {
                return raw.substring(start, end);
            }
            end = raw.indexOf('}', end + 1);
        }
        return raw.substring(start);
    }

    private static boolean startsWithKey(String raw, int index) {
        for (String key : KEYS) {
            if (raw.startsWith(";" + key + "={", index)) {
                return true;
            }
        }
        return false;
    }

    /** The status code: 9000 paid, 8000 being processed, 4000 failed, 6001 cancelled, 6002 network error. */
    public String getResultStatus() {
        return resultStatus;
    }

    /** The signed result of a paid order; "" otherwise. */
    public String getResult() {
        return result;
    }
}
