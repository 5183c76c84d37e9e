/*
 * Fetches the member's default delivery address with a body-less POST that carries only the token
 * and push-token headers. The JSON reply becomes a ResponseMsg, and on success the "delivery"
 * object is copied into a DeliveryItem and saved through DBHelper. run() calls getData() up to
 * mRetryTimes times and hands the first attempt that leaves isError false to requestComplate.
 * setToken and setMemberId must be called first, since their values go into the header and onto
 * the stored item.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.DeliveryItem;
import com.ww.wwutils.PreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取默认收货地址
 */
public class HttpRequestThreadGetDefaultDelivery extends HttpRequestThreadBase {
	private DBHelper mDb = DBHelper.getInstance(mContext);
	/**
	 * 当前返回的数据
	 */
	private ResponseMsg data;
	private String token;
	private String memberId;
	public HttpRequestThreadGetDefaultDelivery(Context _context,String _url,boolean showDialog) {
		super(_context,_url,showDialog);
		// The shared DBHelper is initialised here because a successful reply inserts into it from
		// the request thread.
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
	
	public void setMemberId(String str) {
		this.memberId = str;
	}
	
	public ResponseMsg getData() {
		isError = false;
		if(mHttpClient == null) {
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try {
			// No form entity is attached; the server identifies the member from the token header
			// alone.
			HttpPost http = new HttpPost(mUrl);
			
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
				
				// The timer is 60000 ms (60 s) and is cancelled when the attempt ends, in finally.
				handler.postDelayed(r, PARSER_TIMEOUT);
				JSONObject josnData = getJson(http_response.getEntity());
				if (josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					// getString throws when "message" is missing, so unlike optString such a reply
					// is reported as code 13.
					data.setMessage(josnData.getString("message"));
					if(josnData.getBoolean("success")){
						// Every field below is read with getString, so any missing key aborts
						// before the insert, and nothing is written locally.
						JSONObject deliveryJson = josnData.getJSONObject("delivery");
						DeliveryItem saveItem = new DeliveryItem();
						saveItem.setId(deliveryJson.getString("id"));
						saveItem.setName(deliveryJson.getString("name"));
						saveItem.setPhone(deliveryJson.getString("phone"));
						// The area code is not taken from the reply; it is always stored as "0".
						saveItem.setArea_code("0");
						saveItem.setProvince(deliveryJson.getString("province"));
						saveItem.setCity(deliveryJson.getString("city"));
						saveItem.setDistrict(deliveryJson.getString("district"));
						saveItem.setAddress(deliveryJson.getString("address"));
						saveItem.setIsDefault(deliveryJson.getString("default"));
						// The member id comes from setMemberId, not from the reply, which ties the
						// saved row to the caller's member.
						saveItem.setMemberId(memberId);
						ArrayList<DeliveryItem> list = new ArrayList<DeliveryItem>();
						list.add(saveItem);
						// The single item is wrapped in a list to match insertDelivery's
						// signature, with false as its flag.
						mDb.insertDelivery(list, false);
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
			// Cancels the timer and closes the client whatever happened, and nulls the client so
			// the next retry builds a new one.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;
	}
}
