/*
 * Checks the collection screen against favourites stored with UserSomething.setFavor after logIn.
 * The first test stores twelve shops, twelve items split between six people and six products, and
 * twelve picks. For each tab it then waits for the first page, pulls up for the next page, taps
 * the last entry and checks the intent that tap starts. The second test checks that recreating the
 * activity does not duplicate the tab fragments.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dorlenia.suixinguang.activity.MySelectionActivity;
import com.dorlenia.suixinguang.activity.OneChoicenessAcitivity;
import com.dorlenia.suixinguang.activity.ProductionActivity;
import com.dorlenia.suixinguang.activity.ShopActivity;
import com.dorlenia.suixinguang.dao.UserSomething;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CollectionsTest extends AppTestBase {

    private static void favour(int type, String store, String category, String item, String pick) {
        Result result = new Result();
        // Type 1 fills store, type 2 fills category and item, and type 3 fills pick, with the
        // other arguments null in each call. Each call waits for the server's answer.
        UserSomething.setFavor("favor", type, store, category, item, pick, result);
        result.await();
    }

    /** The tab's list: refreshed with ten, pulled up to twelve; the intent that a tap on the twelfth starts. */
    private static Intent twelfthOf(MySelectionActivity selection, int tab, int index, String firstName) {
        click(selection, tab);
        // Fragments are looked up by their index in the manager, so the tabs must be opened in the
        // order shop, production, choiceness to land at indexes 0, 1 and 2.
        waitFor(() -> selection.getFragmentManager().getFragments().size() > index);
        Fragment fragment = selection.getFragmentManager().getFragments().get(index);
        // A count of 11 means ten entries, one position ahead of the data, so the first name sits
        // at adapter position 1.
        waitFor(() -> fragment.getView() != null && listOf(fragment.getView()).getCount() == 11);
        ListView list = listOf(fragment.getView());
        assertEquals(firstName, text(list.getAdapter().getView(1, null, list), R.id.txt_item_my_collection_name));
        pull(fragment.getView(), false);
        // Pulling up adds the last two entries, giving 13 positions, so position 12 is the twelfth
        // entry.
        waitFor(() -> list.getCount() == 13);
        list.performItemClick(null, 12, 12);
        return nextStarted();
    }

    @Test
    public void eachTabListsThatKindPagesOnAndOpensTheEntry() {
        logIn();
        for (int i = 1; i <= 12; i++) {
            favour(1, String.valueOf(i), null, null, null);
            // For i from 1 to 6 this stores people items 1 to 6, and for i from 7 to 12 it stores
            // products items 1 to 6, so the twelfth item is products 6.
            favour(2, null, i <= 6 ? "people" : "products", String.valueOf(i <= 6 ? i : i - 6), null);
            favour(3, null, null, null, String.valueOf(i));
        }
        MySelectionActivity selection = start(MySelectionActivity.class, new Intent());

        Intent shop = twelfthOf(selection, R.id.btn_activity_my_selection_shop, 0, "悦容美发沙龙");
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(12, shop.getIntExtra("shop_id", 0));

        Intent item = twelfthOf(selection, R.id.btn_activity_my_selection_production, 1, "小美");
        assertEquals(ProductionActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("products", item.getStringExtra("category"));
        assertEquals(6, item.getIntExtra("id", 0));
        // Position 1 is the first entry, a people item. The category on its intent is not the
        // stored string people but the text asserted below.
        listOf(selection.getFragmentManager().getFragments().get(1).getView()).performItemClick(null, 1, 1);
        assertEquals("人", nextStarted().getStringExtra("category"));

        Intent pick = twelfthOf(selection, R.id.btn_activity_my_selection_choiceness, 2, "第1期：悦容美发沙龙探店");
        assertEquals(OneChoicenessAcitivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(12, pick.getIntExtra("id", 0));
    }

    @Test
    public void recreatingKeepsOneCopyOfEachOpenedTab() {
        logIn();
        ActivityController<MySelectionActivity> controller = Robolectric.buildActivity(MySelectionActivity.class).setup();
        click(controller.get(), R.id.btn_activity_my_selection_production);
        waitFor(() -> controller.get().getFragmentManager().getFragments().size() == 2);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the production tab made two fragments, and after recreate there must still be
        // exactly two rather than restored copies plus new ones.
        assertEquals(2, controller.get().getFragmentManager().getFragments().size());
    }
}
