/*
 * Saves a delivery address to the server by POSTing the fields of a DeliveryItem with the login
 * token in a header. When the reply includes the saved delivery, that record is written to the
 * local database. Callers call setToken and setPostDeliveryItem before starting. run retries
 * getData up to mRetryTimes times and passes the first attempt without an error flag to
 * requestComplate. A parse timeout is posted to handler after a 200 status and removed in finally,
 * which also closes the HTTP client so each attempt uses a new one.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.DeliveryItem;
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

public class HttpRequestThreadSaveDelivery extends HttpRequestThreadBase {
	
	private ResponseMsg data;	
	private DBHelper mDb;

	/**
	 * Sent as the token header; a null value goes out as "null".
	 */
	private String token;
	
	// post参数
	private DeliveryItem postItem;

	public HttpRequestThreadSaveDelivery(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		this.mDb = DBHelper.getInstance(mContext);
		mDb.initDBHelper(_context);
	}

	@Override
	public void run() {
		super.run();
		
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg da = getData();
        	if(!isError) {
        		requestComplate(da);
        		break;
        	}
		}
	}

	public void setToken(String _token){
        token = _token;
    }
	
	/**
	 * The item supplies every form field and, later, the member id for the cached row, so it must
	 * be set before the thread runs.
	 */
	public void setPostDeliveryItem(DeliveryItem item){
        postItem = item;
    }
	
	public ResponseMsg getData() {
		
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable r = null;
		try {

			HttpPost http = new HttpPost(mUrl);

			// A null postItem throws NullPointerException on the first getter below, which the
			// general catch reports as "10".
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			
			// 送货id
			sessionPair.add(new BasicNameValuePair("id", postItem.getId() + ""));
			// 收货人
			sessionPair.add(new BasicNameValuePair("name", postItem.getName() + ""));
			// 联系电话
			sessionPair.add(new BasicNameValuePair("phone", postItem.getPhone() + ""));
			// 省
			sessionPair.add(new BasicNameValuePair("province", postItem.getProvince() + ""));
			// 市
			sessionPair.add(new BasicNameValuePair("city", postItem.getCity() + ""));
			// 区
			sessionPair.add(new BasicNameValuePair("district", postItem.getDistrict() + ""));
			// 详细地址
			sessionPair.add(new BasicNameValuePair("address", postItem.getAddress() + ""));
			// 默认送货地址
			sessionPair.add(new BasicNameValuePair("default", postItem.getIsDefault() + ""));
			
			// The form is encoded as UTF-8, so address text outside ASCII is sent in that
			// encoding.
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair,"UTF-8");
			http.setEntity(sessionIdEntity);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
			http.setHeader("token", token + "");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));//手机识别号
			http.setHeader("APP_TYPE", "android");

			HttpResponse http_response = mHttpClient.execute(http);

			// 返回状态码
			if (http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 超时处理
				r=new Runnable(){
                    @Override
                    public void run(){
                        Message m= new Message();
                        m.what = EXCEPTION_PARSER_TIMEOUT;
                        requestFailure("12");
                        handler.sendMessage(m); 
                    }
                };
            	// Covers only parsing and the DB insert; the network call above runs outside it.
            	handler.postDelayed(r, PARSER_TIMEOUT);

				JSONObject josnData = getJson(http_response.getEntity());

				if (josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					// 成功以后
					if (josnData.getBoolean("success")) {
						// 保存返回的送货地址
						if(josnData.has("delivery")){ 
							// The delivery object is optional. Without it, a success reply is
							// returned with no deliveryId and nothing is cached.
							DeliveryItem saveItem = new DeliveryItem();
							
							JSONObject jb = josnData.getJSONObject("delivery");
							saveItem.setId(jb.getString("id"));
							// The server's id goes both into the cached row and onto the reply, so
							// the caller learns the id of the saved address.
							data.setDeliveryId(jb.getString("id"));
							
							saveItem.setName(jb.getString("name"));
							saveItem.setPhone(jb.getString("phone"));
							
							// No area code is read from the reply, so the cached row gets "0".
							saveItem.setArea_code("0");
							
							saveItem.setProvince(jb.getString("province"));
							saveItem.setCity(jb.getString("city"));
							saveItem.setDistrict(jb.getString("district"));
							saveItem.setAddress(jb.getString("address"));
							saveItem.setIsDefault(jb.getString("default"));
							
							// The member id comes from the posted item, since none is read from
							// the reply.
							saveItem.setMemberId(postItem.getMemberId());
							
							ArrayList<DeliveryItem> list = new ArrayList<DeliveryItem>();
							list.add(saveItem);
							// Written as a one-element list, with false as the second argument.
							mDb.insertDelivery(list, false);
							
						}
					}
				}

				// Set for every 200 reply, whether or not a delivery was cached.
				isDownLoadFinish = true;
			} else {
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
			// JSON errors, including a missing field inside delivery, end the attempt before the
			// DB write, with code "13".
			e.printStackTrace();
			requestFailure("13");
		} catch (Exception e) {
			e.printStackTrace();
			requestFailure("10");
		} finally {
			// Removes the pending timeout if one was posted.
			handler.removeCallbacks(r);
			// The client is shut down and dropped so the next retry starts with a new one from
			// getHttpClient.
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;
	}

}
