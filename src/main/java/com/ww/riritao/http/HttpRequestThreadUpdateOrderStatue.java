/*
 * Asks the server to change an order's status with a form POST of the order id and the new status.
 * When the reply carries success true, it applies the same id and status to the local database
 * through updateOrderStatus. run calls getData up to mRetryTimes times and passes the first result
 * that leaves isError false to requestComplate.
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
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadUpdateOrderStatue extends HttpRequestThreadBase{
	/**
	 * Initialized after the superclass constructor, so it sees the mContext set there; the
	 * constructor then runs initDBHelper with the passed context.
	 */
	private DBHelper mDb = DBHelper.getInstance(mContext);
	private String token;
	/**
	 * Both default to empty strings, so an unset id or status is posted as "" and, on success,
	 * written locally as "".
	 */
	private String id = "";
	private String status = "";
	private ResponseMsg data;
	public HttpRequestThreadUpdateOrderStatue(Context _context, String _url,
			boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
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
	public void setOrderId(String str){
		id=str;
	}
	
	public void setToken(String str){
		token=str;
	}
	public void setStatus(String str){
		status=str;
	}
	
	
	
	public ResponseMsg getData() {
		isError = false;
		
		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try{
			HttpPost http = new HttpPost(mUrl);
			List<NameValuePair> sessionPair= new ArrayList<NameValuePair>();
			
			sessionPair.add(new BasicNameValuePair("id", id+""));
			sessionPair.add(new BasicNameValuePair("status", status + ""));
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, "UTF-8");	
			http.setEntity(sessionIdEntity);
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET+"");
			http.setHeader("token", token+"");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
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
							// The local row changes only after the server confirms, so a failed or
							// unparsable reply leaves the stored status untouched.
							mDb.updateOrderStatus(id, status);
					
						}
					}
				// Reached for any 200 reply, even one whose body did not parse; in that case data
				// holds an earlier attempt's value or null.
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
			// Runs on every path: it cancels the pending timeout, if any, and the next two lines
			// discard the client so each attempt starts with a new one.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	return data;
	}

}
