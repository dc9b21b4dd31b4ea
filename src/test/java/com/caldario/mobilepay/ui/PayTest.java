package com.caldario.mobilepay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.mobilepay.adapter.PayMethodAdapter;
import com.caldario.mobilepay.view.EPayMain;
import com.caldario.mobilepay.view.EPayMethodContainer;
import com.caldario.mobilepay.view.PayResult;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a service: the service screen's buy button opens the pay screen, the server makes the
 * order, Alipay is asked to pay it, and the outcome is shown and handed back.
 */
@Config(shadows = {HostedActivityShadows.SandboxCheck.class, HostedActivityShadows.Parent.class})
public class PayTest extends AppTestCase {

    // Both screens are set by openPay and read by leave, so every test opens the pay screen first.
    private BuyServiceActivity buy;
    private EMainActivity pay;

    // The paid flag is set through a static call, so it outlives a test; turning it off afterwards
    // keeps one test's paid outcome out of the next.
    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
    }

    /** From the service screen to the pay screen of its first price; returns its confirm button. */
    private Button openPay() throws Exception {
        signIn("13800000002", "abc123");
        Intent service = new Intent(RuntimeEnvironment.getApplication(), BuyServiceActivity.class)
                .putExtra("INTENT_FLAG_ID", 1);
        buy = Robolectric.buildActivity(BuyServiceActivity.class, service).setup().get();
        Button buyButton = (Button) buy.findViewById(R.id.btn_buy_service);
        ListView prices = (ListView) buy.findViewById(R.id.nllv_price_list);
        // Clicks only once the button shows its buy label and the price list has at least one row.
        waitFor(() -> "立即购买".equals(buyButton.getText().toString())
                && prices.getAdapter() != null && prices.getAdapter().getCount() > 0);
        buyButton.performClick();
        pay = next(buy, EMainActivity.class);

        Button payOk = (Button) pay.findViewById(EPayMain.payOk);
        // Waits until the confirm button is enabled; the tap-off test shows it is disabled again
        // when no way to pay is selected.
        waitFor(payOk::isEnabled);
        return payOk;
    }

    /** From the service screen to the outcome of paying for its first price with Alipay. */
    private PayStatusActivity payForService() throws Exception {
        Button payOk = openPay();
        // Alipay, the first way to pay, stays chosen when the list is drawn again
        ListView methods = (ListView) pay.findViewById(EPayMethodContainer.payMethodLV);
        ((BaseAdapter) methods.getAdapter()).notifyDataSetChanged();
        // notifyDataSetChanged alone does not rebuild the rows; letting the main looper run for
        // 100 ms lets the list draw them again before row 0 is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(methods.getChildAt(0).findViewById(PayMethodAdapter.PayMethodItem.payMethodBoxIv).isSelected());
        payOk.performClick();
        // Waits until the pay screen has started its next screen before taking it.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return next(pay, PayStatusActivity.class);
    }

    /** The user taps the outcome's button; each screen hands its result to the one below. */
    private void leave(PayStatusActivity status, String button) {
        Button done = (Button) page(status, PayResult.payResultComplete);
        assertEquals(button, done.getText().toString());
        done.performClick();
        assertTrue(status.isFinishing());
        // receiveResult delivers each finished screen's result to the one below, as
        // onActivityResult would: the outcome's result goes to the pay screen, and the pay
        // screen's to the service screen.
        shadowOf(pay).receiveResult(status.getIntent(), shadowOf(status).getResultCode(),
                shadowOf(status).getResultIntent());
        // The pay screen must have finished in answer to the outcome's result before its own
        // result is passed on.
        assertTrue(pay.isFinishing());
        shadowOf(buy).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    /** A view of the result page that the outcome screen hosts. */
    private static View page(PayStatusActivity status, int id) {
        // The result page is the first child of the pay_advertisement container, so its views are
        // looked up inside that child.
        return ((ViewGroup) status.findViewById(R.id.pay_advertisement)).getChildAt(0).findViewById(id);
    }

    private static String text(PayStatusActivity status, int id) {
        return ((TextView) page(status, id)).getText().toString();
    }

    @Test
    public void anUnpaidOrderIsShownAsNotBought() throws Exception {
        PayStatusActivity status = payForService();
        // the result page it hosts shows the outcome, once
        assertEquals("Sorry!购买失败", text(status, PayResult.payResult));
        assertEquals("商品名称:英语同步听说", text(status, PayResult.payResultCommodityName));
        assertFalse(status.findViewById(R.id.tx_pay_statues).isShown());
        JsonObject order = server.store.table("serviceOrders").get(0).getAsJsonObject();
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(10002, order.get("userId").getAsLong());

        leave(status, "重新购买");
        // The pay screen hands back 2 for an unpaid order and 0 for a paid one; -1 would mean the
        // extra is missing.
        assertEquals(2, shadowOf(pay).getResultIntent().getIntExtra("pay_result", -1));
        // The service screen shows its failure hint as a toast once it gets the result.
        assertEquals(buy.getString(R.string.buy_server_err_hint), lastToast());
    }

    @Test
    public void aPaidOrderIsShownAsBought() throws Exception {
        PayTask.setPaidForTest(true);
        PayStatusActivity status = payForService();
        assertEquals("恭喜你!购买成功", text(status, PayResult.payResult));
        leave(status, "完成");
        assertEquals(0, shadowOf(pay).getResultIntent().getIntExtra("pay_result", -1));
        assertEquals(buy.getString(R.string.buy_server_succ_hint), lastToast());
    }

    @Test
    public void aWayToPayTappedOffStaysOffWhenTheListIsDrawnAgain() throws Exception {
        Button payOk = openPay();
        ListView methods = (ListView) pay.findViewById(EPayMethodContainer.payMethodLV);
        // Tapping Alipay, which starts selected, turns it off; after the rows are drawn again it
        // stays off and confirming is disabled.
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        ((BaseAdapter) methods.getAdapter()).notifyDataSetChanged();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(methods.getChildAt(0).findViewById(PayMethodAdapter.PayMethodItem.payMethodBoxIv).isSelected());
        assertFalse(payOk.isEnabled());
    }

    @Test
    public void qrPayShowsTheOrdersCodeToScan() throws Exception {
        Button payOk = openPay();
        ListView methods = (ListView) pay.findViewById(EPayMethodContainer.payMethodLV);
        // The second way to pay leads to the QR screen instead of the outcome screen.
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        payOk.performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        QRCodePayActivity qr = next(pay, QRCodePayActivity.class);
        JsonObject order = server.store.table("serviceOrders").get(0).getAsJsonObject();
        assertEquals("unpaid", order.get("state").getAsString());

        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_pay_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the shown code's ARGB pixels, row by row, for ZXing to read.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // what a payer's wallet reads from the screen
        Result scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))));
        // The decoded text ends with the order's tradeNo, which ties the code on screen to the
        // order the server made.
        assertEquals("https://pay.merchant.example/qr/" + order.get("tradeNo").getAsString(), scanned.getText());

        // Back leaves the QR screen, which finishes it.
        qr.onBackPressed();
        assertTrue(qr.isFinishing());
    }
}
