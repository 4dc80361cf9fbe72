/*
 * Fetches one person item from the REST API by id. It parses the reply into a Person held in the
 * public person field, together with the person's image paths. The outcome goes to FinishLoading:
 * the server's code and message, -1 with the exception message when parsing throws, or -2 with the
 * response body on failure. Callers read person only after a code of 0.
 */
package com.dorlenia.suixinguang.dao;

import com.dorlenia.suixinguang.model.Image;
import com.dorlenia.suixinguang.model.Person;
import com.dorlenia.suixinguang.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnePerson {
    /**
     * Null until the first successful getPerson, and replaced by each later success.
     */
    public Person person;

    public OnePerson(){

    }

    public void getPerson(int id, final FinishLoading fl){

        String url ="http://api.shopguide.example:8088/api/sxg/v1/items/people/" + id;

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setConnectTimeout(1);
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
                    // With a non-zero code, the previous person, if any, is kept.
                    if (code == 0) {
                        JSONObject obj = jsonObject.getJSONObject("result");
                        int id = JsonUtil.getInt(obj, "id");
                        String category = JsonUtil.getString(obj, "category");
                        String name = JsonUtil.getString(obj, "name");
                        int store_id = JsonUtil.getInt(obj, "store_id");
                        String store_category = JsonUtil.getString(obj, "store_category");
                        String title = JsonUtil.getString(obj, "title");
                        String specialty = JsonUtil.getString(obj, "specialty");
                        String intro = JsonUtil.getString(obj, "intro");
                        String tags = JsonUtil.getString(obj, "tags");
                        int price = JsonUtil.getInt(obj, "price");
                        int like_count = JsonUtil.getInt(obj, "like_count");
                        // Built before the images are parsed. If image parsing throws, person has
                        // already been replaced but lacks some images, and the caller gets -1.
                        person = new Person(id, category, name, store_id, store_category, title, specialty, intro, tags, price, like_count);

                        JSONObject images = obj.getJSONObject("images");
                        int count = JsonUtil.getInt(images, "count");
                        JSONArray arr_images = images.getJSONArray("data");
                        // Loops over the reported count. Each path becomes an Image whose other
                        // fields are zero, null or false, so only the path carries data.
                        for (int j = 0; j < count; j++) {
                            JSONObject imageJson = arr_images.getJSONObject(j);
                            String path = JsonUtil.getString(imageJson, "path");
                            person.images.add(new Image(path, 0, null, null, 0, 0, false));
                        }
                    }
                    fl.result(code, message);
                }catch (Exception e){
                    fl.result(-1, e.getMessage());
                }
            }
        });
    }

}
