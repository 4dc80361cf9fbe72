/*
 * Wraps the app's user-related HTTP API and the app-wide state those calls fill. Every network
 * method builds its URL or form parameters, sends them with a fresh AsyncHttpClient and parses the
 * JSON reply of code, message and optional result. Any payload goes into the static fields, and
 * then the method reports through fl.result(code, message). Besides the server's own codes there
 * are three local ones: -2 for a transport failure, -1 when the body cannot be parsed, and -3 when
 * no id or token is held. initUser must run before any method that reads user, because user stays
 * null until then; saveUser persists what logon or registration left in it. List fetches come in
 * pairs: a refresh clears its list and asks for the first ten entries, and a get-more appends the
 * next ten, starting after the entries already held.
 */
package com.dorlenia.suixinguang.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorlenia.suixinguang.model.Choiceness;
import com.dorlenia.suixinguang.model.PersonAndProduction;
import com.dorlenia.suixinguang.model.Shop;
import com.dorlenia.suixinguang.model.User;
import com.dorlenia.suixinguang.model.UserInfo;
import com.dorlenia.suixinguang.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

//所有用户相关信息相关API
public class UserSomething{
    /**
     * Current session. It is null until initUser replaces it with an empty User. After that,
     * sendSMS sets its SMS token, userRegister and userLogon set its id, userLogon sets its token,
     * and getUserInfo and setUserInfo set its name.
     */
    public static User user;
    /**
     * Profile from the last successful getUserInfo. It stays null until that call succeeds, and
     * setUserInfo does not update it.
     */
    public static UserInfo userInfo;
    /**
     * Favorite stores in the order the server returned them. refreshUserLikeStores clears this
     * list and both store fetches append to it, so its size decides where the next page starts.
     */
    public static List<Shop> shops;
    /**
     * Favorite picks, managed like shops: the refresh clears the list, both calls append, and the
     * size sets the next page start.
     */
    public static List<Choiceness> choicenesses;
    /**
     * Favorite items, each paired with its store. It is paged the same way as shops, through its
     * own refresh and get-more calls.
     */
    public static List<PersonAndProduction>personAndProductions;
    /**
     * Recommendations from guessMyLike, rebuilt from an empty list on each call and never paged.
     */
    public static List<PersonAndProduction> personAndProductionsGuessMyLike;

    public static boolean  isNewVersionExist;
    /**
     * Release number and download address from the last getServerVersion that returned code 0.
     * Both stay null until then.
     */
    public static String version;
    public static String  versionUrl;


    /**
     * Runs once when the class loads. The lists are therefore never null, and callers can clear,
     * read or append to them before any fetch has run.
     */
    static
    {
        choicenesses = new ArrayList<>();
        shops = new ArrayList<>();
        personAndProductions = new ArrayList<>();
        personAndProductionsGuessMyLike = new ArrayList<>();
        isNewVersionExist = false;
    }
    /**获取当前应用版本名称*/
    public static String getAppVersionName( Context context) {
        // Default return value when the lookup fails. getPackageInfo throws if the package is not
        // found, the catch only logs, and this empty string is returned.
        String versionName = "";
        try {
            //---get the package info---
            PackageManager pm = context.getPackageManager();
            // Flags value 0 asks for the basic package record, which is enough to read
            // versionName.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

            // versionName is null when the manifest declares none. Both null and empty map to "",
            // so callers never receive null from this method.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**获取版本升级信息*/
    public static void  getServerVersion( final FinishLoading fl)
    {
        // The device_type query selects the Android release record. On success, its result object
        // holds the version and url fields read below.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/application/versions/edge?device_type=android";
        AsyncHttpClient client = new AsyncHttpClient();
        // setTimeout applies 5000 ms (5 s) to both connecting and waiting for the response.
        // Several methods below use setConnectTimeout instead, which limits only the connection
        // phase.
        client.setTimeout(5000);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // -2 marks a transport failure or non-success HTTP status. The message is whatever
                // body arrived, which can be null when nothing was received.
                fl.result(-2,responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    int code         = JsonUtil.getInt(obj,"code");
                    String message   =  JsonUtil.getString(obj,"message");
                    // Only code 0 carries a result object. Other codes still reach the callback
                    // with the server's message, and version and versionUrl keep their earlier
                    // values.
                    if(code == 0)
                    {
                        JSONObject result = obj.getJSONObject("result");
                        version = JsonUtil.getString(result,"version");
                        versionUrl = JsonUtil.getString(result,"url");
                    }
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    // -1 covers a body that is not JSON, or a code-0 reply without a result
                    // object. The exception text becomes the message.
                    fl.result(-1, ex.getMessage());

                }
            }
        });
    }


    /**初始化用户登录信息*/
    public static boolean  initUser(Context context)
    {
        // Login is inferred only from a stored ID. The token is not required and not checked
        // against the server.
        boolean isLogin = false;
        // Replaces any previous session object. A second call therefore discards in-memory values
        // that are never persisted, such as the name and the SMS token.
        user = new User(null,null,null);
        // The preference file name and the ID and TOKEN keys must match saveUser exactly, because
        // this method reads what that one writes.
        SharedPreferences prefs = context.getSharedPreferences("USER",android.content.Context.MODE_PRIVATE);
        String userID         = prefs.getString("ID",null);
        if(userID != null)
        {
            // The token can be null even with an ID present. Registration sets an id but no token,
            // and putString with null removes the key, so saving right after registration stores
            // only the ID. getUserInfo and the favorite calls then report -3.
            String token    = prefs.getString("TOKEN",null);
            user.setToken(token);
            user.setId(userID);
            isLogin = true;
        }
        return isLogin;
    }

    /**保存用户登录信息*/
    public static boolean  saveUser(Context context)
    {

        // Persists the in-memory session, so user must already exist through initUser. Logon alone
        // changes only memory; the id and token survive a restart only after this call.
        SharedPreferences prefs = context.getSharedPreferences("USER",android.content.Context.MODE_PRIVATE);
        SharedPreferences .Editor editor = prefs.edit();
        editor.putString("ID",user.getId());
        editor.putString("TOKEN",user.getToken());
        // commit writes synchronously, so the values are on storage when it returns. The method
        // returns true whatever commit itself reports.
        editor.commit();
        return  true;

    }


    /**发送短信验证码*/
    public static void  sendSMS(String phoneNumber,int smsType,final FinishLoading fl)
    {
        // The phone number and SMS type go into the query string exactly as passed.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/validation/sms?" + "mobile=" + phoneNumber +"&type=" + smsType;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(1);
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject ob = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(ob,"code");
                    String message = JsonUtil.getString(ob,"message");
                    // On success the server's sms_token is kept on user. userRegister and
                    // userResetPassword both take an SMS token parameter alongside the code the
                    // user receives.
                    if(code == 0)
                    {
                        JSONObject result = ob.getJSONObject("result");
                        user.setSmsToken(JsonUtil.getString(result,"sms_token"));
                    }
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());
                }



            }
        });
    }

    /**用户注册*/
    public static void  userRegister(String gender,String name,String phoneNumber, String password,  String sms_code, String sms_token,final FinishLoading fl)
    {
        // Registration posts to the users collection as a form body. The server answers with the
        // new account's id.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("gender",gender);
        params.put("name",name);
        params.put("mobile",phoneNumber);
        params.put("password",password);
        params.put("sms_code",sms_code);
        params.put("sms_token",sms_token);
        client.post(url,params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject ob = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(ob,"code");
                    String message = JsonUtil.getString(ob,"message");
                    // Only the id is stored here, and the token keeps its previous value. After a
                    // fresh initUser the token is null, so token-guarded calls report -3 until
                    // userLogon succeeds.
                    if(code == 0)
                    {
                        JSONObject result = ob.getJSONObject("result");
                        user.setId(JsonUtil.getString(result,"id"));
                    }
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());
                }



            }
        });
    }

    /**用户登录*/
    public static void  userLogon(String mobile, String password, final FinishLoading fl)
    {
        // Logon posts mobile and password as form fields. The result carries the id and the
        // user_token that the guarded calls need.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/logon";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("mobile",mobile);
        params.add("password",password);
        client.post(url,params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    // Id and token are set together, and only on code 0. They live only in memory
                    // until saveUser is called.
                    if(code == 0)
                    {
                        JSONObject result = obj.getJSONObject("result");
                        user.setId(JsonUtil.getString(result,"id"));
                        user.setToken(JsonUtil.getString(result,"user_token"));
                    }
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());
                }


            }
        });
    }

    /**用户注销*/
    public static void userDelete(String mobile , final FinishLoading fl)
    {
        // Same path as registration, sent as DELETE with the mobile number as its parameter.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("mobile",mobile);
        client.delete(url, params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject ob = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(ob,"code");
                    String message = JsonUtil.getString(ob,"message");
                    // This reply has no result. The code alone tells the caller whether deletion
                    // happened, and the local user and saved preferences are left untouched.
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());

                }


            }
        });
    }
    /**用户登出*/
    public static void userLogout( final FinishLoading fl)
    {
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/logout";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Identifies the session by id only, with no token, so initUser must have created user
        // before this call.
        params.add("id",user.getId());
        client.post(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    // The session is not cleared here. The in-memory user and the saved
                    // preferences keep their id and token whatever the server answers.
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());

                }


            }
        });
    }

    /**重置用户密码*/
    public static void  userResetPassword(String mobile, String newPassword, String smsCode, String smsToken, final FinishLoading fl)
    {
        // Password reset is a PUT of form fields. It is authorised by the SMS code and SMS token
        // from an earlier sendSMS, not by the login token.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/password";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("mobile",mobile);
        params.add("new_password",newPassword);
        params.add("sms_code",smsCode);
        params.add("sms_token",smsToken);
        client.put(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    // No result is read. Code 0 alone tells the caller the new password was
                    // accepted.
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());


                }
            }
        });
    }

    //获取用户的个人信息
    public static void getUserInfo( final FinishLoading fl)
    {
        // Guard before building the URL, since string concatenation would otherwise insert the
        // text null for a missing field. The callback runs before this method returns, while the
        // network results below arrive later.
        if(user.getId() == null || user.getToken() == null)
        {
            fl.result(-3,"用户没有登录");
            return;
        }
        // The id goes in the path and the token in the query string, because this GET has no body.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/profile?user_token="+user.getToken();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);

        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    if(code == 0)
                    {
                        // A new UserInfo replaces the previous one only on success. After an error
                        // code or a parse failure the old profile remains.
                        JSONObject result =obj.getJSONObject("result");
                        userInfo = new UserInfo(JsonUtil.getString(result,"name"),
                                JsonUtil.getString(result,"gender"),
                                JsonUtil.getString(result,"birthday"),
                                JsonUtil.getString(result,"email"),
                                JsonUtil.getString(result,"mobile"),
                                JsonUtil.getString(result,"district"),
                                JsonUtil.getString(result,"city"));
                        // Copies the fetched name onto the session, so code that holds only user
                        // sees the latest name.
                        user.setName(userInfo.getName());
                    }
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());

                }


            }
        });
    }

    //用户收藏店铺或新鲜事、商品
    public static void setFavor(String action
            ,int type,String store_id,String itemCategory,String itemId,String pickId,final FinishLoading fl)
    {
        // Same -3 guard as getUserInfo, applied before any parameters are built.
        if(user.getId() == null || user.getToken() == null)
        {
            fl.result(-3,"用户没有登录");
            return;
        }

        // Favorites are posted to the user's likes collection. deleteFavor sends a DELETE to the
        // same path to remove them.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/" + user.getId() + "/likes";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        RequestParams params = new RequestParams();
        // The token travels as a form field here, whereas the GET and DELETE calls carry it in the
        // query string.
        params.add("user_token",user.getToken());
        params.add("action",action);
        // type is an int here but a String in querylike; both are sent as the same decimal text.
        params.add("type",String.valueOf(type));
        // Each optional target is sent only when it is non-null, so callers pass just the ids that
        // fit type. For example, a store favorite passes store_id and nulls for the other three,
        // and only store_id is added.
        if(store_id != null)
            params.add("store_id",store_id);
        if(itemCategory!= null)
            params.add("item_category",itemCategory);
        if(itemId != null)
            params.add("item_id",itemId);
        if(pickId != null)
            params.add("pick_id",pickId);

        client.post(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    // This reply has no result payload, so code 0 is the only sign the favorite
                    // was recorded.
                    fl.result(code,message);


                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }

            }
        });
    }

    //用户删除我收藏的店铺、新鲜事或商品
    public static void  deleteFavor(String action,int type,String store_id,
                                    String item_category,String item_id,String pick_id,final FinishLoading fl)
    {
        // Same -3 guard as setFavor, so both calls fail the same way without a session.
        if(user.getId() == null || user.getToken() == null)
        {
            fl.result(-3,"用户没有登录");
            return;
        }

        StringBuilder urlBuilder = new StringBuilder();
        // DELETE here takes its arguments in the URL, and each value is appended as given. action
        // and type are always appended, and a null action becomes the text null.
        urlBuilder.append("http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/likes?user_token="+user.getToken()+"&action="
                +action+"&type="+type);
        // Optional ids follow setFavor's omit-when-null rule, so the same arguments that created a
        // favorite can remove it.
        if(store_id != null)
            urlBuilder.append("&store_id="+store_id);
        if(item_category!= null)
            urlBuilder.append("&item_category="+item_category);
        if(item_id != null)
            urlBuilder.append("&item_id="+item_id);
        if(pick_id != null)
            urlBuilder.append("&pick_id="+pick_id);


        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        // This delete call takes no RequestParams, so everything the server needs is in the URL
        // built above.
        client.delete(urlBuilder.toString(),new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");

                    fl.result(code,message);

                }catch(Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }


            }
        });
    }

    //获取用户收藏的店铺信息
    public static void refreshUserLikeStores(String action,final FinishLoading fl)
    {
        // The list is cleared before the request goes out. It is empty while the request is in
        // flight, and it stays empty if the request fails.
        shops.clear();
        // from=1 with size=10 covers the first ten entries. getMoreUserLikeStores continues from
        // shops.size()+1.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/like_stores?user_token="
                +user.getToken()+"&action="+action+"&from=1&size=10";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");

                    if(code  == 0)
                    {
                        JSONObject result   = obj.getJSONObject("result");
                        // The loop runs to the server's count, not data.length(). If count exceeds
                        // the array, getJSONObject throws, the catch reports -1, and the shops
                        // already added stay in the list.
                        int cnt             = JsonUtil.getInt(result,"count");
                        JSONArray data         = result.getJSONArray("data");

                        for( int j = 0 ; j < cnt ; j++ )
                        {
                            JSONObject item = data.getJSONObject(j);
                            int id   = JsonUtil.getInt(item,"id");
                            String name = JsonUtil.getString(item,"name");
                            String category = JsonUtil.getString(item,"category");
                            String imagePath = JsonUtil.getString(item,"image");
                            // Shop takes the image path before the category, the reverse of the
                            // order the fields are read above.
                            shops.add( new Shop(id,name,imagePath,category));
                        }
                    }
                    // The callback fires after the list has been filled, so the listener can read
                    // shops directly.
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());

                }


            }
        });
    }

    /**
     * Fetches the next page of favorite stores and appends it without clearing. shops must already
     * hold the earlier pages, normally from refreshUserLikeStores, so that its size gives the
     * right start.
     */
    public static void getMoreUserLikeStores(String action,final  FinishLoading fl)
    {
        // Example: with 10 shops loaded, from becomes 11 and asks for entries 11 to 20. Once that
        // page arrives, 20 shops give from=21.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/like_stores?user_token="
                +user.getToken()+"&action="+action+"&from="+(shops.size()+1)+"&size=10";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");

                    if(code  == 0)
                    {
                        JSONObject result   = obj.getJSONObject("result");
                        int cnt             = JsonUtil.getInt(result,"count");
                        JSONArray data = result.getJSONArray("data");

                        // Same parse as the refresh. A page with count 0 adds nothing and still
                        // reports code 0, which leaves shops.size(), and so the next from,
                        // unchanged.
                        for( int j = 0 ; j < cnt ; j++ )
                        {
                            JSONObject item = data.getJSONObject(j);
                            int id   = JsonUtil.getInt(item,"id");
                            String name = JsonUtil.getString(item,"name");
                            String category = JsonUtil.getString(item,"category");
                            String imagePath = JsonUtil.getString(item,"image");
                            shops.add( new Shop(id,name,imagePath,category));
                        }
                    }
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());

                }

            }
        });
    }

    //获取用户收藏的新鲜事
    public static void refreshUserLikeChoiness(String action,final FinishLoading fl)
    {
        // Cleared before sending, as in the store refresh. A failed request leaves the list empty.
        choicenesses.clear();
        // Same window as the store refresh, first ten entries, but on the picks collection.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/like_picks?user_token="
                +user.getToken()+"&action="+action+"&from=1&size=10";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    if(code == 0 )
                    {
                        JSONObject result = obj.getJSONObject("result");
                        int cnt         = JsonUtil.getInt(result,"count");
                        JSONArray data     = result.getJSONArray("data");
                        for( int j = 0  ; j < cnt ; j++)
                        {
                            JSONObject item  = data.getJSONObject(j);
                            // pick_id becomes the Choiceness id. The constructor takes the image
                            // first, then the id, title and serial.
                            int id = JsonUtil.getInt(item,"pick_id");
                            String pick_title = JsonUtil.getString(item,"pick_title");
                            int pick_serial = JsonUtil.getInt(item,"pick_serial");
                            String image = JsonUtil.getString(item,"image");
                            choicenesses.add(new Choiceness(image,id,pick_title,pick_serial));
                        }
                    }
                    // Reached on both success and error codes. On an error code the list stays
                    // empty from the clear above.
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }

            }
        });
    }

    /**
     * Appends the next page of favorite picks, starting after the entries already in choicenesses.
     */
    public static void getMoreUserLikeChoiness(String action,final  FinishLoading fl)
    {
        // Example: with 15 picks loaded, from becomes 16 and asks for entries 16 to 25.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/like_picks?user_token="
                +user.getToken()+"&action="+action+"&from="+(choicenesses.size()+1)+"&size=10";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");


                    if(code  == 0)
                    {
                        JSONObject result   = obj.getJSONObject("result");
                        int cnt             = JsonUtil.getInt(result,"count");
                        JSONArray data = result.getJSONArray("data");

                        // Bounded by count rather than the array length. If the array is shorter,
                        // the call ends as -1 with only part of the page appended.
                        for( int j = 0 ; j < cnt ; j++ )
                        {
                            JSONObject item  = data.getJSONObject(j);
                            int id = JsonUtil.getInt(item,"pick_id");
                            String pick_title = JsonUtil.getString(item,"pick_title");
                            int pick_serial = JsonUtil.getInt(item,"pick_serial");
                            String image = JsonUtil.getString(item,"image");
                            choicenesses.add(new Choiceness(image,id,pick_title,pick_serial));
                        }
                    }
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1, ex.getMessage());
                }

            }
        });
    }

    //获取用户收藏的商品信息
    public static void refreshUserLikeProduction(String action,final FinishLoading fl)
    {
        // Cleared before the request, so the list is empty while the request is in flight and
        // after a failure.
        personAndProductions.clear();
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/like_items?user_token="
                +user.getToken()+"&action="+action+"&from=1&size=10";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code =  JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    if(code == 0)
                    {
                        JSONObject result = obj.getJSONObject("result");
                        int cnt         =  JsonUtil.getInt(result,"count");
                        JSONArray data     =  result.getJSONArray("data");
                        for(int j = 0 ; j < cnt ; j++ )
                        {
                            JSONObject item         = data.getJSONObject(j);
                            // Each entry pairs an item with the store that sells it. The picture
                            // comes from item_image, not from an image field.
                            int item_id             = JsonUtil.getInt(item,"item_id");
                            String item_name        = JsonUtil.getString(item,"item_name");
                            String item_category    = JsonUtil.getString(item,"item_category");
                            int store_id            = JsonUtil.getInt(item,"store_id");
                            String store_name       = JsonUtil.getString(item,"store_name");
                            String image            = JsonUtil.getString(item,"item_image");
                            // Arguments go item id and name, then store id and name, then category
                            // and image, which is a different order from the reads above.
                            personAndProductions.add(
                                    new PersonAndProduction(item_id,item_name,store_id,store_name,item_category,image));
                        }
                    }
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }

            }
        });
    }

    //获取更多用户喜爱的商品信息
    public static void getMoreUserLikeProduction(String  action, final FinishLoading fl)
    {
        // from continues after the items already held. For example, 10 loaded items give from=11,
        // and 20 give from=21.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/like_items?user_token="
                +user.getToken()+"&action="+action+"&from="+(personAndProductions.size()+1)+"&size=10";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj      = new JSONObject(responseString);
                    int code            = JsonUtil.getInt(obj,"code");
                    String message      = JsonUtil.getString(obj,"message");
                    if(code ==  0)
                    {
                        JSONObject result       = obj.getJSONObject("result");
                        int cnt                 = JsonUtil.getInt(result,"count");
                        JSONArray data          = result.getJSONArray("data");
                        // Same field reads as the refresh, so entries from every page have the
                        // same shape.
                        for(int j = 0 ; j < cnt ; j++ )
                        {
                            JSONObject item         = data.getJSONObject(j);
                            int item_id             = JsonUtil.getInt(item,"item_id");
                            String item_name        = JsonUtil.getString(item,"item_name");
                            String item_category    = JsonUtil.getString(item,"item_category");
                            int store_id            = JsonUtil.getInt(item,"store_id");
                            String store_name       = JsonUtil.getString(item,"store_name");
                            String image            = JsonUtil.getString(item,"item_image");
                            personAndProductions.add(
                                    new PersonAndProduction(item_id,item_name,store_id,store_name,item_category,image));
                        }
                    }
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }

            }
        });
    }

    //猜你喜欢
    public static void guessMyLike(final FinishLoading fl)
    {
        // Cleared before sending, so a failed request leaves no recommendations. There is no
        // paging, and the server decides how many entries come back.
        personAndProductionsGuessMyLike.clear();
        // Only the token is sent, with no user id. With a null token the query carries the text
        // null.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/recommendations/guesses?user_token="+user.getToken();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj      = new JSONObject(responseString);
                    int code            = JsonUtil.getInt(obj,"code");
                    String message      = JsonUtil.getString(obj,"message");
                    if(code == 0 )
                    {
                        JSONObject result   = obj.getJSONObject("result");
                        int cnt             = JsonUtil.getInt(result,"count");
                        JSONArray data      = result.getJSONArray("data");
                        for(int j = 0 ; j < cnt ;j++)
                        {
                            JSONObject item     = data.getJSONObject(j);
                            String category     = JsonUtil.getString(item,"category");
                            int id              = JsonUtil.getInt(item,"id");
                            String name         = JsonUtil.getString(item,"name");
                            // price is read as a double and truncated by the int cast below. For
                            // example, 19.9 becomes 19, and -2.5 becomes -2.
                            double price        = JsonUtil.getDouble(item,"price");
                            // image is a nested object whose path field holds the picture. If the
                            // object is missing, getJSONObject throws and the whole call reports
                            // -1.
                            JSONObject image    = item.getJSONObject("image");
                            String imgPath      = JsonUtil.getString(image,"path");
                            // Uses a different PersonAndProduction constructor from the favorites,
                            // passing the constants false and 0 for values this response does not
                            // supply.
                            personAndProductionsGuessMyLike.add(new PersonAndProduction(id,name,category,false,0,(int)price,imgPath));
                        }
                    }
                    // Reached after the list is filled, or left empty on an error code.
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }
            }
        });
    }

    //判断用户有没有收藏某商品或者新鲜事
    public static void querylike(String action,String type,String store_id,String item_category,String item_id,String pick_id,
                                 final FinishLoading fl)
    {
        // Asks whether one target is already a favorite. The optional ids are chosen the same way
        // as in setFavor and are appended verbatim to the query.
        StringBuilder urlBuilder = new StringBuilder("http://api.shopguide.example:8088/api/sxg/v1/users/query_likes?action="+action+"&type="
                +type+"&user_token="+user.getToken());
        if(store_id != null)
        {
            urlBuilder.append("&store_id="+store_id);
        }
        if(item_category != null)
        {
            urlBuilder.append("&item_category="+item_category);
        }
        if(item_id != null)
        {
            urlBuilder.append("&item_id="+item_id);
        }
        if(pick_id != null)
        {
            urlBuilder.append("&pick_id="+pick_id);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        client.get(urlBuilder.toString(),new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code = JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");

                    if(code == 0  )
                    {
                        // The answer sits directly in result, not in a nested object. It is handed
                        // back through message as the text true or false, so a caller reads
                        // message only when code is 0.
                        Boolean result = JsonUtil.getBoolean(obj,"result");
                        if(result)
                        {
                            message = "true";
                        }else {
                            message = "false";
                        }
                    }
                    // For codes other than 0 the server's message is passed through unchanged.
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());
                }


            }
        });
    }

    /**我要求纠错*/
    public static void woyaojiucuo(String  type, String store_id,String item_category,String item_id,final  FinishLoading fl)
    {
        // Correction reports post a type and the user id, adding store and item fields only when
        // they are non-null.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/feedbacks/corrections";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        params.add("type",type);
        // The reporter is identified by id only, and no token is sent.
        params.add("user_id",user.getId());
        if(store_id != null)
            params.add("store_id",store_id);
        if(item_category != null)
            params.add("item_category",item_category);
        if(item_id != null)
            params.add("item_id",item_id);

        client.post(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code = JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    // No result is read, so code 0 alone tells the caller the report was accepted.
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }


            }
        });
    }

    public static void  getAbout(final FinishLoading fl)
    {
        // Needs no session, so it can run before initUser or login.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/application/about";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code = JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");

                    if(code == 0)
                    {
                        JSONObject result = obj.getJSONObject("result");
                        String link = JsonUtil.getString(result,"link");
                        // On success the link replaces the server message. message therefore
                        // carries the link for code 0 and the error text otherwise.
                        message = link;
                    }
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());
                }


            }
        });
    }
    /**
     * Posts free-text feedback tagged with the current user id. Like the correction report, it
     * sends no token.
     */
    public static void sendYijianfankui(String content  ,final FinishLoading fl)
    {
        String url = "http://api.shopguide.example:8088/api/sxg/v1/feedbacks/advices";
        AsyncHttpClient  client = new AsyncHttpClient();
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        params.add("content",content);
        params.add("user_id",user.getId());

        // Form POST, with no result read from the reply.
        client.post(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    int code = JsonUtil.getInt(obj,"code");
                    String message = JsonUtil.getString(obj,"message");
                    fl.result(code,message);

                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }

            }
        });
    }

    //修改用户基本信息
    public static void  setUserInfo(String name ,String gender,String birthday,String district ,final FinishLoading fl)
    {
        // Profile update is a PUT to the profile path that getUserInfo reads, with the token sent
        // in the form body.
        String url = "http://api.shopguide.example:8088/api/sxg/v1/users/"+user.getId()+"/profile";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        params.add("user_token",user.getToken());
        // All four fields are added on every call, without the null checks that setFavor applies.
        params.add("name",name);
        params.add("gender",gender);
        params.add("birthday",birthday);
        params.add("district",district);

        client.put(url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fl.result(-2,responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try
                {
                    JSONObject obj = new JSONObject(responseString);
                    int code = JsonUtil.getInt(obj,"code");
                    String message  =  JsonUtil.getString(obj,"message");
                    if(code == 0)
                    {
                        // Only the session name is refreshed here. userInfo keeps the old profile
                        // until getUserInfo runs again.
                        user.setName(name);
                    }
                    fl.result(code,message);
                }catch (Exception ex)
                {
                    fl.result(-1,ex.getMessage());

                }


            }
        });
    }
}
