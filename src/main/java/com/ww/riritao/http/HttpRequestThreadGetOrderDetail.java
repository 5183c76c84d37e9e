/*
 * Fetches one order's detail by POSTing its id with the session headers, and on a successful reply
 * stores the order and its products in the local database through DBHelper. run calls getData up
 * to mRetryTimes times and hands the first attempt that leaves isError false to requestComplate.
 * getData reads id and token when it builds the request, so setOrderId and setToken belong before
 * the thread starts. Each attempt creates its own HTTP client and shuts it down in finally, and a
 * delayed handler task watches parsing and the database writes.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.OrderItem;
import com.ww.riritao.item.ProductItem;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadGetOrderDetail extends HttpRequestThreadBase{
	/**
	 * Holds the last parsed reply and is not reset per attempt, so an attempt whose body yields no
	 * JSON returns the previous attempt's value, or null on the first.
	 */
	private ResponseMsg data;

	/**
	 * An unset id is posted as an empty value; token has no default, so string concatenation in
	 * getData sends an unset token as the text null.
	 */
	private String id = "", token;
	
	/**
	 * Field initializers run after the superclass constructor returns, so this uses whatever
	 * mContext that constructor left; the constructor body then binds the helper to the passed
	 * context.
	 */
	private DBHelper mDb = DBHelper.getInstance(mContext);

	public HttpRequestThreadGetOrderDetail(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
	}
	
	public void run() {
		super.run();
		
		// If every attempt leaves isError set, requestComplate is never called from this loop.
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg res = getData();

			if (!isError) {
				requestComplate(res);
				break;
			}
		}
	}
	
	/**
	 * 訂單id
	 * @param orderId
	 */
	public void setOrderId(String orderId){
		id = orderId;
	}
	
	public void setToken(String token){
		this.token = token;
	}

	public ResponseMsg getData() {
		isError = false;
		
		// The previous attempt nulls mHttpClient in finally, so each retry gets a fresh client
		// from getHttpClient.
		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable timeoutTask = null;
		try {
			HttpPost http = new HttpPost(mUrl);

			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			sessionPair.add(new BasicNameValuePair("id", id + ""));
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, "UTF-8");
			http.setEntity(sessionIdEntity);
			
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
			http.setHeader("token", token + "");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			
			HttpResponse http_response = mHttpClient.execute(http);
			
			// Only a 200 status is parsed; any other status reports code 9 and leaves data
			// untouched.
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
				
				// Armed only after the response arrives, so it bounds getJson, parsing and both
				// database writes, not the network call itself.
				handler.postDelayed(timeoutTask, PARSER_TIMEOUT);
				
				JSONObject josnData = getJson(http_response.getEntity());
				
				if(josnData != null)
				{
					data = new ResponseMsg();
					// result and message are filled before the order fields, so if a later key is
					// missing the returned data still carries the server's success flag and
					// message.
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					if(josnData.getBoolean("success"))
					{
						ArrayList<OrderItem> list = new ArrayList<OrderItem>();
						OrderItem item = new OrderItem();
						// getString throws JSONException on a missing key, ending the attempt with
						// code 13; only voted, express_company, waybill_number and supplier_info
						// with its two fields may be absent.
						item.setId(josnData.getString("id"));
						item.setSerialNumber(josnData.getString("serial_number"));
						item.setDeliveryName(josnData.getString("delivery_name"));
						item.setDeliveryPhone(josnData.getString("delivery_phone"));
						item.setDeliveryAddress(josnData.getString("delivery_address"));
						item.setVote(josnData.optString("voted"));
						item.setInvoiceTitleType(josnData.getString("invoice_title_type"));
						item.setInvoiceTitleContent(josnData.getString("invoice_title_content"));
						item.setInvoiceType(josnData.getString("invoice_type"));
						item.setInvoiceDeliveryName(josnData.getString("invoice_delivery_name"));
						item.setInvoiceDeliveryPhone(josnData.getString("invoice_delivery_phone"));
						item.setInvoiceDeliveryAddress(josnData.getString("invoice_delivery_address"));
						item.setCancelType(josnData.getString("cancel_type"));
						item.setStatus(josnData.getString("status"));
						item.setDeliveryType(josnData.getString("delivery_type"));
						item.setOrderTotal(josnData.getString("order_total"));
						item.setProductCount(josnData.getString("product_count"));
						item.setPromotionPrice(josnData.getString("promotion_total"));
						item.setCreated(josnData.getString("created"));
						item.setNotifyUrl(josnData.getString("notify_url"));
						item.setSplitted(josnData.getString("splitted"));
						if(josnData.has("express_company"))
							item.setPostName(josnData.getString("express_company"));
						if(josnData.has("waybill_number"))
							item.setPostNo(josnData.getString("waybill_number"));
						if(josnData.has("supplier_info"))
						{
							JSONObject supp = josnData.getJSONObject("supplier_info");
							if(supp.has("title"))
								item.setShopName(supp.getString("title"));
							if(supp.has("phone"))
								item.setShopPhone(supp.getString("phone"));
						}
						list.add(item);
						
						// The order row is written before product_list is read, so a malformed
						// product entry leaves the order updated but none of its products
						// inserted.
						mDb.updateOrder(list, false);
						
						JSONArray productJsonArr = josnData.getJSONArray("product_list");
						final int productJsonArrSize = productJsonArr.length();
						
						ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
						for (int i = 0; i < productJsonArrSize; i++){
							ProductItem pItem = new ProductItem();
							JSONObject productJson = productJsonArr.getJSONObject(i);
							
							pItem.setId(productJson.getString("id"));
							pItem.setTitle(productJson.getString("title"));
							pItem.setPoint(productJson.getString("point"));
							pItem.setIsPromotion(productJson.getString("is_promotion"));
							pItem.setPromotionId(productJson.getString("promotion_id"));
							pItem.setPromotionPrice(productJson.getString("promotion_price"));
							pItem.setCategory1(productJson.getString("category_1"));
							pItem.setCategory2(productJson.getString("category_2"));
							pItem.setPrice(productJson.getString("price"));
							pItem.setQuantity(productJson.getString("quantity"));
							pItem.setCreated(productJson.getString("created"));
							pItem.setUpdated(productJson.getString("updated"));
							
							JSONObject iphoneJson = productJson.getJSONObject("iphone");
							pItem.setListImage(iphoneJson.getString("list_img"));
							
							productList.add(pItem);
						}
						
						mDb.insertOrderProduct(productList, item.getId(), true);
					}
				}
				
				// Set after any 200 reply handled without exception, even when success is false or
				// no JSON was returned.
				isDownLoadFinish = true;
			}else{
				requestFailure("9");
			}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			// HttpPost throws IllegalArgumentException for a malformed URL, which shares code 9
			// with a non-200 status.
			requestFailure("9");
		}catch (ClientProtocolException e1) {
			e1.printStackTrace();
			// ClientProtocolException extends IOException, so it has to be caught before it to
			// keep its own code 3.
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
			// Removing the watchdog stops a late timeout report once the attempt has ended;
			// nulling the client makes the next attempt build a new one.
			handler.removeCallbacks(timeoutTask);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		
		return data;
	}

}
