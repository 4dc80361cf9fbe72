/*
 * Tests the shop detail screen, opened with a "shop_id" extra. The tests cover the header and
 * introduction fragment, survival of an activity recreate, the unknown-shop error, the grid of the
 * shop's people and products, the like toggle, the favour, share and map menu actions, and the
 * error-report popup with its four report types. Several checks reopen the same shop so that they
 * read state back from the server instead of trusting the first screen.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.dorlenia.suixinguang.activity.ProductionActivity;
import com.dorlenia.suixinguang.activity.ShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ShopActivityTest extends AppTestBase {

    /**
     * The shop-time field lives in the detail fragment, so its presence means the fragment has
     * been inflated and filled.
     */
    private static ShopActivity openShop(int id) {
        ShopActivity shop = start(ShopActivity.class, extra("shop_id", id));
        waitFor(() -> shop.findViewById(R.id.tv_fragment_oneshop_shop_time) != null);
        return shop;
    }

    @Test
    public void detailShowsHeaderAndIntroduction() {
        View shop = openShop(2).getWindow().getDecorView();
        assertEquals("蜀香火锅", text(shop, R.id.txt_activity_shop_maintitle));
        assertEquals("老码头", text(shop, R.id.txt_activity_shop_subtitle));
        assertEquals("132赞", text(shop, R.id.txt_activity_shop_favor));
        // No user is logged in here, so the shop comes back without a like flag and the toggle
        // starts unchecked.
        assertFalse(((ToggleButton) shop.findViewById(R.id.toggle_activity_shop_favor)).isChecked());
        assertEquals("火锅", text(shop, R.id.tv_fragment_oneshop_shoptaga));
        assertEquals("川菜", text(shop, R.id.tv_fragment_oneshop_shoptagc));
        assertEquals("工作日午市九折", text(shop, R.id.tv_fragment_oneshop_shop_acitivity));
        assertEquals("免费停车", text(shop, R.id.tv_fragment_oneshop_shop_specilize));
        assertEquals("11:00-23:00", text(shop, R.id.tv_fragment_oneshop_shop_time));
        assertEquals("95", text(shop, R.id.tv_fragment_oneshop_shop_price));
        assertEquals("028-86661002", text(shop, R.id.tv_fragment_oneshop_shop_phone));
        assertEquals("成都市青羊区宽窄巷子12号", text(shop, R.id.tv_fragment_oneshop_shop_address));
        // four images: the cover and three in the gallery
        assertEquals(View.VISIBLE, shop.findViewById(R.id.im_fragment_oneshop_imgc).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.im_fragment_oneshop_imgd).getVisibility());
        View friends = shop.findViewById(R.id.lv_fragment_oneshop_friendlist);
        // Child 0 of the horizontal list is its single row layout, which holds one view per
        // adapter item, so 20 means twenty friends.
        assertEquals(20, ((ViewGroup) ((ViewGroup) friends).getChildAt(0)).getChildCount());
    }

    @Test
    public void recreatingLoadsTheShopAgain() {
        // An ActivityController is used because recreate() needs one.
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, extra("shop_id", 2)).setup();
        waitFor(() -> controller.get().findViewById(R.id.tv_fragment_oneshop_shop_time) != null);
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.tv_fragment_oneshop_shop_time) != null);
        // After the recreate, exactly one fragment must be attached, so that a restored fragment
        // and a newly added one do not sit on top of each other.
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void unknownShopToasts() {
        start(ShopActivity.class, extra("shop_id", 999));
        // The screen shows its generic network toast rather than the server's own error message
        // for a missing shop.
        awaitToast("网络貌似出现了故障");
    }

    @Test
    public void itemsGridShowsTheShopsItemsAndOpensOne() {
        ShopActivity shop = openShop(1);
        ((ToggleButton) shop.findViewById(R.id.btn_activity_shop_switch)).setChecked(true);
        waitFor(() -> shop.findViewById(R.id.gv_fragment_oneshop_productions) != null
                && ((GridView) shop.findViewById(R.id.gv_fragment_oneshop_productions)).getCount() == 2);
        GridView grid = (GridView) shop.findViewById(R.id.gv_fragment_oneshop_productions);
        View person = grid.getAdapter().getView(0, null, grid);
        assertEquals("小美", text(person, R.id.tv_item_gv_productions_title));
        assertEquals("人", text(person, R.id.tv_item_gv_productions_subtitle));
        assertEquals("240", text(person, R.id.tv_item_gv_productions_price));
        // A recommended item shows its badge, and one that is not recommended keeps the badge
        // INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, person.findViewById(R.id.tv_item_gv_rmd).getVisibility());
        View product = grid.getAdapter().getView(1, null, grid);
        assertEquals("造型套餐", text(product, R.id.tv_item_gv_productions_title));
        assertEquals(View.INVISIBLE, product.findViewById(R.id.tv_item_gv_rmd).getVisibility());

        // The grid has no header row, so position 0 is the first item: the person 小美 opens with
        // category "人" and id 1.
        grid.performItemClick(null, 0, 0);
        Intent open = nextStarted();
        assertEquals(ProductionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("人", open.getStringExtra("category"));
        assertEquals(1, open.getIntExtra("id", 0));
    }

    @Test
    public void shopWithoutItemsToasts() {
        ShopActivity shop = openShop(13);
        ((ToggleButton) shop.findViewById(R.id.btn_activity_shop_switch)).setChecked(true);
        // Shop 13 has no items, so turning the switch on gives this toast instead of a grid.
        awaitToast("店宝数据暂无上传.");
    }

    @Test
    public void likeFavourShareAndGo() {
        logIn();
        ShopActivity shop = openShop(3);
        ((ToggleButton) shop.findViewById(R.id.toggle_activity_shop_favor)).setChecked(true);
        // A new instance is opened so that the count and the toggle state come from the server,
        // not from the first screen.
        View again = openShop(3).getWindow().getDecorView();
        waitFor(() -> text(again, R.id.txt_activity_shop_favor).equals("89赞"));
        assertTrue(((ToggleButton) again.findViewById(R.id.toggle_activity_shop_favor)).isChecked());
        ((ToggleButton) again.findViewById(R.id.toggle_activity_shop_favor)).setChecked(false);
        View third = openShop(3).getWindow().getDecorView();
        waitFor(() -> text(third, R.id.txt_activity_shop_favor).equals("88赞"));

        click(shop, R.id.btn_activity_shop_menu);
        // The favour is a separate action from the toggle and only confirms with a toast.
        popup().getContentView().findViewById(R.id.ll_activity_shop_popview_shoucang).performClick();
        awaitToast("收藏成功");
        click(shop, R.id.btn_activity_shop_menu);
        popup().getContentView().findViewById(R.id.ll_activity_shop_popview_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent, whose text must begin with the download prompt.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("请点击下载"));

        click(shop, R.id.btn_activity_shop_go);
        // The go button opens a geo: URI that queries shop 3's address rather than coordinates.
        assertEquals("geo:0,0?q=成都市武侯区玉林西路5号", nextStarted().getData().toString());
    }

    @Test
    public void reportErrorSendsEachTypeAndCancelCloses() {
        logIn();
        ShopActivity shop = openShop(4);
        // Console output is captured so that the printed correction lines can be matched, and the
        // finally block restores it even when an assertion fails.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            int[] buttons = {R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_address,
                    R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_phone,
                    R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_shop,
                    R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_shopstate};
            // Types pair with the buttons in order: address 102, phone 101, shop 103, shop state
            // 105.
            String[] types = {"102", "101", "103", "105"};
            for (int i = 0; i < buttons.length; i++) {
                click(shop, R.id.btn_fragment_oneshop_woyaojiucuo);
                popup().getContentView().findViewById(buttons[i]).performClick();
                // The printed line goes on with " from user N", so matching with contains() does
                // not depend on the logged-in user's id.
                String line = "correction " + types[i] + " of store 4";
                // The test also waits for the popup to close, so that the next round opens a fresh
                // popup.
                waitFor(() -> printed.toString().contains(line) && !popup().isShowing());
                assertEquals("感谢您的纠错", toast());
            }
        } finally {
            System.setOut(console);
        }
        click(shop, R.id.btn_fragment_oneshop_woyaojiucuo);
        // Cancel closes the popup without sending a correction.
        popup().getContentView().findViewById(R.id.btn_view_fragment_oneshop_pop_woyaojiucuo_cancel).performClick();
        assertFalse(popup().isShowing());
    }
}
