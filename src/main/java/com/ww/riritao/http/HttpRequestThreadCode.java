/*
 * Asks the server for a verification code by POSTing the RegisterItem's mobile number and a type
 * value as a UTF-8 form to mUrl. The JSON reply becomes a ResponseMsg. On success its message
 * holds the captcha; otherwise it holds the server's error text for the mobile field. run()
 * retries getData() up to mRetryTimes times and passes the first attempt that leaves isError false
 * to requestComplate. Every attempt builds and then shuts down its own HTTP client.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.item.RegisterItem;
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

/**
 * 获取验证码
 */
public class HttpRequestThreadCode extends HttpRequestThreadBase {
	
	/**
	 * 当前返回的数据
	 */
	private ResponseMsg data;
	
	/**
	 * 注册信息（含手机号）
	 */
	private RegisterItem item;
	/**
	 * Sent as the "type" form field; it stays 1 unless setType is called before the thread runs.
	 */
	private int type = 1;
	public HttpRequestThreadCode(Context _context,String _url,boolean showDialog) {
		super(_context,_url,showDialog);
	}
	
	public void setRegisterItem(RegisterItem _item) {
		this.item = _item;
	}
	
	public void setType(int t) {
		this.type = t;
	}
	
	public void run(){
		super.run();
		for(int i = 0; i < mRetryTimes; i++){
			ResponseMsg da = getData();
			if(!isError){
				requestComplate(da);
				break;
			}
		}
	}
	
	/**
	 * Same attempt shape as the other request threads: reset isError, post, arm the parse timeout
	 * on 200, parse, then clean up in finally.
	 */
	private ResponseMsg getData() {
		isError = false;
		if(mHttpClient == null) {
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try {
			HttpPost http = new HttpPost(mUrl);
			
			// setHeader replaces a header of the same name, so the second User-Agent call below
			// leaves one User-Agent on the request.
			http.setHeader("User-Agent",HttpRequestConfig.USERAGNET+"");//添加请求表头
			
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			// item must be set through setRegisterItem first; a null item throws here and is
			// reported as code 10.
			sessionPair.add(new BasicNameValuePair("mobile",item.getMobile()));
			sessionPair.add(new BasicNameValuePair("type",type+""));

			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, HTTP.UTF_8);
			http.setEntity(sessionIdEntity);//添加参数
			http.setHeader("User-Agent",HttpRequestConfig.USERAGNET+"");//添加请求表头
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE","android");
			HttpResponse http_response = mHttpClient.execute(http);// 发送POST请求，同时得到请求的返回结果
			
			if(http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				r = new Runnable() {
					@Override
					public void run() {
						Message m = new Message();
						m.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure("12");
						handler.sendMessage(m);
					}
				};
				
				handler.postDelayed(r, PARSER_TIMEOUT);
				JSONObject josnData = getJson(http_response.getEntity());
				if (josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					// On success the captcha string is stored as the message. On failure the text
					// comes from the nested object message.mobile; a failure reply without that
					// shape raises JSONException and reports code 13.
					if(data.getResult()){
						data.setMessage(josnData.getString("captcha"));
					}else {
						data.setMessage(josnData.getJSONObject("message").getString("mobile"));
					}
					
				}
				isDownLoadFinish = true;
			}else {
				requestFailure("9");
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			requestFailure("9");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			requestFailure("3");
		} catch (IOException e) {
			e.printStackTrace();
			requestFailure("2");
		} catch (JSONException e) {
			e.printStackTrace();
			requestFailure("13");
		}catch (Exception e) {
			e.printStackTrace();
			requestFailure("10");
		}finally{
			// Cancels the timeout and closes the client on every exit, so the next attempt starts
			// from a null client.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;
	}
	
}
