package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dorlenia.suixinguang.dao.Choicing;
import com.dorlenia.suixinguang.fragment.RecommandFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers that the stand-in server never gives, handed to the app's own response handlers. */
@Config(shadows = CannedAnswerTest.CannedAnswer.class, instrumentedPackages = "com.loopj.android.http")
public class CannedAnswerTest extends AppTestBase {

    @Implements(AsyncHttpClient.class)
    public static class CannedAnswer {
        static String body;

        @Implementation
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                            String contentType, ResponseHandlerInterface handler, Context context) {
            ((TextHttpResponseHandler) handler).onSuccess(200, null, body);
            return null;
        }
    }

    @Test
    public void countAboveTheDataReportsAParseErrorAndKeepsTheEarlierPicks() {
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
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new RecommandFragment()).commitNow();
        awaitToast("服务器忙");
        ListView picks = listOf(host.findViewById(R.id.lv_fragment_choiceness));
        pull(host.findViewById(R.id.lv_fragment_choiceness), false);
        awaitToast("网络貌似出现了故障");
        assertEquals(1, picks.getCount());
    }
}
