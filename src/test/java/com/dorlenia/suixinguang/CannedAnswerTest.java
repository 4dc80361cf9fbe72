/*
 * Replaces AsyncHttpClient.sendRequest with a shadow, so every request the app sends receives the
 * JSON in CannedAnswer.body. That body is posted as a status-200 success to the app's own
 * TextHttpResponseHandler on the main looper. Each test sets body before it starts a screen or dao
 * call, then checks how parsing and the UI react. The answers include error codes, a count larger
 * than its data, entries with no images, a two-entry guess list, and answers that arrive after
 * their fragments are gone. instrumentedPackages lets Robolectric apply the shadow to the loopj
 * classes.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.dorlenia.suixinguang.activity.MainActivity;
import com.dorlenia.suixinguang.activity.OneChoicenessAcitivity;
import com.dorlenia.suixinguang.activity.ProductionActivity;
import com.dorlenia.suixinguang.activity.ShopActivity;
import com.dorlenia.suixinguang.dao.Choicing;
import com.dorlenia.suixinguang.fragment.OneShopInstructionFragment;
import com.dorlenia.suixinguang.fragment.RecommandFragment;
import com.dorlenia.suixinguang.fragment.ShoppingFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers that the stand-in server never gives, handed to the app's own response handlers on the main thread. */
@Config(shadows = CannedAnswerTest.CannedAnswer.class, instrumentedPackages = "com.loopj.android.http")
public class CannedAnswerTest extends AppTestBase {

    @Implements(AsyncHttpClient.class)
    public static class CannedAnswer {
        /**
         * The body is static, so a test can swap it between requests. It is read when a request is
         * sent, not when that request is answered.
         */
        static String body;

        @Implementation
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                            String contentType, ResponseHandlerInterface handler, Context context) {
            // Copying the body at send time means a later change affects only later requests. The
            // handler runs on a later main-looper idle, never inside sendRequest. The cast expects
            // every handler to be a TextHttpResponseHandler. Headers are passed as null, and the
            // returned handle is null.
            String answer = body;
            new Handler(Looper.getMainLooper()).post(() -> ((TextHttpResponseHandler) handler).onSuccess(200, null, answer));
            return null;
        }
    }

    @Test
    public void refusedVersionAndPickAnswersLeaveTheScreensEmpty() {
        // Code 7 with a null result answers every request alike, so both the main activity's
        // requests and the load of pick 3 are refused.
        CannedAnswer.body = "{\"code\":7,\"message\":\"服务器忙\",\"result\":null}";
        start(MainActivity.class, new Intent());
        OneChoicenessAcitivity pick = start(OneChoicenessAcitivity.class, extra("id", 3));
        shadowOf(Looper.getMainLooper()).idle();
        click(pick, R.id.btn_activity_one_choiceness_menu);
        popup().getContentView().findViewById(R.id.ll_activity_choiness_popview_gotoshop).performClick();
        // With nothing loaded, the menu popup is expected to stay open after its go-to-shop entry
        // is tapped.
        assertTrue(popup().isShowing());
    }

    @Test
    public void countAboveTheDataReportsAParseErrorAndKeepsTheEarlierPicks() {
        // count says 3 but data holds only two entries. The call reports code -1, while the two
        // parsed entries remain in choicenesses.
        CannedAnswer.body = "{\"code\":0,\"message\":\"\",\"result\":{\"count\":3,\"data\":[{\"id\":1},{\"id\":2}]}}";
        Choicing choicing = new Choicing();
        Result result = new Result();
        choicing.getMoreChoicenesses("weekly", result);
        assertEquals(-1, (int) result.await().code);
        assertEquals(2, choicing.choicenesses.size());
    }

    @Test
    public void weeklyPicksToastAServerErrorOnLoadAndOnPullUp() {
        CannedAnswer.body = "{\"code\":7,\"message\":\"服务器忙\",\"result\":null}";
        Activity host = start(Activity.class, new Intent());
        // commitNow adds the fragment at once, rather than on a later looper pass.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new RecommandFragment()).commitNow();
        awaitToast("服务器忙");
        ListView picks = listOf(host.findViewById(R.id.lv_fragment_choiceness));
        // Pulling up at the bottom produces a second, different toast. getCount stays 1 after both
        // refused answers.
        pull(host.findViewById(R.id.lv_fragment_choiceness), false);
        awaitToast("网络貌似出现了故障");
        assertEquals(1, picks.getCount());
    }

    /**
     * An images object with zero entries. It is spliced into the shop and item answers to reach
     * the no-image paths.
     */
    private static final String NO_IMAGES = "\"images\":{\"count\":0,\"data\":[]}";

    @Test
    public void aShopWithoutImagesShowsInTheListAndOpensAfterTheSwitchWasTurnedEarly() {
        CannedAnswer.body = "{\"code\":0,\"message\":\"\",\"result\":{\"count\":1,\"data\":[{\"id\":1,"
                + "\"name\":\"无图小店\",\"like_count\":1," + NO_IMAGES + "}]}}";
        Activity host = start(Activity.class, new Intent());
        ShoppingFragment shops = new ShoppingFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, shops).commitNow();
        waitFor(() -> shops.shopping.shops.size() == 1);
        ListView list = listOf(host.findViewById(R.id.lv_fragment_shopping));
        // Adapter positions run one ahead of the data. Here the single shop is read from position
        // 1, and in CollectionsTest ten entries give a count of 11.
        assertEquals("无图小店", text(list.getAdapter().getView(1, null, list), R.id.text_item_listview_shopping_title));

        CannedAnswer.body = "{\"code\":0,\"message\":\"\",\"result\":{\"id\":1,\"name\":\"无图小店\","
                + "\"open_time\":\"9:00-21:00\"," + NO_IMAGES + "}}";
        // The activity is built with create only, so it is never resumed. Turning the switch on
        // and then off before any answer arrives is the early toggle the test's name refers to.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, extra("shop_id", 1)).create().get();
        ToggleButton products = (ToggleButton) shop.findViewById(R.id.btn_activity_shop_switch);
        products.setChecked(true);
        products.setChecked(false);
        shop.getFragmentManager().executePendingTransactions();
        waitFor(() -> shop.findViewById(R.id.tv_fragment_oneshop_shop_time) != null);
        assertEquals("9:00-21:00", text(shop.getWindow().getDecorView(), R.id.tv_fragment_oneshop_shop_time));
        // Exactly one OneShopInstructionFragment must be present once the switch is back off and
        // the shop time has shown.
        assertEquals(1, instructions(shop));

        // A second activity is left on products. Its title still fills from the answer, but no
        // instruction fragment is added.
        ShopActivity onProducts = Robolectric.buildActivity(ShopActivity.class, extra("shop_id", 1)).create().get();
        ((ToggleButton) onProducts.findViewById(R.id.btn_activity_shop_switch)).setChecked(true);
        waitFor(() -> text(onProducts.getWindow().getDecorView(), R.id.txt_activity_shop_maintitle).equals("无图小店"));
        assertEquals(0, instructions(onProducts));
    }

    private static long instructions(Activity shop) {
        // Pending transactions are executed first, so fragments committed but not yet applied are
        // counted too. The result is a long because Stream.count returns one.
        shop.getFragmentManager().executePendingTransactions();
        return shop.getFragmentManager().getFragments().stream().filter(f -> f instanceof OneShopInstructionFragment).count();
    }

    @Test
    public void anItemWithoutImagesShowsItsDetails() {
        // stock arrives as the string "3" and must be shown exactly as given.
        CannedAnswer.body = "{\"code\":0,\"message\":\"\",\"result\":{\"id\":1,\"name\":\"无图\",\"stock\":\"3\","
                + NO_IMAGES + "}}";
        View product = start(ProductionActivity.class, new Intent().putExtra("category", "火锅").putExtra("id", 1))
                .getWindow().getDecorView();
        waitFor(() -> text(product, R.id.txt_activity_production_maintitle).equals("无图"));
        assertEquals("3", text(product, R.id.txt_activity_production_stock));
    }

    @Test
    public void aShortGuessListEndsAtItsLastEntry() {
        // Two entries, each with an empty image path. The card starts on the first entry.
        CannedAnswer.body = "{\"code\":0,\"message\":\"\",\"result\":{\"count\":2,\"data\":["
                + "{\"id\":1,\"name\":\"甲\",\"image\":{\"path\":\"\"}},{\"id\":2,\"name\":\"乙\",\"image\":{\"path\":\"\"}}]}}";
        Activity host = start(Activity.class, new Intent());
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new RecommandFragment()).commitNow();
        View card = host.getWindow().getDecorView();
        waitFor(() -> text(card, R.id.txt_fragment_guesslike_title).equals("甲"));
        // Like moves the card to the second entry. Dislike on the last entry has no next entry, so
        // it toasts, and the index text still reads 2/10 even though only two entries exist.
        click(host, R.id.btn_fragment_guesslike_like);
        assertEquals("乙", text(card, R.id.txt_fragment_guesslike_title));
        click(host, R.id.btn_fragment_guesslike_dislike);
        assertEquals("没有更多的可以看到了", toast());
        assertEquals("2/10", text(card, R.id.txt_fragment_guesslike_idex));
    }

    @Test
    public void answersArrivingAfterTheTabsAreLeftStillToast() {
        CannedAnswer.body = "{\"code\":7,\"message\":\"服务器忙\",\"result\":null}";
        Activity host = start(Activity.class, new Intent());
        ShoppingFragment shops = new ShoppingFragment();
        RecommandFragment recommend = new RecommandFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, shops)
                .add(android.R.id.content, recommend).commitNow();
        // Both fragments are removed before their answers are delivered. The awaited toast shows
        // that the error handling still runs after removal.
        host.getFragmentManager().beginTransaction().remove(shops).remove(recommend).commitNow();
        awaitToast("服务器忙");
    }
}
