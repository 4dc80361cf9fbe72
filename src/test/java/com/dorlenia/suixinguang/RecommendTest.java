/*
 * Tests the recommendation tab of the main screen. It covers the weekly picks list (paging and
 * opening a pick), the guess-what-you-like card that steps through ten items, and a single pick's
 * page with its popup menu. The test opens the tab by clicking its button and waiting until the
 * picks list has been inflated, and each test starts from there.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.activity.OneChoicenessAcitivity;
import com.dorlenia.suixinguang.activity.ShopActivity;

import org.junit.Test;

public class RecommendTest extends AppTestBase {

    /**
     * Switches to the tab with its button and waits until the picks list exists, because the
     * fragment inflates after the click.
     */
    private static View recommendTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.btn_mainactivity_favor);
        waitFor(() -> main.findViewById(R.id.lv_fragment_choiceness) != null);
        return main.getWindow().getDecorView();
    }

    @Test
    public void weeklyPicksRefreshAppendAndOpen() {
        View tab = recommendTab();
        View picks = tab.findViewById(R.id.lv_fragment_choiceness);
        ListView list = listOf(picks);
        // The count includes the list's header row: 10 picks plus 1 make 11, so adapter position 1
        // holds the first pick.
        waitFor(() -> list.getCount() == 11);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("第12期：甜心烘焙探店", text(row, R.id.txt_item_listview_weekchoiceness_title));
        assertEquals("120赞", text(row, R.id.txt_item_listview_weekchoiceness_favor));
        assertEquals("2026-03-22", text(row, R.id.txt_item_listview_weekchoiceness_date));
        // A pull up appends the next page, here two more picks (11 to 13); a pull down reloads
        // only the first page (back to 11).
        pull(picks, false);
        waitFor(() -> list.getCount() == 13);
        pull(picks, true);
        waitFor(() -> list.getCount() == 11);
        // Position 2, minus the header row, is the second pick; its id, 11, travels in the "id"
        // extra.
        list.performItemClick(null, 2, 2);
        Intent open = nextStarted();
        assertEquals(OneChoicenessAcitivity.class.getName(), open.getComponent().getClassName());
        assertEquals(11, open.getIntExtra("id", 0));
    }

    @Test
    public void guessCardStepsThroughTenAndStops() {
        View tab = recommendTab();
        // The card is hidden until this button is pressed, so the visibility check comes before
        // any counter check.
        tab.findViewById(R.id.btn_fragment_guesslike).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_fragment_guesslike).getVisibility());
        waitFor(() -> text(tab, R.id.txt_fragment_guesslike_idex).equals("1/10"));
        assertEquals("李哥", text(tab, R.id.txt_fragment_guesslike_title));
        assertEquals("120", text(tab, R.id.txt_fragment_guesslike_price));
        // Like and dislike both move to the next card, so "1/10" goes to "2/10" and then "3/10".
        tab.findViewById(R.id.btn_fragment_guesslike_like).performClick();
        assertEquals("2/10", text(tab, R.id.txt_fragment_guesslike_idex));
        assertEquals("张大爷", text(tab, R.id.txt_fragment_guesslike_title));
        tab.findViewById(R.id.btn_fragment_guesslike_dislike).performClick();
        assertEquals("3/10", text(tab, R.id.txt_fragment_guesslike_idex));
        // Seven more clicks (i = 3 to 9) take the counter from 3/10 to 10/10.
        for (int i = 3; i < 10; i++) {
            tab.findViewById(R.id.btn_fragment_guesslike_like).performClick();
        }
        assertEquals("10/10", text(tab, R.id.txt_fragment_guesslike_idex));
        // Past the tenth card a press only toasts, and the counter stays at "10/10".
        tab.findViewById(R.id.btn_fragment_guesslike_dislike).performClick();
        assertEquals("没有更多的可以看到了", toast());
        assertEquals("10/10", text(tab, R.id.txt_fragment_guesslike_idex));
    }

    @Test
    public void onePickShowsItsPageAndItsMenuWorks() {
        // The favour entry of the menu needs a login.
        logIn();
        OneChoicenessAcitivity pick = start(OneChoicenessAcitivity.class, extra("id", 3));
        WebView page = (WebView) pick.findViewById(R.id.wv_activity_one_choiceness);
        // The pick's HTML is loaded through loadDataWithBaseURL, so the test waits for that call
        // and then compares its data string.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("<h3>猫咪咖啡馆</h3><p>本周我们去了成都市武侯区玉林西路5号，十二只猫陪你喝咖啡。</p>",
                shadowOf(page).getLastLoadDataWithBaseURL().data);

        click(pick, R.id.btn_activity_one_choiceness_menu);
        // The go-to-shop entry opens the shop screen with this pick's shop id, 3, in "shop_id".
        popup().getContentView().findViewById(R.id.ll_activity_choiness_popview_gotoshop).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("shop_id", 0));
        click(pick, R.id.btn_activity_one_choiceness_menu);
        popup().getContentView().findViewById(R.id.ll_activity_choiness_popview_shoucang).performClick();
        awaitToast("收藏成功");
        click(pick, R.id.btn_activity_one_choiceness_menu);
        popup().getContentView().findViewById(R.id.ll_activity_choiness_popview_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }
}
