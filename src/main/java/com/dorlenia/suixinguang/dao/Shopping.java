/*
 * Keeps a growing list of stores from the listing endpoint and supports both paging and reloading.
 * getShops uses the current list size as the offset for the next page and appends what arrives.
 * refreshShops asks from the first record and replaces the list when the reply comes in, and
 * initShops empties it. Both fetch methods send category, sort order and the coordinate as query
 * parameters, build each Shop with its images from the JSON, and report through fl.result with the
 * server code, -1 on a parse exception, or -2 when the request fails.
 */
package com.dorlenia.suixinguang.dao;

import com.dorlenia.suixinguang.model.Image;
import com.dorlenia.suixinguang.model.Shop;
import com.dorlenia.suixinguang.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping {
	/**
	 * Shared by all three methods; its size is the paging cursor for getShops, so anything that
	 * adds or removes entries shifts where the next page starts.
	 */
	public List<Shop> shops = new ArrayList<>();
	
	public void getShops(int size,String category,String sort_by,double coordinateX,double coordinateY,final FinishLoading fl){
		//不需要用户登录
		int from = shops.size()+1;
		// coordinateX and coordinateY are joined by a comma into one parameter, e.g.
		// coordinate=121.47,31.23.
		String url = "http://www.api-host.example:8088/api/sxg/v1/stores?from="+from+"&size="+size+"&category="+category+"&content=main&sort_by="+sort_by+"&coordinate="+coordinateX+","+coordinateY;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(1);
		client.get(url, new TextHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject obj = new JSONObject(responseString);
					int code = JsonUtil.getInt(obj, "code");
					String message = JsonUtil.getString(obj, "message");
					// On a nonzero code the list is left as it was, and only the code and message
					// are passed on.
					if (code==0) {
					   JSONObject result = obj.getJSONObject("result");
					   int count = JsonUtil.getInt(result, "count");
					   JSONArray data = result.getJSONArray("data");//JSONArray
					   for (int i = 0; i < count; i++) {
						JSONObject item = data.getJSONObject(i);
						int id = JsonUtil.getInt(item, "id");
						String name = JsonUtil.getString(item, "name");
						String sub_name = JsonUtil.getString(item, "sub_name");
						String country = JsonUtil.getString(item, "country");
						String city = JsonUtil.getString(item, "city");
						String district = JsonUtil.getString(item, "district");
						String address = JsonUtil.getString(item, "address");
						String tags = JsonUtil.getString(item, "tags");						
						String coordinate = JsonUtil.getString(item, "coordinate");
						double span_x = 0,span_y = 0;
						// An empty coordinate keeps 0,0; otherwise the part before the comma
						// becomes span_x and the part after it span_y.
						if (!coordinate.equals("")) {
							String[] str = coordinate.split(",");
							span_x = Double.valueOf(str[0]);
							span_y = Double.valueOf(str[1]); 
						}						
						int avg_price = JsonUtil.getInt(item, "avg_price");
						String s_service  = JsonUtil.getString(item, "special_service");
						// like_count is read as a string and converted with Integer.valueOf when
						// the Shop is built, so "15" becomes 15.
						String like_count = JsonUtil.getString(item, "like_count");
						Shop shop =  new Shop(id, name, sub_name, country, city, district, tags, span_x, span_y,
								avg_price, s_service, Integer.valueOf(like_count));
						JSONObject images = item.getJSONObject("images");
						int count_i = JsonUtil.getInt(images, "count");
						JSONArray shop_image = images.getJSONArray("data");
						// Loops to the images count given in the reply, indexing into that
						// object's data array.
						for (int j = 0; j < count_i; j++) {
							JSONObject image = shop_image.getJSONObject(j);
							String path = JsonUtil.getString(image, "path");
							int ID = JsonUtil.getInt(image, "id");
							String name_i = JsonUtil.getString(image, "name");
							String format = JsonUtil.getString(image, "format");
							int width = JsonUtil.getInt(image, "width");
							int height = JsonUtil.getInt(image, "height");
							boolean is_main = JsonUtil.getBoolean(image, "is_main");
							shop.images.add(new Image(path, ID, name_i, format, width, height, is_main));
						}										
				     	// A shop is added only after all its images are attached, so if parsing
				     	// throws partway through, that store is not added to the list.
				     	shops.add(shop);
				   }
				}	
					// Runs after the whole page is appended, so the caller's callback already sees
					// the new entries in shops.
					fl.result(code, message);
				} catch (JSONException e) {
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

	/**
	 * Sends the same request as getShops but always from the first record, and it replaces the
	 * list instead of extending it.
	 */
	public void refreshShops(int size,String category,String sort_by,double coordinateX,double coordinateY,final FinishLoading fl){
		//不需要用户登录
		int from = 1;
		String url = "http://www.api-host.example:8088/api/sxg/v1/stores?from="+from+"&size="+size+"&category="+category+"&content=main&sort_by="+sort_by+"&coordinate="+coordinateX+","+coordinateY;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(1);
		client.get(url, new TextHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The list is cleared only inside the success handler, so the old list stays in
				// place while the request is pending and after a failed request. A reply that then
				// fails to parse, or has a nonzero code, leaves the list empty.
				shops.clear();
				try {
					JSONObject obj = new JSONObject(responseString);
					int code = JsonUtil.getInt(obj, "code");
					String message = JsonUtil.getString(obj, "message");
					if (code==0) {
					   JSONObject result = obj.getJSONObject("result");
					   int count = JsonUtil.getInt(result, "count");
					   JSONArray data = result.getJSONArray("data");//JSONArray
					   for (int i = 0; i < count; i++) {
						JSONObject item = data.getJSONObject(i);
						int id = JsonUtil.getInt(item, "id");
						String name = JsonUtil.getString(item, "name");
						String sub_name = JsonUtil.getString(item, "sub_name");
						String country = JsonUtil.getString(item, "country");
						String city = JsonUtil.getString(item, "city");
						String district = JsonUtil.getString(item, "district");
						String address = JsonUtil.getString(item, "address");
						String tags = JsonUtil.getString(item, "tags");						
						String coordinate = JsonUtil.getString(item, "coordinate");
						double span_x = 0,span_y = 0;
						if (!coordinate.equals("")) {
							String[] str = coordinate.split(",");
							span_x = Double.valueOf(str[0]);
							span_y = Double.valueOf(str[1]); 
						}						
						int avg_price = JsonUtil.getInt(item, "avg_price");
						String s_service  = JsonUtil.getString(item, "special_service");
						String like_count = JsonUtil.getString(item, "like_count");
						Shop shop =  new Shop(id, name, sub_name, country, city, district, tags, span_x, span_y,
								avg_price, s_service, Integer.valueOf(like_count));
						JSONObject images = item.getJSONObject("images");
						int count_i = JsonUtil.getInt(images, "count");
						JSONArray shop_image = images.getJSONArray("data");
						for (int j = 0; j < count_i; j++) {
							JSONObject image = shop_image.getJSONObject(j);
							String path = JsonUtil.getString(image, "path");
							int ID = JsonUtil.getInt(image, "id");
							String name_i = JsonUtil.getString(image, "name");
							String format = JsonUtil.getString(image, "format");
							int width = JsonUtil.getInt(image, "width");
							int height = JsonUtil.getInt(image, "height");
							boolean is_main = JsonUtil.getBoolean(image, "is_main");
							shop.images.add(new Image(path, ID, name_i, format, width, height, is_main));
						}										
				     	shops.add(shop);
				   }
				}	
					fl.result(code, message);
				} catch (Exception  e) {
					fl.result(-1, e.getMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On failure shops is untouched, because the clear runs only on success.
				fl.result(-2, responseString);
			}
		});		
	}
	
	/**
	 * Emptying the list also resets the offset for the next getShops call to 1.
	 */
	public void initShops(){
		shops.clear();
	}

}
