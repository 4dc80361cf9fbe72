/*
 * Loads up to 100 items of one store, ordered by like count descending, and appends them to the
 * public personAndProductions list. The fetch itself never clears the list, so callers empty it
 * with initProducting before reloading. fl.result then reports the server code, -1 for any
 * exception while parsing, or -2 for a failed request.
 */
package com.dorlenia.suixinguang.dao;

import com.dorlenia.suixinguang.model.PersonAndProduction;
import com.dorlenia.suixinguang.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Producting {
	public List<PersonAndProduction> personAndProductions = new ArrayList<>();
	/**
	 * Empties the list so the next getPersonAndProductions call starts fresh instead of adding the
	 * same items a second time.
	 */
	public void initProducting(){
		personAndProductions.clear();
	}
	
	public void getPersonAndProductions(final int storeID,final FinishLoading fl){
		// Only the first page is requested (from=1, size=100), so items beyond the hundredth are
		// not fetched.
		String url = "http://www.api-host.example:8088/api/sxg/v1/stores/"+storeID+"/items?from=1&size=100&sort_by=like_count&order=desc";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject obj = new JSONObject(responseString);
					int code = JsonUtil.getInt(obj, "code");
					String message = JsonUtil.getString(obj, "message");
					if(code==0)
					{
                        JSONObject result = obj.getJSONObject("result");
                        int count = JsonUtil.getInt(result, "count");
                        JSONArray data = result.getJSONArray("data");
                        // The count from the reply drives the loop, and each entry is appended in
                        // the server's order after anything already in the list.
                        for (int i = 0; i < count; i++) {
                        	JSONObject itemshop = data.getJSONObject(i);
                            int id = JsonUtil.getInt(itemshop, "id");
                            String name = JsonUtil.getString(itemshop, "name");
                            String category  = JsonUtil.getString(itemshop, "category");
                            boolean sk_rmd = JsonUtil.getBoolean(itemshop, "sk_rmd");
                            int like_count = JsonUtil.getInt(itemshop, "like_count");
                            int price = JsonUtil.getInt(itemshop, "price");
                            String image = JsonUtil.getString(itemshop, "image");
                            personAndProductions.add(new PersonAndProduction(id, name, category, sk_rmd, like_count, price, image));
                        }
					}
					fl.result(code, message);
				} catch (Exception e) {
					fl.result(-1, e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				fl.result(-2, responseString);
			}
		});
	}
}
