/*
 * Tests the shop list in the main screen's shopping fragment: the row labels, paging by pulling,
 * opening a shop by tap, and the distance label with and without a device position. Rows are built
 * straight from the fragment's adapter, whose positions match sf.shopping.shops, while clicks go
 * through the list, whose positions include a header row.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.activity.ShopActivity;
import com.dorlenia.suixinguang.fragment.ShoppingFragment;

import org.junit.Test;

public class ShopListTest extends AppTestBase {

    @Test
    public void rowsPullsAndTapOpenTheShop() {
        MainActivity main = startMain();
        ShoppingFragment sf = shopping(main);
        ListView list = listOf(sf.lv);
        // Row 0 comes straight from the fragment's adapter, so it matches shops.get(0) with no
        // header offset.
        View row = sf.adapter.getView(0, null, list);
        assertEquals("李记串串", text(row, R.id.text_item_listview_shopping_title));
        assertEquals("玉林店", text(row, R.id.text_item_listview_shopping_subtitle));
        assertEquals("210赞", text(row, R.id.text_item_listview_shopping_favor));
        assertEquals("￥ 60/人", text(row, R.id.text_item_listview_shopping_price));

        pull(sf.lv, false);
        // A pull up adds a page (10 to 13 shops); a pull down resets to the first 10.
        waitFor(() -> sf.shopping.shops.size() == 13);
        pull(sf.lv, true);
        waitFor(() -> sf.shopping.shops.size() == 10);

        // On the ListView, position 2 is shops.get(1), because the header row takes position 0.
        list.performItemClick(null, 2, 2);
        Intent open = nextStarted();
        assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(sf.shopping.shops.get(1).getId(), open.getIntExtra("shop_id", 0));
    }

    @Test
    public void distanceLabelRoundsToKilometresAndMarksNearShops() {
        ShoppingFragment sf = shopping(startMain());
        // 李记串串 lies 2.2 km away, 蜀香火锅 1.2 km, 老茶馆 230 m
        assertEquals("2km", distance(sf, "李记串串"));
        assertEquals("1km", distance(sf, "蜀香火锅"));
        assertEquals("<500m", distance(sf, "老茶馆"));
    }

    @Test
    public void withoutAPositionTheDistanceIsUnknown() {
        // Every provider is turned off before the screen starts, so the fragment never gets a
        // position.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> shopping(main) != null && shopping(main).shopping.shops.size() == 10);
        assertEquals("无法获得位置", distance(shopping(main), "老茶馆"));
    }

    /**
     * Finds the shop by name in the loaded list and renders its row; an unknown name gives null,
     * which makes the assertion fail.
     */
    private static String distance(ShoppingFragment sf, String name) {
        for (int i = 0; i < sf.shopping.shops.size(); i++) {
            if (sf.shopping.shops.get(i).getName().equals(name)) {
                return text(sf.adapter.getView(i, null, listOf(sf.lv)), R.id.text_item_listview_shopping_distance);
            }
        }
        return null;
    }
}
