/*
 * Loads pages of official picks and single pick details from the REST API with AsyncHttpClient,
 * and keeps them in public fields. getMoreChoicenesses appends the next page of ten to
 * choicenesses, refreshChoicenesses empties the list and loads the first page, and getOneChoiness
 * stores one full pick in choiceness. Every call reports through FinishLoading: the server's code
 * and message when the reply parses, -1 with the exception message when parsing throws, or -2 with
 * the response body on failure. The fields hold new data only after a code of 0.
 */
package com.dorlenia.suixinguang.dao;

import com.dorlenia.suixinguang.model.Choiceness;
import com.dorlenia.suixinguang.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Choicing {
    /**
     * Grows across paging calls, and its size sets the start offset of the next page.
     */
    public List<Choiceness> choicenesses;
    /**
     * Replaced by each successful getOneChoiness. List items use the shorter constructor, which
     * has no content or related store.
     */
    public Choiceness choiceness;
    public Choicing(){
        choicenesses = new ArrayList<Choiceness>();
    }

    /**
     * "from" is one past the number of items already held, so with 20 loaded the request asks for
     * from=21&size=10. Two calls made before either reply arrives both ask for the same page.
     */
    public void getMoreChoicenesses(String resType, final FinishLoading fl){
        String url ="http://api.shopguide.example:8088/api/sxg/v1/official_picks?type=" + resType +
                "&from=" + (choicenesses.size() + 1) + "&size=10";

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setConnectTimeout(1);
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // -2 carries the response body, which may be null when no response arrived.
                fl.result(-2, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = JsonUtil.getInt(jsonObject, "code");
                    String message = JsonUtil.getString(jsonObject, "message");
                    // A non-zero code reaches the caller unchanged, and no items are added.
                    if (code == 0) {
                        JSONObject obj = jsonObject.getJSONObject("result");
                        int count = JsonUtil.getInt(obj, "count");
                        JSONArray arr_picks = obj.getJSONArray("data");
                        // Iterates by the reported count, not by the array length. A count larger
                        // than the array makes getJSONObject throw inside the try, so the caller
                        // gets -1 with the earlier items already added.
                        for (int j = 0; j < count; j++) {
                            JSONObject pickJson = arr_picks.getJSONObject(j);
                            String title_image = JsonUtil.getString(pickJson, "title_image");
                            int id = JsonUtil.getInt(pickJson, "id");
                            int serial_number = JsonUtil.getInt(pickJson, "serial_number");
                            String title = JsonUtil.getString(pickJson, "title");
                            int like_count = JsonUtil.getInt(pickJson, "like_count");
                            String created_at = JsonUtil.getString(pickJson, "created_at");
                            choicenesses.add(new Choiceness(title_image, id, serial_number, title, like_count, created_at));
                        }
                    }
                    fl.result(code, message);
                }catch (Exception e){
                    fl.result(-1, e.getMessage());
                }
            }
        });
    }

    public void refreshChoicenesses(String resType, final FinishLoading fl){
        // The list is cleared before the request, so it stays empty while loading and "from" is
        // always 1.
        choicenesses.clear();
        String url ="http://api.shopguide.example:8088/api/sxg/v1/official_picks?type=" + resType +
                "&from=" + (choicenesses.size() + 1) + "&size=10";

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setConnectTimeout(1);
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Parses the reply the same way as getMoreChoicenesses; only the starting offset
                // differs.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = JsonUtil.getInt(jsonObject, "code");
                    String message = JsonUtil.getString(jsonObject, "message");
                    if (code == 0) {
                        JSONObject obj = jsonObject.getJSONObject("result");
                        int count = JsonUtil.getInt(obj, "count");
                        JSONArray arr_picks = obj.getJSONArray("data");
                        for (int j = 0; j < count; j++) {
                            JSONObject pickJson = arr_picks.getJSONObject(j);
                            String title_image = JsonUtil.getString(pickJson, "title_image");
                            int id = JsonUtil.getInt(pickJson, "id");
                            int serial_number = JsonUtil.getInt(pickJson, "serial_number");
                            String title = JsonUtil.getString(pickJson, "title");
                            int like_count = JsonUtil.getInt(pickJson, "like_count");
                            String created_at = JsonUtil.getString(pickJson, "created_at");
                            choicenesses.add(new Choiceness(title_image, id, serial_number, title, like_count, created_at));
                        }
                    }
                    fl.result(code, message);
                }catch (Exception e){
                    fl.result(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one pick by id with a 5000 ms timeout. It builds the pick with the detail
     * constructor, which also takes content and related_store_id.
     */
    public void  getOneChoiness(int id, final FinishLoading fl) {
        String url = "http://api.shopguide.example:8088/api/sxg/v1/official_picks/" + id;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(5000);
        asyncHttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = JsonUtil.getInt(jsonObject, "code");
                    String message = JsonUtil.getString(jsonObject, "message");
                    if (code == 0) {
                        JSONObject obj = jsonObject.getJSONObject("result");
                        // The id is read again from the reply and shadows the parameter inside
                        // this block.
                        int id = JsonUtil.getInt(obj, "id");
                        int serial_number = JsonUtil.getInt(obj, "serial_number");
                        String title = JsonUtil.getString(obj, "title");
                        String content = JsonUtil.getString(obj, "content");
                        int like_count = JsonUtil.getInt(obj, "like_count");
                        int related_store_id = JsonUtil.getInt(obj, "related_store_id");
                        String created_at = JsonUtil.getString(obj, "created_at");
                        String title_image = JsonUtil.getString(obj, "title_image");
                        // On any failure, the previous choiceness is left in place.
                        choiceness = new Choiceness(title_image, id, serial_number, title, content,related_store_id,like_count, created_at);
                    }
                    fl.result(code, message);
                }catch (Exception e){
                    fl.result(-1, e.getMessage());
                }
            }
        });
    }
}
