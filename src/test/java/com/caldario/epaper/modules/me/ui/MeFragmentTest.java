package com.caldario.epaper.modules.me.ui;

import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MeFragmentTest extends AppTestCase {

    private MainActivity main;
    private MeFragment tab;

    private void openTab() throws Exception {
        signIn("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        tab = (MeFragment) main.getCurrentFragment();
    }

    @Test
    public void explore() throws Exception {
        openTab();
        waitFor(() -> ((TextView) main.findViewById(R.id.tx_service_status)).getVisibility() == View.VISIBLE);
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        dump(tab.getView(), "");
    }

    private void dump(View v, String ind) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            System.out.println(ind + ((TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), ind + " ");
            }
        }
    }
}
