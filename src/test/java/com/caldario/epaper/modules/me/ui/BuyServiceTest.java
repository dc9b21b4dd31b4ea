/*
 * Exercises the service detail screen against the server's store. open starts the screen from a
 * plain host through MeNavigator and waits until it shows its state. Each test signs in as a
 * seeded user, whose userServices rows decide the state text and the buy button's label. rows and
 * held read the tables back to check what a tap wrote. The dialog helpers read and confirm the
 * latest dialog, and returnResult hands a finished activity's result to the activity that started
 * it, so the payment flow can be unwound one screen at a time.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.ui.EMainActivity;
import com.caldario.mobilepay.ui.HostedActivityShadows;
import com.caldario.mobilepay.ui.PayStatusActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyServiceTest extends AppTestCase {

    /** Opens the service as the mall does (request 1004) and waits until its state is shown. */
    private BuyServiceActivity open(int serviceId) throws Exception {
        // The bare host only has to start the screen, and next returns the started
        // BuyServiceActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MeNavigator.jumpToServiceDetail(host, R.string.go_back, serviceId, -1, 1004, "");
        // In the wait below, && binds tighter than ||. The wait therefore ends either on the
        // no-data view alone or when both the book count and the held state are set.
        final BuyServiceActivity screen = next(host, BuyServiceActivity.class);
        // loaded: the service (its books), and what the user holds
        waitFor(() -> screen.findViewById(R.id.buy_service_no_data).isShown()
                || !text(screen, R.id.buy_service_sum).isEmpty()
                && !text(screen, R.id.tv_buy_service_expire).isEmpty());
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view of the latest dialog, so a dialog must already be showing with
        // that layout.
        return ((TextView) dialog.findViewById(R.id.mobilelib_dialog_message)).getText().toString();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.mobilelib_dialog_positive).performClick();
    }

    private List<JsonObject> rows(String table, long userId) {
        List<JsonObject> rows = new ArrayList<>();
        // Keeps only the rows whose userId matches, in table order, so get(0) in a test is the
        // first stored row for that user.
        for (JsonElement row : server.store.table(table)) {
            if (row.getAsJsonObject().get("userId").getAsLong() == userId) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /**
     * Returns the user's row for the service, or null when the user holds none. A later .get on
     * the result then throws in the test.
     */
    private JsonObject held(long userId, int serviceId) {
        for (JsonObject row : rows("userServices", userId)) {
            if (row.get("serviceId").getAsInt() == serviceId) {
                return row;
            }
        }
        return null;
    }

    /** Passes the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The finished activity's own intent is used as the request to match, together with the
        // code and data it passed to setResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void serviceShowsItsPricesBooksAndWhatTheUserHolds() throws Exception {
        signIn("13800000001", "123456");
        final BuyServiceActivity screen = open(1);
        // Service 1 has two books. The wait in open guarantees this count text is already set.
        assertEquals("(共2本)", text(screen, R.id.buy_service_sum));

        assertEquals("英语同步听说", screen.getTitleText());
        // User 10001 holds service 1 until the end of 2099. The price list has two rows, and row 1
        // is the 12-month price that the payment test later picks.
        assertEquals("已购买(2099-12-31到期)", text(screen, R.id.tv_buy_service_expire));
        assertEquals("(已有1人购买)", text(screen, R.id.tv_buy_count));
        assertEquals("有效期：按月", text(screen, R.id.buy_service_period));
        ListView prices = (ListView) screen.findViewById(R.id.nllv_price_list);
        assertEquals(2, prices.getAdapter().getCount());
        assertEquals("12个月/168.00元", ((TextView) prices.getAdapter().getView(1, null, prices)
                .findViewById(R.id.tv_price)).getText().toString());
        assertEquals("14天免费体验", text(screen, R.id.tv_free_price));

        ListView books = (ListView) screen.findViewById(R.id.lv_book_list);
        // Tapping the first book opens the catalog with an EpaperInfo whose server name is the
        // service title.
        books.performItemClick(null, 0, 0);
        Intent book = shadowOf(screen).getNextStartedActivity();
        assertEquals(CatalogNewActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("英语同步听说", ((EpaperInfo) book.getSerializableExtra("INTENT_FLAG_OBJ")).getServer().getName());

        // The title bar's right image starts a dial intent.
        screen.findViewById(R.id.mobilelib_title_right_img).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void stateFollowsWhatEachUserHolds() throws Exception {
        signIn("13800000002", "abc123");
        // User 10002's rows give an expired service 1, a free service 3 already got, and nothing
        // for service 2. Each open waits for its own screen.
        assertEquals("服务已于2020-06-30过期", text(open(1), R.id.tv_buy_service_expire));
        BuyServiceActivity free = open(3);
        assertEquals("已获取", text(free, R.id.tv_buy_service_expire));
        // Once a free service has been got, the buying block is hidden.
        assertFalse(free.findViewById(R.id.ll_buy_service).isShown());
        BuyServiceActivity notBought = open(2);
        assertEquals("未购买", text(notBought, R.id.tv_buy_service_expire));
        // The title fills later than the state text, so it is waited for separately.
        waitFor(() -> "中考听说模考".equals(notBought.getTitleText()));
        assertEquals("98.00元", ((TextView) ((ListView) notBought.findViewById(R.id.nllv_price_list)).getAdapter()
                .getView(0, null, (ListView) notBought.findViewById(R.id.nllv_price_list)).findViewById(R.id.tv_price)).getText().toString());

        // Service 4 is off sale. The title becomes the server_out string and the no-data view
        // shows, which is the branch that ends the wait in open.
        BuyServiceActivity offSale = open(4);
        assertEquals(offSale.getString(R.string.server_out), offSale.getTitleText());
        assertTrue(offSale.findViewById(R.id.buy_service_no_data).isShown());

    }

    @Test
    public void boughtServiceShowsHowLongItRunsAndRenewingAsksFirst() throws Exception {
        signIn("13800000001", "123456");
        // Service 2, held by 10001 with no end date, shows as permanent use.
        assertEquals("已购买(永久使用)", text(open(2), R.id.tv_buy_service_expire));
        BuyServiceActivity renew = open(1);
        // The price adapter may arrive after the state, so the row click waits for it.
        waitFor(() -> ((ListView) renew.findViewById(R.id.nllv_price_list)).getAdapter() != null);
        ((ListView) renew.findViewById(R.id.nllv_price_list)).performItemClick(null, 0, 0);
        renew.findViewById(R.id.btn_buy_service).performClick();
        // Renewing a service that has not yet expired asks first and names the days left. The
        // regex accepts any count, so the test does not depend on today's date.
        assertTrue(dialogMessage().matches("服务还有\\d+天到期，是否确认购买？"));
        confirmDialog();
        // Confirming goes on to the payment activity.
        assertEquals(EMainActivity.class.getName(), shadowOf(renew).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeTrialOpensOnceAndShowsAsTrial() throws Exception {
        // User 10003 holds nothing for service 1, so the button offers the free trial.
        signIn("13800000003", "123456");
        final BuyServiceActivity screen = open(1);
        waitFor(() -> "免费体验".equals(text(screen, R.id.btn_buy_service)));
        screen.findViewById(R.id.btn_buy_service).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("已开通“英语同步听说”免费体验14天，快去学习吧！", dialogMessage());
        confirmDialog();
        // The screen finishes with RESULT_OK and INTENT_FLAG_PAY set to 0 once the dialog is
        // confirmed.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("INTENT_FLAG_PAY", -1));
        // The server records exactly one trial, and the user's userServices row has kind trial.
        assertEquals(1, rows("serviceTrials", 10003).size());
        assertEquals("trial", rows("userServices", 10003).get(0).get("kind").getAsString());

        // Reopening shows the trial with its end date and a buy button, and the free-trial price
        // row is hidden.
        final BuyServiceActivity again = open(1);
        waitFor(() -> "立即购买".equals(text(again, R.id.btn_buy_service)));
        assertTrue(text(again, R.id.tv_buy_service_expire).matches("试用中\\(\\d{4}-\\d\\d-\\d\\d到期\\)"));
        assertFalse(again.findViewById(R.id.ll_free_price_item).isShown());
    }

    @Test
    public void freeServiceIsGotAtOnce() throws Exception {
        signIn("13800000001", "123456");
        final BuyServiceActivity screen = open(3);
        // A free service is got with one tap and no dialog. The screen finishes once the server
        // answers.
        assertEquals("未获取", text(screen, R.id.tv_buy_service_expire));
        waitFor(() -> "免费获取".equals(text(screen, R.id.btn_buy_service)));
        screen.findViewById(R.id.btn_buy_service).performClick();
        waitFor(screen::isFinishing);
        assertEquals("获取成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("free", held(10001, 3).get("kind").getAsString());
        // what the user holds is fetched again for the app
        waitFor(() -> EApplication.getInstance().getServiceDetailList().size() == 4);

        // A new open reads the updated userServices row.
        assertEquals("已获取", text(open(3), R.id.tv_buy_service_expire));
    }

    /**
     * The HostedActivityShadows shadows are installed for this test only, the one that runs the
     * payment activities.
     */
    @Config(shadows = {HostedActivityShadows.SandboxCheck.class, HostedActivityShadows.Parent.class})
    @Test
    public void payingGoesToAlipayWhichLeavesTheOrderUnpaid() throws Exception {
        signIn("13800000002", "abc123");
        final BuyServiceActivity screen = open(1);
        waitFor(() -> "立即购买".equals(text(screen, R.id.btn_buy_service)));
        ((ListView) screen.findViewById(R.id.nllv_price_list)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.btn_buy_service).performClick();

        final EMainActivity pay = next(screen, EMainActivity.class);
        PayDetail detail = (PayDetail) pay.getIntent().getSerializableExtra("PAY_DETAIL");
        assertEquals(168f, detail.getSingParms().getTotal_fee(), 0f);
        assertEquals(12, detail.getNumber());
        // The wait lets the pay screen enable its confirm button before the click.
        waitFor(() -> pay.findViewById(com.caldario.mobilepay.view.EPayMain.payOk).isEnabled());
        pay.findViewById(com.caldario.mobilepay.view.EPayMain.payOk).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        PayStatusActivity status = next(pay, PayStatusActivity.class);
        // The toast is also passed as the failure message, so an unexpected text is shown if this
        // check fails.
        assertTrue(lastToast(), lastToast().startsWith("您取消了支付!"));
        // Results are handed back innermost first: from the status screen to the pay screen, then
        // from the pay screen to the service screen. Only then does the service screen show its
        // error toast.
        status.onBackPressed();
        returnResult(status, pay);
        returnResult(pay, screen);

        assertEquals(screen.getString(R.string.buy_server_err_hint), lastToast());
        assertFalse(screen.isFinishing());
        // The order stays unpaid with the chosen count and fee, and the user's row for service 1
        // keeps kind trial, so an unpaid order grants nothing.
        JsonObject order = rows("serviceOrders", 10002).get(0);
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(12, order.get("goods_num").getAsInt());
        assertEquals(168, order.get("total_fee").getAsInt());
        assertEquals("trial", held(10002, 1).get("kind").getAsString());
    }
}
