/*
 * Wraps the Alipay SDK's PayTask for this app's payments. getOrderInfo builds the unsigned order
 * string; the caller signs it and passes both to payAction. payAction adds the signature and sign
 * type, then runs PayTask.pay on an AsyncTask. The raw result is parsed by PayResult and sent to
 * the listener on the main thread. checkAction runs the SDK account check on a plain thread and
 * posts the answer back through this Handler, which shows it as a toast.
 */
package com.caldario.mobilepay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilepay.bean.OrderInfo;
import com.caldario.mobilepay.bean.PayDetail;

/**
 * 支付宝支付助手
 *
 */

public class AlipayHelper extends Handler {
    /**
     * 调用支付宝支付
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 检查支付宝账户是否存在
     */
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Passed to each PayTask the SDK creates, both for the account check and for payment.
     */
    private Activity mActivity;
    private AlipayListener mListener;

    public AlipayHelper(Activity activity, AlipayListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    /**
     * The SDK call blocks, so it runs on a new thread; sendMessage hands the result to
     * handleMessage on this Handler's looper thread.
     */
    public void checkAction() {
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                boolean isExit = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExit;
                sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * Joins the parts as orderInfo&sign="sign"&sign_type="RSA", e.g. partner="p" with sign abc
     * gives partner="p"&sign="abc"&sign_type="RSA"; the sign is inserted as given, with no
     * encoding here.
     */
    public void payAction(String orderInfo, String sign) {
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();
        CWLog.d("PayRequest", "最终请求支付宝参数:" + payInfo);
        new AlipayTask().execute(payInfo);
    }

    @Override
    public void handleMessage(Message msg) {
        // With no listener, every message is dropped, including the toast for the account check.
        if (mListener == null) {
            return;
        }
        switch (msg.what) {
            case SDK_CHECK_FLAG: {
                Toast.makeText(mActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            default:
                break;
        }
    }


    /**
     * Every field is written as key="value" and joined with &; subject and body both use the
     * PayDetail name, and payMoney goes in exactly as the caller formatted it.
     */
    public String getOrderInfo(OrderInfo orderInfo, PayDetail payDetail,
                               String payMoney) {

        // 签约合作者身份ID
        String orderInfoEntity = "partner=" + "\"" + orderInfo.getPartner()
                + "\"";

        // 签约卖家支付宝账号
        orderInfoEntity += "&seller_id=" + "\"" + orderInfo.getSelleremail()
                + "\"";

        // 商户网站唯一订单号
        orderInfoEntity += "&out_trade_no=" + "\"" + orderInfo.getRechargeNo()
                + "\"";
        // 商品名称
        orderInfoEntity += "&subject=" + "\"" + payDetail.getName() + "\"";
        // 商品详情
        orderInfoEntity += "&body=" + "\"" + payDetail.getName() + "\"";
        // 商品金额
        orderInfoEntity += "&total_fee=" + "\"" + payMoney + "\"";

        // 服务器异步通知页面路径
        orderInfoEntity += "&notify_url="
                + "\"https://pay.merchant.example/cash/AlipayMobileNotify\"";

        // 接口名称， 固定值
        orderInfoEntity += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfoEntity += "&payment_type=\"1\"";


        // 参数编码， 固定值
        orderInfoEntity += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
         orderInfoEntity += "&it_b_pay=\"30m\"";

        CWLog.e("debug", orderInfoEntity.toString());
        return orderInfoEntity;
    }

    /**
     * The fixed sign type that payAction puts after the signature.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public static class AliPayErrCode {
        /**
         * 支付结果状态码:成功
         */
        public static final String ALIPAY_SUCC = "9000";
        /**
         * 支付结果状态码:正在处理中
         */
        public static final String ALIPAY_ING = "8000";

        /**
         * 支付结果状态码:支付失败
         */
        public static final String ALIPAY_FAILURE = "4000";

        /**
         * 支付结果状态码:您取消了支付
         */
        public static final String ALIPAY_CENCEL = "6001";

        /**
         * 支付结果状态码:网络连接出错
         */
        public static final String ALIPAY_NET_ERR = "6002";
    }

    /**
     * doInBackground runs the blocking pay call off the main thread; onPostExecute runs on the
     * main thread, so listener callbacks can touch the UI.
     */
    private class AlipayTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            //构造PayTask 对象
            // 调用支付接口，获取支付结果
            String orderString = params[0];
            String result = new PayTask(mActivity).pay(orderString);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            CWLog.d("PayRequest", "支付宝响应结果:" + result);
            if (mListener != null) {
                PayResult payResult = new PayResult(result);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String strRet = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, AliPayErrCode.ALIPAY_SUCC)) {
                    mListener.onAliPaySucc(strRet);
                } else if (TextUtils.equals(resultStatus,
                        AliPayErrCode.ALIPAY_ING)) {
                    mListener.onAliPaying("正在处理中..." + strRet);
                } else if (TextUtils.equals(resultStatus,
                        AliPayErrCode.ALIPAY_FAILURE)) {
                    mListener.onAliPayFailure("订单支付失败!" + strRet);
                } else if (TextUtils.equals(resultStatus,
                        AliPayErrCode.ALIPAY_CENCEL)) {
                    mListener.onAliPayFailure("您取消了支付!" + strRet);
                } else if (TextUtils.equals(resultStatus,
                        AliPayErrCode.ALIPAY_NET_ERR)) {
                    // Only the network-error branch passes a numeric code to the listener; any
                    // status not listed here, including a missing one, ends in onAliPayFailure
                    // with a generic message and without the result text.
                    mListener.onAliPayErr(6002, "网络连接出错!" + strRet);
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    mListener.onAliPayFailure("其它出错原因!");
                }
            }

        }

    }
}
