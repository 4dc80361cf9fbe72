/*
 * Fetches one product item from the REST API by id. It parses the reply into a Production held in
 * the public production field, then appends the product's image paths. The outcome goes to
 * FinishLoading: the server's code and message, -1 with the exception message when parsing throws,
 * or -2 with the response body on failure. Callers read production only after a code of 0.
 */
package com.dorlenia.suixinguang.dao;

import com.dorlenia.suixinguang.model.Image;
import com.dorlenia.suixinguang.model.Production;
import com.dorlenia.suixinguang.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OneProduction {
    /**
     * Null until the first successful getProduction, and replaced by each later success.
     */
    public Production production;
    public OneProduction(){

    }


    public void getProduction(int id, final FinishLoading fl){

        String url = "http://api.shopguide.example:8088/api/sxg/v1/items/products/" + id;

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
                    if (code == 0) {
                        JSONObject obj = jsonObject.getJSONObject("result");
                        int id = JsonUtil.getInt(obj, "id");
                        String category = JsonUtil.getString(obj, "category");
                        String name = JsonUtil.getString(obj, "name");
                        int store_id = JsonUtil.getInt(obj, "store_id");
                        String store_category = JsonUtil.getString(obj, "store_category");
                        // stock is read as a string, while price is read as an int.
                        String stock = JsonUtil.getString(obj, "stock");

                        int price = JsonUtil.getInt(obj, "price");
                        String intro = JsonUtil.getString(obj, "intro");
                        String tags = JsonUtil.getString(obj, "tags");

                        int like_count = JsonUtil.getInt(obj, "like_count");
                        // The Production constructor takes category before id, and like_count
                        // before price. Keep this order when adding fields.
                        production = new Production(category, id, name, store_id, store_category, stock, intro, tags, like_count, price);
                        JSONObject images = obj.getJSONObject("images");
                        int count = JsonUtil.getInt(images, "count");
                        JSONArray arr_images = images.getJSONArray("data");
                        // Iterates by the reported count. If the count exceeds the array, the call
                        // throws after production has been replaced, and the caller gets -1.
                        for (int j = 0; j < count; j++) {
                            JSONObject imageJson = arr_images.getJSONObject(j);
                            String path = JsonUtil.getString(imageJson, "path");
                            production.images.add(new Image(path, 0, null, null, 0, 0, false));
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
