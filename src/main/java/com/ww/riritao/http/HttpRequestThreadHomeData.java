/*
 * Loads a promotion list and a product list with a POST that carries only the session headers, and
 * on success stores both through DBHelper with each record marked top. run calls getData up to
 * mRetryTimes times and hands the first attempt that leaves isError false to requestComplate.
 * setToken belongs before the thread starts. Each attempt builds and shuts down its own HTTP
 * client, and a delayed handler task watches parsing and both database writes.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.ProductItem;
import com.ww.riritao.item.PromotionItem;
import com.ww.wwutils.PreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadHomeData extends HttpRequestThreadBase{
	private ResponseMsg data;

	private DBHelper mDb = DBHelper.getInstance(mContext);
	
	/**
	 * Without setToken the header is sent as the text null, because getData concatenates it with
	 * an empty string.
	 */
	private String token;

	public HttpRequestThreadHomeData(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
	}
	
	public void setToken(String token){
		this.token = token;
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

	public ResponseMsg getData() {
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable timeoutTask = null;
		try {
			HttpPost http = new HttpPost(mUrl);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			http.setHeader("token", token + "");
			
			HttpResponse http_response = mHttpClient.execute(http);
			
			if (http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Watchdog: after 60000 ms (60 s) it reports code 12 and sends what = 12, unless
				// it is removed when the attempt ends, in finally.
				timeoutTask = new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure("12");
						
						handler.sendMessage(msg);
					}
				};
				
				// Armed only after a 200 reply, so it bounds body reading, parsing and both
				// database writes but not execute.
				handler.postDelayed(timeoutTask, PARSER_TIMEOUT);
				
				JSONObject josnData = getJson(http_response.getEntity());
				
				if(josnData != null)
				{
					data = new ResponseMsg();
					// Filled before the lists are parsed, so a later JSONException still returns
					// data with the server's flag and message.
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					if(josnData.getBoolean("success"))
					{
						ArrayList<PromotionItem> promotionList = new ArrayList<PromotionItem>();
						JSONArray promotionJsonArr = josnData.getJSONArray("promotion_list");
						
						final int promotionJsonArrSize = promotionJsonArr.length();
						
						for (int i = 0; i < promotionJsonArrSize; i++){
							JSONObject promotionJson = promotionJsonArr.getJSONObject(i);
							PromotionItem pItem = new PromotionItem();
							
							pItem.setId(promotionJson.getString("id"));
							pItem.setTitle(promotionJson.getString("title"));
							pItem.setPromotedImage(promotionJson.getString("promoted_image"));
							// Every promotion from this reply is marked top, as every product is
							// below.
							pItem.setIsTop("1");
							
							promotionList.add(pItem);
						}
						
						// Promotions are written before product_list is read, so a malformed
						// product entry leaves the new promotions stored but no products.
						mDb.insertPromotion(promotionList, true);
						
						ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
						JSONArray productJsonArr = josnData.getJSONArray("product_list");
						
						final int productJsonArrSize = productJsonArr.length();
						
						for (int i = 0; i < productJsonArrSize; i++){
							JSONObject productJson = productJsonArr.getJSONObject(i);
							ProductItem pdItem = new ProductItem();
							
							pdItem.setId(productJson.getString("id"));
							pdItem.setTitle(productJson.getString("title"));
							pdItem.setListPrice(productJson.getString("list_price"));
							pdItem.setMemberPrice(productJson.getString("member_price"));
							pdItem.setPoint(productJson.getString("point"));
							pdItem.setTotalSold(productJson.getString("total_sold"));
							pdItem.setTotalComment(productJson.getString("total_comment"));
							pdItem.setScore(productJson.getString("score"));
							pdItem.setCategory1(productJson.getString("category_1"));
							pdItem.setCategory2(productJson.getString("category_2"));
							pdItem.setListImage(productJson.getString("list_img"));
							pdItem.setIsTop("1");
							// listOrder is the product's position in the reply as text; for
							// example the third product gets 2.
							pdItem.setListOrder(i + "");
							
							productList.add(pdItem);
						}
						
						mDb.insertProduct(productList, true);
						productList.clear();
					}
				}
				
				// Set for any 200 reply handled without exception, even when success is false or
				// no JSON came back.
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
			// Nulling the client makes the next retry create a fresh one through getHttpClient.
			handler.removeCallbacks(timeoutTask);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		
		return data;
	}

}
