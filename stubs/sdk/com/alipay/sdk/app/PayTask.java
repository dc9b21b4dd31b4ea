/*
 * Stand-in for com.alipay.sdk.app.PayTask, the pay entry of the Alipay client SDK, which no
 * registry serves. No money can move here, so every payment answers unpaid: a well-formed order
 * comes back cancelled (6001), a malformed one failed (4000). Only a test may make it answer
 * paid (9000), through setPaidForTest.
 *
 * The answer has the form AlipayHelper's PayResult parses:
 * resultStatus={code};memo={text};result={text}
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** 支付成功 */
    public static final String STATUS_PAID = "9000";
    /** 订单支付失败 */
    public static final String STATUS_FAILED = "4000";
    /** 用户取消了支付 */
    public static final String STATUS_CANCELLED = "6001";

    private static volatile boolean paidForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: with true, every later well-formed order answers paid (9000); false restores
     * the normal answer, cancelled. Nothing in the app calls this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Pays the signed order string (key="value" pairs joined by &, as AlipayHelper builds it).
     * The order needs out_trade_no, a positive total_fee and sign; without them it fails.
     */
    public String pay(String payInfo) {
        Map<String, String> order = parseOrder(payInfo);
        // The sign only has to be present and is never verified here, while real Alipay rejects an
        // order whose signature does not check out.
        if (TextUtils.isEmpty(order.get("out_trade_no")) || TextUtils.isEmpty(order.get("sign"))
                || !isPositiveAmount(order.get("total_fee"))) {
            return answer(STATUS_FAILED, "订单信息不完整", "");
        }
        if (activity == null || activity.isFinishing()) {
            return answer(STATUS_CANCELLED, "支付页面已关闭", "");
        }
        if (paidForTest) {
            return answer(STATUS_PAID, "支付成功", payInfo + "&success=\"true\"");
        }
        // Answers at once without showing any pay page, while the real PayTask runs Alipay's
        // payment flow and blocks until the user finishes it.
        return answer(STATUS_CANCELLED, "本机无法完成支付宝支付，支付已取消", "");
    }

    /**
     * The stand-in has no Alipay account on the device.
     */
    public boolean checkAccountIfExist() {
        return false;
    }

    private static Map<String, String> parseOrder(String payInfo) {
        Map<String, String> order = new HashMap<String, String>();
        if (TextUtils.isEmpty(payInfo)) {
            return order;
        }
        for (String pair : payInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            order.put(pair.substring(0, eq).trim(), value);
        }
        return order;
    }

    private static boolean isPositiveAmount(String fee) {
        if (TextUtils.isEmpty(fee)) {
            return false;
        }
        try {
            return Double.parseDouble(fee) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String answer(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
