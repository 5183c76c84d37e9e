/*
 * Sends a password change for the account to mUrl as a UTF-8 form POST, built from the SafeItem's
 * old password, new password, type and phone, and turns the JSON reply into a ResponseMsg. The
 * request also carries the token and push-token headers. run() calls getData() up to mRetryTimes
 * times and hands the first result whose attempt leaves isError false to requestComplate. setToken
 * and setSafeItem are meant to run before the thread starts, since getData reads both fields
 * directly. Each attempt creates its own HTTP client and shuts it down in finally, so attempts
 * share no connection.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.SafeItem;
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
 * 修改密码
 */
public class HttpRequestThreadChangePassWord extends HttpRequestThreadBase {
	private DBHelper mDb = DBHelper.getInstance(mContext);
	/**
	 * 当前返回的数据
	 */
	private ResponseMsg data;
	private String token;
	private SafeItem itemData;
	
	public HttpRequestThreadChangePassWord(Context _context,String _url,boolean showDialog) {
		super(_context,_url,showDialog);
		mDb.initDBHelper(_context);
	}
	
	public void setToken(String str){
		this.token = str;
	}
	
	public void setSafeItem(SafeItem _item) {
		itemData = _item;
	}
	
	public void run(){
		super.run();
		// The loop stops at the first attempt that ends with isError false; each failing path in
		// getData has already reported its code through requestFailure.
		for(int i = 0; i < mRetryTimes; i++){
			ResponseMsg da = getData();
			if(!isError){
				//请求结束
				requestComplate(da);
				break;
			}
		}
	}
	
	public ResponseMsg getData() {
		// Reset at the start of each attempt so run() only sees what this attempt sets.
		isError = false;
		// finally nulls the client, so in practice every attempt builds a fresh one here.
		if(mHttpClient == null) {//初始化httpclient
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try {
			HttpPost http = new HttpPost(mUrl);
			
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			// The +"" turns each value into a string, so a null getter result is sent as the text
			// null; a null itemData throws here and ends in the catch-all with code 10.
			sessionPair.add(new BasicNameValuePair("old_password",itemData.getOldPassword()+""));
			sessionPair.add(new BasicNameValuePair("new_password",itemData.getNewPassword()+""));
			sessionPair.add(new BasicNameValuePair("type",itemData.getType()+""));
			sessionPair.add(new BasicNameValuePair("phone",itemData.getPhone()+""));

			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, HTTP.UTF_8);
			http.setEntity(sessionIdEntity);//添加参数
			http.setHeader("token",token+"");
			http.setHeader("User-Agent",HttpRequestConfig.USERAGNET+"");//添加请求表头
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE","android");
			HttpResponse http_response = mHttpClient.execute(http);// 发送POST请求，同时得到请求的返回结果
			//请求接口 http_response.getStatusLine().getStatusCode()可以得到返回的状态码。200为正确。
			if(http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				//启动消息定时。如果在设定的时间内都没有返回的数据，则调用超时的回调接口
				r = new Runnable() {
					@Override
					public void run() {
						Message m = new Message();
						m.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure("12");//该错误码为结果超时错误码
						handler.sendMessage(m);
					}
				};
				// PARSER_TIMEOUT is 60000 ms, so the timeout fires 60 s after the status is read unless
				// it is removed below.
				handler.postDelayed(r, PARSER_TIMEOUT);
				//获取请求返回的json数据 通过getJson获得json数据
				JSONObject josnData = getJson(http_response.getEntity());
				System.out.println("data "+josnData);
				// When getJson returns null, data is not replaced, so the method returns the value
				// stored by an earlier attempt, or null on the first one.
				if (josnData != null) {
					data = new ResponseMsg();
					// getBoolean and getString throw JSONException when the key is missing, which
					// is reported as code 13.
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
				}
				isDownLoadFinish = true;//请求结束
			}else {
				requestFailure("9");//requestFailure 导致请求失败方法 后面参数为错误码。可以根据错误码提示错误原因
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
		}catch (Exception e) {//捕获其他错误。以防异常
			e.printStackTrace();
			requestFailure("10");
		}finally{
			// finally runs on every path: it cancels the pending timeout and closes the client, so
			// a slow parse can no longer report code 12 after the attempt ends.
			handler.removeCallbacks(r);//消除定时
			mHttpClient.getConnectionManager().shutdown();//关闭连接
			mHttpClient = null;
		}
		return data;
	}
}
