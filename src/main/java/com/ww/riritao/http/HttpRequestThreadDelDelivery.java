/*
 * Deletes a delivery address on the server by POSTing its id with the token header. If the server
 * reports success, it then removes the same id from the local DBHelper store. run() retries
 * getData() up to mRetryTimes times and forwards the first attempt that leaves isError false to
 * requestComplate. setToken and setDeliveryId feed the header and the form field. Each attempt
 * opens and shuts down its own HTTP client.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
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
 * 删除收货地址
 */
public class HttpRequestThreadDelDelivery extends HttpRequestThreadBase {
	private DBHelper mDb = DBHelper.getInstance(mContext);
	/**
	 * 当前返回的数据
	 */
	private ResponseMsg data;
	private String token;
	private String id;
	
	/**
	 * The context is passed to the shared DBHelper before any request runs, because a successful
	 * reply writes to it.
	 */
	public HttpRequestThreadDelDelivery(Context _context,String _url,boolean showDialog) {
		super(_context,_url,showDialog);
		mDb.initDBHelper(_context);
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
	
	public void setToken(String str) {
		this.token = str;
	}
	
	public void setDeliveryId(String str) {
		this.id = str;
	}
	
	public ResponseMsg getData() {
		isError = false;
		if(mHttpClient == null) {
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try {
			HttpPost http = new HttpPost(mUrl);
			
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			// The +"" sends a null id as the text null instead of failing.
			sessionPair.add(new BasicNameValuePair("id",id+""));

			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, HTTP.UTF_8);
			http.setEntity(sessionIdEntity);//添加参数
			
			http.setHeader("User-Agent",HttpRequestConfig.USERAGNET+"");//添加请求表头
			http.setHeader("token", token+"");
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
				
				// The timeout covers only parsing the body; finally removes it once the attempt
				// ends.
				handler.postDelayed(r, PARSER_TIMEOUT);
				JSONObject josnData = getJson(http_response.getEntity());
				System.out.println("del :"+mUrl+"   "+josnData);
				if (josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					// optString gives an empty string when "message" is absent, so a reply without
					// it still yields a ResponseMsg; "success" must be present or JSONException
					// reports code 13.
					data.setMessage(josnData.optString("message"));
					// The local row is removed only after the server confirms success, so a failed
					// or unparsed reply leaves the local copy in place.
					if(josnData.getBoolean("success")){
						mDb.delDeliveryById(id);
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
			// Runs on every exit, so the pending timeout cannot fire after this attempt and the
			// next attempt creates a fresh client.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;
	}
}
