/*
 * Fetches the details of one store by id over HTTP and turns the JSON reply into a Shop with its
 * images. getOneShop builds the request URL, adding the current user's token when one is set, and
 * sends it asynchronously. The handler assigns the public shop field before calling fl.result, so
 * callers should read shop only inside that callback and only after a code of 0. The code passed
 * on is the server's own code for a parsed reply, -1 when the JSON can't be read, or -2 when the
 * request itself fails.
 */
package com.dorlenia.suixinguang.dao;

import com.dorlenia.suixinguang.model.Image;
import com.dorlenia.suixinguang.model.Shop;
import com.dorlenia.suixinguang.model.User;
import com.dorlenia.suixinguang.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneShop {
	private List<User> friends;
	public Shop shop;
	/**
	 * Returns at once, since the request runs asynchronously; shopid is appended as a path
	 * segment, so 12 requests .../stores/12.
	 */
	public void getOneShop(int shopid,final FinishLoading fl){
		String url = "http://www.api-host.example:8088/api/sxg/v1/stores/"+shopid;
		// The token goes in as a query parameter only when it is non-null, so a logged-out user
		// still gets the store; with token abc the URL ends in /stores/12?user_token=abc.
		if (UserSomething.user.getToken()!=null) {
			url += "?"+"user_token="+UserSomething.user.getToken();
		}
		//不需要用户登录
		AsyncHttpClient client = new AsyncHttpClient();
		// Connect timeout in milliseconds: after five seconds without a connection, onFailure is
		// reported.
		client.setConnectTimeout(5000);
		client.get(url, new TextHttpResponseHandler() {	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
			    JSONObject result;
				try {
					JSONObject obj = new JSONObject(responseString);
					int code = JsonUtil.getInt(obj, "code");
					String message = JsonUtil.getString(obj, "message");
					// Any nonzero server code skips parsing, and shop keeps whatever value it had
					// before; the code and message still reach the caller below.
					if (code==0) {
						 result = obj.getJSONObject("result");					    
						 int shopID = JsonUtil.getInt(result, "id");
						 String shopName = JsonUtil.getString(result, "name");
						 String shopSubName = JsonUtil.getString(result, "sub_name");
						 String shopOpenTime = JsonUtil.getString(result, "open_time");
						 String  shopTelephone = JsonUtil.getString(result, "telephone");
						 String shopBrand = JsonUtil.getString(result, "brand");
						 String shopCategory = JsonUtil.getString(result, "category");
						 String shopCountry = JsonUtil.getString(result, "country");
						 String shopCity = JsonUtil.getString(result, "city");
						 String shopDistrict = JsonUtil.getString(result, "district");
						 String shopArea = JsonUtil.getString(result, "area");
						 String shopAddress = JsonUtil.getString(result, "address");
						 String shopTags = JsonUtil.getString(result, "tags");
						 String shopIntro = JsonUtil.getString(result, "intro");
						 String shopActivities = JsonUtil.getString(result, "activities");
						 Boolean shopActive = JsonUtil.getBoolean(result, "active");
						 String shopCreated_at = JsonUtil.getString(result, "created_at");
						 String shopUpdated_at = JsonUtil.getString(result, "updated_at");						 
						 String shopCoordinate = JsonUtil.getString(result, "coordinate");
						 int shopLikeCount = JsonUtil.getInt(result, "like_count");
						 String shopS1_Category = JsonUtil.getString(result, "s1_category");
						 String shopS2_Category = JsonUtil.getString(result, "s2_category");
						 int shopAvgPrice = JsonUtil.getInt(result, "avg_price");
						 String shopSpecialService = JsonUtil.getString(result, "special_service");
						 String shopPrivilege = JsonUtil.getString(result, "privilege");
						 String shopVideo_link = JsonUtil.getString(result, "video_link");
						 Boolean shopIsLike = JsonUtil.getBoolean(result, "like_flag");
						 Boolean shopIsFavor = JsonUtil.getBoolean(result, "favor_flag");
						 // coordinate is given as "x,y"
						 double span_x=0,span_y=0;
						 // An empty coordinate leaves both values at 0; "121.47,31.23" splits into
						 // span_x 121.47 and span_y 31.23.
						 if (!shopCoordinate.equals("")) {
							 String[] str = shopCoordinate.split(",");
							 span_x = Double.valueOf(str[0]);
							 span_y = Double.valueOf(str[1]); 
						}								 
						shop = new Shop(shopID, shopName, shopSubName, shopOpenTime, shopTelephone, shopBrand, shopArea, shopAddress, shopIntro, 
								shopActivities, shopActive, shopCountry, shopCity, shopDistrict, shopTags, span_x, span_y, shopAvgPrice, shopSpecialService, 
								shopLikeCount, shopCategory, shopIsFavor, shopIsLike);
						// The loop runs up to the reply's own count and indexes into data, so a
						// count larger than the array makes getJSONObject throw, and the caller
						// gets -1.
						JSONObject images =result.getJSONObject("images");
						int imageCount = JsonUtil.getInt(images, "count");
						JSONArray shopImages = images.getJSONArray("data");
						for (int j = 0; j < imageCount; j++) {
							JSONObject image = shopImages.getJSONObject(j);
							String path = JsonUtil.getString(image, "path");
							int ID = JsonUtil.getInt(image, "id");
							String name = JsonUtil.getString(image, "name");
							String format = JsonUtil.getString(image, "format");
							int width = JsonUtil.getInt(image, "width");
							int height = JsonUtil.getInt(image, "height");
							boolean isMain = JsonUtil.getBoolean(image, "is_main");
							shop.images.add(new Image(path, ID, name, format,width, height, isMain));
						}
					}
					// Reached for both a built shop and a nonzero server code, always after any
					// parsing has finished.
					fl.result(code, message);
				} catch (JSONException e) {
					// A JSON structure error, such as a missing result or images object, is
					// reported as -1 with the exception text as the message.
					fl.result(-1, e.getMessage());
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A network or HTTP error passes the response body through as the message, with
				// code -2.
				fl.result(-2, responseString);
			}
		});
	}

}
