/*
 * Sends a login request on a worker thread: the phone number and password from a RegisterItem are
 * posted as a UTF-8 form, and up to mRetryTimes attempts are made. Each attempt in getData builds
 * a fresh HTTP client and sets the User-Agent, PUSH and APP_TYPE headers. It parses the JSON reply
 * into a ResponseMsg, and on success it stores the returned token and member id in preferences.
 * requestComplate is called only for an attempt that ends with isError still false. Errors are
 * reported through requestFailure with a numeric code.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.item.RegisterItem;
import com.ww.riritao.item.TokenItem;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadLogin extends HttpRequestThreadBase{

	/**
	 * Replaced only when a JSON reply is parsed, so getData otherwise returns whatever an earlier
	 * attempt left here, or null.
	 */
	private ResponseMsg data;
	private RegisterItem item;
	
	public HttpRequestThreadLogin(Context _context, String _url,
			boolean showDialog) {
		super(_context, _url, showDialog);
	}
	
	/**
	 * Must be called before the thread runs. With a null item, getData throws inside its try block
	 * and the generic catch reports code 10.
	 */
	public void setRegisterItem(RegisterItem _item){
		item = _item;
	}
	
	@Override
	public void run() {
		super.run();
		
		// With mRetryTimes of 3, if the first attempt fails and the second succeeds, two requests
		// are sent and requestComplate runs once. A value of 0 or less sends nothing.
		for (int i = 0;i<mRetryTimes;i++) {
			
			ResponseMsg da = getData();
			
			if (!isError) {
				// 成功,通知UI
				requestComplate(da);
				break;
			}
		}
		
	}
	
	public ResponseMsg getData(){
		// Reset at the start of each attempt so that the check in run reflects only this attempt.
		isError = false;

		// After the first attempt this is always null, because the finally block discards the
		// client.
		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable r = null;
		try {

			HttpPost http = new HttpPost(mUrl);
			
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			sessionPair.add(new BasicNameValuePair("phone",item.getMobile()));
			sessionPair.add(new BasicNameValuePair("password",item.getPassword()));
			
			// The UnsupportedEncodingException this constructor can throw is an IOException, so it
			// would surface as code 2.
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, HTTP.UTF_8);
			http.setEntity(sessionIdEntity);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET+"");
			http.setHeader("PUSH",PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			
			HttpResponse http_response = mHttpClient.execute(http);
			
			

			// Any status other than 200, including other 2xx codes, skips parsing and reports code
			// 9.
			if (http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				// If still posted after 60 seconds, reports failure "12" and sends what = 12 to
				// the handler. It is removed when the attempt ends, in finally.
				r = new Runnable() {
					
					@Override
					public void run() {
						Message m = new Message();
						m.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure(m.what+"");
						handler.sendMessage(m);
					}
				};
				handler.postDelayed(r, PARSER_TIMEOUT);

				
				JSONObject josnData = getJson(http_response.getEntity());
				if (josnData != null) {
					data = new ResponseMsg();
					// Both keys are required; a missing or mistyped key throws JSONException,
					// which is reported as code 13.
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					if (josnData.getBoolean("success")) {
						
						// Both values are read before anything is saved, so a missing member_id
						// leaves the stored token untouched.
						TokenItem tokenItem = new TokenItem();
						tokenItem.setToken(josnData.getString("token"));
						tokenItem.setMember_id(josnData.getString("member_id"));
						
						PreferencesUtil.saveLoginToken(mContext, tokenItem.getToken());
						PreferencesUtil.saveLoginUser(mContext, tokenItem.getMember_id());
						
					}
				}
				
				// Set after any 200 reply, even when the JSON is null or success is false.
				isDownLoadFinish = true;
			}
			else {
				requestFailure("9");
			}
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();

			requestFailure("9");
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();

			requestFailure("3");
		}
		catch (IOException e) {
			e.printStackTrace();

			requestFailure("2");
		}catch (JSONException e) {
			e.printStackTrace();

			requestFailure("13"); //json 是请求不到的数据
		}
		catch (Exception e) {
			e.printStackTrace();

			requestFailure("10");
		}
		finally {
			// Cancels the pending timeout task whether parsing finished or threw, so it cannot
			// report a failure after the attempt has ended.
			handler.removeCallbacks(r);
			// The client is shut down and dropped on every attempt, so each retry opens new
			// connections.
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;
	}
}
