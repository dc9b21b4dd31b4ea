/*
 * Robolectric tests that open the "me" tab of MainActivity and walk into four of its menu entries,
 * checking what each screen shows and what it sends. The tapMeEntry helper builds the main
 * activity, switches to the tab, waits for the menu's adapter and clicks a position; next(...)
 * then takes the activity that click started. Each test signs in first, because the rows and the
 * stored feedback depend on the account. Rows are read with the row, find and text helpers,
 * started intents through Robolectric's shadows, and submissions through the fake server's
 * "feedback" table.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.ui.mall.ItemServiceBrief;
import com.caldario.epaper.modules.me.ui.mall.MallActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.mobilelib.application.BaseApplication;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The entries of the "me" tab's menu: the mall, my services, the FAQ page and feedback. */
public class MeMenuTest extends AppTestCase {

    /** Opens the "me" tab and taps the menu entry at the position given. */
    private static MainActivity tapMeEntry(final int position) throws Exception {
        // setup() drives the activity through create, start and resume, so its views exist and can
        // take clicks.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // The menu list and its adapter can appear after the tab switch, and a click before the
        // adapter exists would select nothing.
        waitFor(() -> main.findViewById(R.id.noscroll_listview) != null
                && ((ListView) main.findViewById(R.id.noscroll_listview)).getAdapter() != null);
        ((ListView) main.findViewById(R.id.noscroll_listview)).performItemClick(null, position, position);
        return main;
    }

    /**
     * Depth-first search that tests the root itself first, then each child in order, and returns
     * the first view of the type; it returns null when no view matches. It is used where the view
     * has no id to look up, such as the offer widget inside a mall row or the FAQ's WebView.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Assumes the id is present in the row and is a TextView; a missing id throws a
     * NullPointerException and any other view type a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView has no view holder for a position until it has laid that row out, so the
     * lookup returns null at first and is polled until the row exists.
     */
    private static View row(final RecyclerView list, final int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void mallListsServicesOnSaleWithTheOffersOnTop() throws Exception {
        signIn("13800000001", "123456");
        MallActivity mall = next(tapMeEntry(0), MallActivity.class);
        final RecyclerView list = (RecyclerView) mall.findViewById(R.id.mall_rv);
        // Waiting for the first rows keeps the count below from reading the empty list shown
        // before the server answers.
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Four items with the discounted offer first: row 0 holds an ItemServiceBrief, and row 1
        // repeats the same service name as its regular entry. The discount label is the sale price
        // over the list price: 128.0 / 168.0 ≈ 0.762, shown as 7.6.
        assertEquals(4, list.getAdapter().getItemCount());
        ItemServiceBrief offer = find(row(list, 0), ItemServiceBrief.class);
        assertNotNull(offer);
        assertEquals("英语同步听说", text(offer, R.id.tv_service_name));
        assertEquals("￥168.0", text(offer, R.id.money_singn1_sale));
        assertEquals("128.0", text(offer, R.id.price_now_sale));
        assertEquals("7.6折", text(offer, R.id.tv_discoint_sale));
        assertEquals("英语同步听说", text(row(list, 1), R.id.tv_service_name));
        assertEquals("数学同步练习", text(row(list, 3), R.id.tv_service_name));
        assertEquals("12个月", text(row(list, 3), R.id.suit_period_time));

        // The row's handle starts the detail page for a result, so it is read with
        // getNextStartedActivityForResult. The tap on the offer below is read with
        // getNextStartedActivity.
        row(list, 2).findViewById(R.id.handle_item_service).performClick();
        Intent detail = shadowOf(mall).getNextStartedActivityForResult().intent;
        assertEquals(BuyServiceActivity.class.getName(), detail.getComponent().getClassName());
        // INTENT_FLAG_ID carries the service's id: 2 for the row at position 2, and 1 for the
        // offer.
        assertEquals(2, detail.getIntExtra("INTENT_FLAG_ID", 0));
        offer.performClick();
        assertEquals(1, shadowOf(mall).getNextStartedActivity().getIntExtra("INTENT_FLAG_ID", 0));
    }

    @Test
    public void myServicesShowEachServiceHeldWithItsState() throws Exception {
        signIn("13800000001", "123456");
        MyServicesActivity services = next(tapMeEntry(1), MyServicesActivity.class);
        final RecyclerView list = (RecyclerView) services.findViewById(R.id.my_services_rv);
        // The test waits for exactly three held services, because checking a smaller count could
        // pass before every row is bound.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        View bought = row(list, 0);
        assertEquals("英语同步听说", text(bought, R.id.my_services_name));
        // Each row shows a state label and an expiry line: a bought service with an end date, one
        // for permanent use, and a withdrawn one already expired.
        assertEquals("已购买", text(bought, R.id.my_services_expire));
        assertEquals("VIP", text(bought, R.id.my_services_area));
        assertEquals("2099-12-31到期", text(bought, R.id.my_services_level));
        assertEquals("永久使用", text(row(list, 1), R.id.my_services_level));
        View withdrawn = row(list, 2);
        assertEquals("已下架", text(withdrawn, R.id.my_services_expire));
        assertEquals("已于2023-09-01过期", text(withdrawn, R.id.my_services_level));

        // Tapping a held service opens its purchase page with the service's id, the same extra the
        // mall uses.
        bought.performClick();
        Intent detail = shadowOf(services).getNextStartedActivity();
        assertEquals(BuyServiceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("INTENT_FLAG_ID", 0));
    }

    @Test
    public void faqPageLeadsToFeedbackWhichIsSent() throws Exception {
        signIn("13800000002", "abc123");
        FAQActivity faq = next(tapMeEntry(5), FAQActivity.class);
        // The FAQ page's WebView is found by its type from the window's decor view, and its shadow
        // records the last URL it loaded.
        assertEquals("file:///android_asset/faq.html", ((ShadowWebView) shadowOf(find(faq.getWindow().getDecorView(),
                android.webkit.WebView.class))).getLastLoadedUrl());
        // The title bar's right-hand text is the way from the FAQ page into feedback.
        faq.findViewById(R.id.mobilelib_title_right_text).performClick();
        final IssueRespActivity feedback = next(faq, IssueRespActivity.class);

        ((EditText) feedback.findViewById(R.id.et_yijian)).setText("  希望增加更多听力练习  ");
        feedback.findViewById(R.id.btn_submit_idea).performClick();
        // A sent submission finishes the activity, so the server table is read only after that has
        // happened.
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", lastToast());
        // The first row of the fake server's feedback table. Its userId and realName come from the
        // signed-in account, not from anything typed on the screen.
        JsonObject sent = server.store.table("feedback").get(0).getAsJsonObject();
        assertEquals(10002, sent.get("userId").getAsInt());
        assertEquals("  希望增加更多听力练习  ", sent.get("content").getAsString());
        assertEquals("李小红", sent.get("realName").getAsString());
    }

    @Test
    public void feedbackRefusesBlankTextAndTakesLogSwitches() throws Exception {
        signIn("13800000002", "abc123");
        // A bare Activity hosts MeNavigator's jump, so the feedback screen opens without the main
        // screen or the FAQ page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.caldario.epaper.modules.me.util.MeNavigator.jumpToIssueResp(R.string.go_back, host);
        IssueRespActivity feedback = next(host, IssueRespActivity.class);
        EditText edit = (EditText) feedback.findViewById(R.id.et_yijian);

        // Text made only of spaces is refused with a toast and nothing is sent.
        edit.setText("   ");
        feedback.findViewById(R.id.btn_submit_idea).performClick();
        assertEquals("提交内容不能全为空格", lastToast());
        // The "sendlog#" and "closelog#" texts switch BaseApplication's static sendLogEnabled flag
        // on and off instead of being submitted as feedback.
        edit.setText("sendlog#");
        feedback.findViewById(R.id.btn_submit_idea).performClick();
        assertTrue(BaseApplication.sendLogEnabled);
        edit.setText("closelog#");
        feedback.findViewById(R.id.btn_submit_idea).performClick();
        assertEquals("日志已关闭", lastToast());
        assertEquals(false, BaseApplication.sendLogEnabled);
        // Zero rows in the table shows that none of the three submissions reached the server.
        assertEquals(0, server.store.table("feedback").size());
    }
}
