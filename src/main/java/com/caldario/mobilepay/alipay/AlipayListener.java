package com.caldario.mobilepay.alipay;

/**
 * Outcome of an Alipay payment, with the text to show.
 */
public interface AlipayListener {

    /** The payment went through; result is the SDK's result. */
    void onAliPaySucc(String result);

    /** The payment is still being processed. */
    void onAliPaying(String msg);

    /** The payment failed or the user cancelled it. */
    void onAliPayFailure(String msg);

    /** The payment could not be made (e.g. no network); code is the SDK's status. */
    void onAliPayErr(int code, String msg);
}
