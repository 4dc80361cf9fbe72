package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.fragment.ShoppingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestBase {

    @Test
    public void startOpensTheShopTabWithShopsNearTheUser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        locate(30.66, 104.06);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("shopping") != null);
        ShoppingFragment sf = (ShoppingFragment) activity.getFragmentManager().findFragmentByTag("shopping");
        waitFor(() -> sf.shopping.shops.size() == 10);
        assertEquals("逛街", ((TextView) activity.findViewById(R.id.tv_mainactivity_title)).getText().toString());
        ListView list = (ListView) sf.lv.getChildAt(0);
        assertTrue(list.getCount() == 11);
    }
}
