/*
 * Sends a profile edit, the name and birthday, as a form POST and, when the reply says success,
 * writes the returned profile into the local database. run calls getData up to mRetryTimes times
 * and passes the first result that leaves isError false to requestComplate. The setters must be
 * called before the thread starts, because getData reads the fields directly.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.ProfileItem;
import com.ww.wwutils.PreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadSaveProfile extends HttpRequestThreadBase{

	
	private String token;
	private ResponseMsg data;
	private String id;
	/**
	 * Instance field initializers run after the superclass constructor returns, so this sees the
	 * mContext that constructor set; the constructor body then calls initDBHelper with the passed
	 * context.
	 */
	private DBHelper mDb = DBHelper.getInstance(mContext);
	private String birthday;
	private String name;
	
	public HttpRequestThreadSaveProfile(Context _context, String _url,
			boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
	}

	public void setToken(String str){
		token=str;
	}
	
	public void setId(String str){
		id=str;
	}
	public void setBirthday(String str){
		birthday=str;
	}
	public void setPName(String str){
		name=str;
	}
	
	@Override
	public void run() {
		super.run();
		for (int i = 0; i < mRetryTimes; i++){
			ResponseMsg da = getData();
			if (!isError){
				requestComplate(da);
				break;
			}
		}
	}

	public ResponseMsg getData() {
		// Cleared at the start of every attempt, so run judges each attempt only by what happens
		// during it.
		isError = false;
		
		if (mHttpClient == null) {
			// The finally block shuts the client down and nulls it, so every attempt builds a
			// fresh client here.
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try{
			HttpPost http = new HttpPost(mUrl);
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET+"");
			// String concatenation turns an unset token into the text "null" rather than dropping
			// the header; name and birthday below behave the same way.
			http.setHeader("token", token+"");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			List<NameValuePair> sessionPair= new ArrayList<NameValuePair>();
			
			sessionPair.add(new BasicNameValuePair("name", name+""));
			sessionPair.add(new BasicNameValuePair("birthday", birthday+""));
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, "UTF-8");			
			http.setEntity(sessionIdEntity);
			HttpResponse http_response = mHttpClient.execute(http);
			if(http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				
				// report a timeout if handling the response takes longer than a minute
				r = new Runnable(){
					@Override
					public void run() {
						Message m = new Message();
						m.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure("12");
						handler.sendMessage(m);
					}
				};
				handler.postDelayed(r, PARSER_TIMEOUT);
				JSONObject josnData=getJson(http_response.getEntity());
				if(josnData != null){
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
							
					if(josnData.getBoolean("success")){	
						
						ProfileItem item = new ProfileItem();
						JSONObject profileJson = josnData.getJSONObject("profile");
						// The id comes from setId, not from the response. The other fields are
						// read from the "profile" object, and a missing key throws JSONException,
						// which gives failure code 13 before the database is touched.
						item.setId(id);
						item.setName(profileJson.getString("name"));
						item.setGender(profileJson.getString("gender"));
						item.setBirthday(profileJson.getString("birthday"));
						item.setMobile(profileJson.getString("mobile"));
						item.setAvatar(profileJson.getString("avatar"));
						mDb.updateProfile(item);
					}
				}
				// Set for any 200 reply, even when the body did not parse to JSON; in that case
				// data keeps what an earlier attempt stored, or null.
				isDownLoadFinish = true;
			}else{
				requestFailure("9");
			}
		} catch (IllegalArgumentException e){
			e.printStackTrace();
			requestFailure("9");
		}catch (ClientProtocolException e2){
			e2.printStackTrace();
			requestFailure("3");
		}catch(IOException e1){
			e1.printStackTrace();
			requestFailure("2");
		}catch(JSONException e){
			e.printStackTrace();
			requestFailure("13");
		}catch(Exception e){
			e.printStackTrace();
			requestFailure("10");
		}finally{
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	return data;
	}

}
