/*
 * Fetches a profile with a POST that carries only the session headers, and on success stores one
 * ProfileItem built from the profile, order-count, supplier and agent parts of the reply through
 * insertProfile. run calls getData up to mRetryTimes times and hands the first attempt that leaves
 * isError false to requestComplate. setToken belongs before the thread starts, since getData reads
 * token when building the headers.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.ProfileItem;
import com.ww.wwutils.PreferencesUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadGetProfile extends HttpRequestThreadBase{
	private ResponseMsg data;

	private DBHelper mDb = DBHelper.getInstance(mContext);
	
	/**
	 * Without setToken the header is sent as the text null, because getData concatenates it with
	 * an empty string.
	 */
	private String token;

	public HttpRequestThreadGetProfile(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
	}
	
	public void setToken(String token){
		this.token = token;
	}
	
	public void run() {
		super.run();
		
		// If every attempt leaves isError set, requestComplate is never called from here.
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg res = getData();

			if (!isError) {
				requestComplate(res);
				break;
			}
		}
	}

	public ResponseMsg getData() {
		isError = false;
		
		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable timeoutTask = null;
		try {
			// No form entity is attached; only the headers below are sent.
			HttpPost http = new HttpPost(mUrl);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
			http.setHeader("token", token + "");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			
			HttpResponse http_response = mHttpClient.execute(http);
			
			if (http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				timeoutTask = new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure("12");
						
						handler.sendMessage(msg);
					}
				};
				
				// Bounds reading and parsing the body and insertProfile, not the network call.
				handler.postDelayed(timeoutTask, PARSER_TIMEOUT);
				
				JSONObject josnData = getJson(http_response.getEntity());
				
				if(josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					if(josnData.getBoolean("success")) {
						ProfileItem item = new ProfileItem();
						
						// profile, supplier and agent must all be JSON objects with every listed
						// key; any absence throws JSONException, code 13, before insertProfile
						// runs, so no partial profile is stored.
						JSONObject profileJson = josnData.getJSONObject("profile");
						
						item.setId(profileJson.getString("id"));
						item.setName(profileJson.getString("name"));
						item.setGender(profileJson.getString("gender"));
						item.setBirthday(profileJson.getString("birthday"));
						item.setMobile(profileJson.getString("mobile"));
						item.setAvatar(profileJson.getString("avatar"));
						
						// These counts come from the top level of the reply, not from the profile
						// object.
						item.setUnpaidOrder(josnData.getString("unpaid_order"));			//未付款
						item.setUnshippedOrder(josnData.getString("unshipped_order"));		//未發貨
						item.setPaid_order(josnData.getString("paid_order"));
						item.setShippedOrder(josnData.getString("shipped_order"));			//已发货
						item.setFinished_order(josnData.getString("finished_order"));		//完成訂單
						
						JSONObject supplierJson = josnData.getJSONObject("supplier");
						
						item.setSupplierId(supplierJson.getString("id"));
						item.setSupplierName(supplierJson.getString("name"));
						item.setSupplierMobile(supplierJson.getString("mobile"));
						item.setSupplierAddress(supplierJson.getString("address"));
						
						JSONObject agentJson = josnData.getJSONObject("agent");
						
						item.setAgentId(agentJson.getString("id"));
						item.setAgentName(agentJson.getString("name"));
						item.setAgentMobile(agentJson.getString("mobile"));
						item.setAgentAddress(agentJson.getString("address"));

						// Runs only when success is true; a false reply still returns data with
						// the server's message.
						mDb.insertProfile(item);
					}
				}
				
				isDownLoadFinish = true;
			} else {
				requestFailure("9");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			requestFailure("9");
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			requestFailure("3");
		} catch (IOException e2) {
			e2.printStackTrace();
			requestFailure("2");
		} catch (JSONException e3) {
			e3.printStackTrace();
			requestFailure("13");
		} catch (Exception e4) {
			e4.printStackTrace();
			requestFailure("10");
		} finally {
			// Nulling the client makes the next retry create a fresh one through getHttpClient.
			handler.removeCallbacks(timeoutTask);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		
		return data;
	}

}
