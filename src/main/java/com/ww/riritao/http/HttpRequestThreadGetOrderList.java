/*
 * Downloads one page of orders by POSTing row, rowid and status with the session headers, and on
 * success stores the parsed orders through insertOrderListWithStatus. The setters fill the request
 * fields and the local-write options, so they belong before the thread starts. run calls getData
 * up to mRetryTimes times and hands the first attempt that leaves isError false to
 * requestComplate. Each attempt builds and shuts down its own HTTP client, and a delayed handler
 * task watches parsing and the database write.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.OrderItem;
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

public class HttpRequestThreadGetOrderList extends HttpRequestThreadBase{
	private ResponseMsg data;

	/**
	 * Empty defaults make unset filters go out as empty form values; an unset token is sent as the
	 * text null.
	 */
	private String row = "", rowId = "", status = "", token;
	/**
	 * Combined with each order's index within this page by Utils.getListOrder to set that order's
	 * listOrder.
	 */
	private int orderCount = 0;
	
	private DBHelper mDb = DBHelper.getInstance(mContext);

	/**
	 * Passed unchanged to insertOrderListWithStatus; false unless setIsDeleteDb is called.
	 */
	private boolean deleteDb;

	public HttpRequestThreadGetOrderList(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
	}
	
	public void run() {
		super.run();
		
		// Stops at the first attempt that ends with isError false; if none does, requestComplate
		// is never called here.
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg res = getData();

			if (!isError) {
				requestComplate(res);
				break;
			}
		}
	}
	
	/**
	 * @param isDeleteDb 是否刪除資料庫
	 */
	public void setIsDeleteDb(boolean isDeleteDb){
		this.deleteDb = isDeleteDb;
	}
	
	public void setOrderCount(int count){
		orderCount = count;
	}
	
	/**
	 * 最後一筆訂單id
	 * @param rowId
	 */
	public void setRowId(String rowId){
		this.rowId = rowId;
	}
	
	/**
	 * 筆數
	 * @param row
	 */
	public void setRow(String row){
		this.row = row;
	}
	
	/**
	 * 狀態
	 */
	public void setStatus(String status){
		this.status = status;
	}
	
	public void setToken(String token){
		this.token = token;
	}

	public ResponseMsg getData() {
		// Cleared per attempt so only failures reported during this attempt are seen by run.
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable timeoutTask = null;
		try {
			HttpPost http = new HttpPost(mUrl);

			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			sessionPair.add(new BasicNameValuePair("row", row + ""));
			sessionPair.add(new BasicNameValuePair("rowid", rowId + ""));
			sessionPair.add(new BasicNameValuePair("status", status + ""));
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, "UTF-8");
			http.setEntity(sessionIdEntity);
			
			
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
				
				// Armed only after a 200 reply, so it bounds body reading, parsing and the
				// database write but not execute.
				handler.postDelayed(timeoutTask, PARSER_TIMEOUT);
				
				JSONObject josnData = getJson(http_response.getEntity());
				
				if(josnData != null)
				{
					data = new ResponseMsg();
					// Filled before the orders are parsed, so a JSONException later still returns
					// data with the server's flag and message.
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					if(josnData.getBoolean("success"))
					{
						
						ArrayList<OrderItem> list = new ArrayList<OrderItem>();
						
						JSONArray orderListArr = josnData.getJSONArray("order_list");
						
						final int orderListArrSize = orderListArr.length();
						
						// Every order needs all listed keys plus a product_first object holding an
						// iphone object; one missing key throws JSONException, code 13, and the
						// whole page is dropped before anything is stored.
						for (int i = 0; i < orderListArrSize; i++){
							JSONObject orderListJson = orderListArr.getJSONObject(i);
							OrderItem item = new OrderItem();
							item.setId(orderListJson.getString("id"));
							item.setSerialNumber(orderListJson.getString("serial_number"));
							item.setPaymentPrice(orderListJson.getString("payment_price"));
							item.setDeliveryName(orderListJson.getString("delivery_name"));
							item.setDeliveryPhone(orderListJson.getString("delivery_phone"));
							item.setDeliveryAddress(orderListJson.getString("delivery_address"));
							item.setInvoiceTitleType(orderListJson.getString("invoice_title_type"));
							item.setInvoiceTitleContent(orderListJson.getString("invoice_title_content"));
							item.setInvoiceType(orderListJson.getString("invoice_type"));
							item.setInvoiceDeliveryName(orderListJson.getString("invoice_delivery_name"));
							item.setInvoiceDeliveryPhone(orderListJson.getString("invoice_delivery_phone"));
							item.setInvoiceDeliveryAddress(orderListJson.getString("invoice_delivery_address"));
							item.setCancelType(orderListJson.getString("cancel_type"));
							item.setRowId(orderListJson.getString("rowid"));
							item.setStatus(orderListJson.getString("status"));
							item.setDeliveryType(orderListJson.getString("delivery_type"));
							item.setOrderTotal(orderListJson.getString("order_total"));
							item.setProductCount(orderListJson.getString("product_count"));
							item.setPromotionPrice(orderListJson.getString("promotion_total"));
							item.setCreated(orderListJson.getString("created"));
							item.setSplitted(orderListJson.getString("splitted"));
							
							JSONObject productJson = orderListJson.getJSONObject("product_first");
							item.setProductId(productJson.getString("id"));
							item.setProductQuantity(productJson.getString("quantity"));
							item.setProductTitle(productJson.getString("title"));
							item.setProductPrice(productJson.getString("price"));
							item.setProductListPrice(productJson.getString("list_price"));
							item.setProductmemberPrice(productJson.getString("member_price"));
							item.setProductpromotionPrice(productJson.getString("promotion_price"));
							item.setProductCategory1(productJson.getString("category_1"));
							item.setProductCategory2(productJson.getString("category_2"));
							item.setProductPoint(productJson.getString("point"));
							item.setProductPromotionId(productJson.getString("promotion_id"));
							item.setListOrder(Utils.getListOrder(orderCount, i));
							
							JSONObject iphoneJson = productJson.getJSONObject("iphone");
							item.setProductListImg(iphoneJson.getString("list_img"));
							
							list.add(item);
						}
						
						// Runs once after the whole page has parsed, and still runs when
						// order_list is empty, receiving an empty list.
						mDb.insertOrderListWithStatus(list, deleteDb, status);
						// A successful reply with no orders is turned into a false result while
						// the server's message is kept.
						if(list.size() == 0)
							data.setResult(false);
					}
				}
				
				// Set for any 200 reply handled without exception, including success false or no
				// JSON.
				isDownLoadFinish = true;
			}else{
				requestFailure("9");
			}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			requestFailure("9");
		}catch (ClientProtocolException e1) {
			e1.printStackTrace();
			// ClientProtocolException extends IOException, so this catch must stay ahead of the
			// IOException one to keep code 3.
			requestFailure("3");
		}catch (IOException e2) {
			e2.printStackTrace();
			requestFailure("2");
		}catch (JSONException e3) {
			e3.printStackTrace();
			requestFailure("13");
		}catch (Exception e4) {
			e4.printStackTrace();
			requestFailure("10");
		}finally{
			// The next attempt needs mHttpClient null to build a fresh client; removing the
			// watchdog stops a late timeout report.
			handler.removeCallbacks(timeoutTask);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		
		return data;
	}

}
