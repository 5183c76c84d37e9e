/*
 * Downloads a page of promotions with a POST, sending row and rowid as form fields and the token
 * as a header, and stores each promotion in the local database. Callers set row, rowId, token,
 * orderCount and clearDb before starting. run retries getData up to mRetryTimes times and passes
 * the first attempt without an error flag to requestComplate. After a 200 status, a delayed
 * timeout is posted on handler while the reply is parsed and saved; finally removes it and closes
 * the HTTP client.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.PromotionItem;
import com.ww.wwutils.PreferencesUtil;
import com.ww.wwutils.Utils;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadPromotionList extends HttpRequestThreadBase {

	private ResponseMsg data;
	
	private DBHelper mDb;
	
	// post参数
	private String row;
	private String rowId;
	private String token;
	/**
	 * Base passed to Utils.getListOrder together with each item's index to give its stored order;
	 * it stays 0 unless setOrderCount is called.
	 */
	private int orderCount = 0;
	/**
	 * Passed unchanged to insertPromotion as its second argument; false unless setClearDb sets it.
	 */
	private boolean clearDB;

	public HttpRequestThreadPromotionList(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		this.mDb = DBHelper.getInstance(mContext);
		mDb.initDBHelper(_context);
	}
	
	public void setRow(String _row){
        row = _row;
    }
	
	public void setRowId(String _rowId){
        rowId = _rowId;
    }
	
	public void setToken(String _token){
        token = _token;
    }
	
	public void setOrderCount(int _orderCount){
        orderCount = _orderCount;
    }

	public void setClearDb(boolean _clearDb){
        clearDB = _clearDb;
    }
	
	@Override
	public void run() {
		super.run();
		
		// Stops at the first attempt that leaves isError false; if there is none, requestComplate
		// is never reached.
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg da = getData();
        	if(!isError) {
        		requestComplate(da);
        		break;
        	}
		}
	}

	public ResponseMsg getData() {
		
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable r = null;
		try {

			HttpPost http = new HttpPost(mUrl);

			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			
			// 行数
			sessionPair.add(new BasicNameValuePair("row", row + ""));
			// Because of the + "" concatenation, a null row or rowId is sent as the text "null".
			sessionPair.add(new BasicNameValuePair("rowid", rowId + ""));
			
			// The token travels in a header, not in the form body.
			http.setHeader("token", token + "");
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair,"UTF-8");
			http.setEntity(sessionIdEntity);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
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
            	// Posted only after a 200 status, so it limits parsing and the DB write, not the
            	// network call.
            	handler.postDelayed(r, PARSER_TIMEOUT);

				JSONObject josnData = getJson(http_response.getEntity());

				System.out.println("json  " + josnData);
				
				if (josnData != null) {
					data = new ResponseMsg();
					// These reads throw JSONException when success or message is absent, which
					// ends the attempt with "13".
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					// 成功以后
					if (josnData.getBoolean("success")) {
						
						// 促销信息列表
						JSONArray promotionListJsonArr = josnData.getJSONArray("promotion_list");
						int promotionListJsonArrSize = promotionListJsonArr.length();
						ArrayList<PromotionItem> promotionList = new ArrayList<PromotionItem>();
						
						for(int i = 0; i < promotionListJsonArrSize; i++){
							JSONObject promotionListJson = promotionListJsonArr.getJSONObject(i);
							PromotionItem item = new PromotionItem();
							item.setId(promotionListJson.getString("id"));
							item.setTitle(promotionListJson.getString("title"));
							JSONObject iphoneJson = promotionListJson.getJSONObject("iphone");
							item.setPromotedImage(iphoneJson.getString("promoted_image"));
							item.setListImage(iphoneJson.getString("list_image"));
							item.setTopImage(iphoneJson.getString("top_image"));
							JSONObject periodJson = promotionListJson.getJSONObject("period");
							item.setPeriodStart(periodJson.getString("start"));
							item.setPeriodEnd(periodJson.getString("end"));
							item.setDescription(promotionListJson.getString("description"));
							item.setRowId(promotionListJson.getString("rowid"));
							// orderCount is the base for the page and i is the position within it;
							// Utils.getListOrder combines them.
							item.setOrderCount(Utils.getListOrder(orderCount, i));
							item.setIsTop("0");
							promotionList.add(item);
						}
						
						//促销保存到DB
						mDb.insertPromotion(promotionList, clearDB);
						
						//没有找到
						if(promotionList.size() == 0){
							// An empty promotion_list turns a success reply into result false, so
							// the caller can tell that nothing was found. isError is not set here,
							// so run still completes with this reply.
							data.setResult(false);
						}
					}
				}

				// Marks the download done for any 200 reply, including one with no JSON object.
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
			e.printStackTrace();
			requestFailure("13");
		} catch (Exception e) {
			e.printStackTrace();
			requestFailure("10");
		} finally {
			// r is null unless the timeout was posted; when it was, this cancels it if it is still
			// pending.
			handler.removeCallbacks(r);
			// Each attempt uses and closes its own client; the next getData call builds a new one.
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		// data keeps its earlier value when this attempt parsed no JSON object.
		return data;
	}

}
