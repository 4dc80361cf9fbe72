/*
 * Tests the item screen, which is opened with a "category" and an "id" extra and reads all its
 * labels from the loaded item. A person (category "人") shows a profile and can be favoured from
 * the popup menu; the test then asks back through UserSomething.querylike to confirm the favour
 * was stored. A product shows a stock count and shares through the system chooser.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dorlenia.suixinguang.activity.ProductionActivity;
import com.dorlenia.suixinguang.dao.UserSomething;

import org.junit.Test;

public class ProductionActivityTest extends AppTestBase {

    /**
     * Returns the decor view rather than the activity so that each test can find any view in the
     * window by id.
     */
    private static View open(String category, int id) {
        return start(ProductionActivity.class, new Intent().putExtra("category", category).putExtra("id", id))
                .getWindow().getDecorView();
    }

    @Test
    public void personShowsTheProfileAndIsFavouredAsPeople() {
        // Favouring needs a logged-in user; the product test skips this because it only shares.
        logIn();
        View item = open("人", 2);
        // The title fills in only after the item has loaded, so the test waits for it before
        // checking the other labels.
        waitFor(() -> text(item, R.id.txt_activity_production_maintitle).equals("老王"));
        assertEquals("主厨", text(item, R.id.txt_activity_production_subtitle));
        // For a person the name and stock slots get other labels, and the stock slot repeats the
        // subtitle "主厨" where a product shows a count such as 12.
        assertEquals("店长", text(item, R.id.txt_activity_production_name_sign));
        assertEquals("昵称", text(item, R.id.txt_activity_production_stock_sign));
        assertEquals("主厨", text(item, R.id.txt_activity_production_stock));
        // A person's price shows a decimal ("190.0"), while the product's shows none ("95").
        assertEquals("190.0", text(item, R.id.txt_activity_production_price));
        assertEquals("擅长火锅", text(item, R.id.txt_activity_production_special));
        assertEquals(View.VISIBLE, item.findViewById(R.id.img_activity_production_two).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.img_activity_production_three).getVisibility());

        item.findViewById(R.id.btn_activity_production_menu).performClick();
        popup().getContentView().findViewById(R.id.ll_activity_shop_popview_shoucang).performClick();
        awaitToast("收藏成功");
        Result favoured = new Result();
        // Confirms the favour against stored state rather than trusting the toast alone; the
        // "true" message means the "favor" action is on record for this person.
        UserSomething.querylike("favor", "2", null, "people", "2", null, favoured);
        assertEquals("true", favoured.await().message);
    }

    @Test
    public void productShowsStockAndShares() {
        View item = open("火锅", 2);
        waitFor(() -> text(item, R.id.txt_activity_production_maintitle).equals("鸳鸯锅"));
        assertEquals("火锅", text(item, R.id.txt_activity_production_subtitle));
        assertEquals("宝贝", text(item, R.id.txt_activity_production_name_sign));
        assertEquals("库存", text(item, R.id.txt_activity_production_stock_sign));
        assertEquals("12", text(item, R.id.txt_activity_production_stock));
        assertEquals("95", text(item, R.id.txt_activity_production_price));
        assertEquals("鸳鸯锅，本店招牌", text(item, R.id.txt_activity_production_special));

        item.findViewById(R.id.btn_activity_production_menu).performClick();
        popup().getContentView().findViewById(R.id.ll_activity_shop_popview_share).performClick();
        // Sharing only has to start a chooser; its content is checked in the shop test.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }
}
