/*
 * Fetches a page of products on a worker thread, with up to mRetryTimes attempts. It posts row,
 * rowid, sort and category as a UTF-8 form, with the stored token in a header. Each product_list
 * entry becomes a ProductItem; its images come from a nested iphone object, and its list order is
 * derived from orderCount and its index in the page. The whole page is written through
 * DBHelper.insertProduct with the isDelete flag. An empty page is reported as result false.
 * Setters must be called before the thread starts, and any value left unset is sent with the
 * default shown on its field.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.ProductItem;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadProductList extends HttpRequestThreadBase{

	private DBHelper mDb = DBHelper.getInstance(mContext);
	
	/**
	 * Sent as the row form field; "0" unless setRow is called.
	 */
	private String row = "0";
	
	/**
	 * Sent as the sort form field, converted to text; 1 by default.
	 */
	private int sort = 1;
	
	/**
	 * Sent as the category form field; "1" by default.
	 */
	private String category = "1";
	
	private String token;
	
	private ResponseMsg data;
	
	/**
	 * Passed unchanged to insertProduct with the parsed page; false by default.
	 */
	private boolean isDelete = false;
	
	/**
	 * Sent as the rowid form field; "0" by default.
	 */
	private String rowId = "0";
	
	/**
	 * Combined with each item's index in the page by Utils.getListOrder to set that item's list
	 * order.
	 */
	private int orderCount = 0;
	
	public HttpRequestThreadProductList(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
	}
	
	@Override
	public void run() {
		super.run();
		
		// The loop stops at the first attempt that leaves isError false. With mRetryTimes of zero
		// or less, no request is made and no callback runs.
		for (int i = 0;i<mRetryTimes;i++) {
			
			ResponseMsg da = getData();
			
			if (!isError) {
				// 成功,通知UI
				requestComplate(da);
				break;
			}
		}
	}
	
	public void setOrderCount(int i){
		orderCount = i;
	}
	
	public void setRowId(String str){
		rowId = str;
	}
	
	public void setIsDelete(boolean b){
		isDelete = b;
	}
	
	public void setRow(String _row){
		row = _row;
	}
	
	public void setSort(int _sort){
		sort = _sort;
	}
	
	public void setCategory(String _category){
		category = _category;
	}
	
	public void setToken(String str){
		token = str;
	}
	
	public ResponseMsg getData(){
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable r = null;
		try {

			HttpPost http = new HttpPost(mUrl);
			
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			sessionPair.add(new BasicNameValuePair("row",row+""));
			sessionPair.add(new BasicNameValuePair("rowid",rowId+""));
			sessionPair.add(new BasicNameValuePair("sort",sort+""));
			sessionPair.add(new BasicNameValuePair("category",category+""));
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, HTTP.UTF_8);
			http.setEntity(sessionIdEntity);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET+"");
			// If setToken was never called, concatenation sends the literal text "null".
			http.setHeader("token", token+"");
			http.setHeader("PUSH",PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			
			HttpResponse http_response = mHttpClient.execute(http);

			// Any status other than 200 skips parsing and reports code 9.
			if (http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				r = new Runnable() {
					
					@Override
					public void run() {
						Message m = new Message();
						m.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure(m.what+"");
						handler.sendMessage(m);
					}
				};
				// Armed only after a 200 reply, so the delay covers parsing and the database
				// write; it is cancelled in finally.
				handler.postDelayed(r, PARSER_TIMEOUT);
				
				JSONObject josnData = getJson(http_response.getEntity());
				if (josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					// Only a success reply is parsed; with success false, the response carries
					// only result and message.
					if (josnData.getBoolean("success")) {
						
						ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
						
						// product_list is required when success is true; a missing key or a
						// non-object entry throws JSONException, reported as code 13, and no rows
						// are written.
						JSONArray productListJsonArr=josnData.getJSONArray("product_list");
						int productListJsonArrSize = productListJsonArr.length();
						for (int i=0;i<productListJsonArrSize;i++) {
							JSONObject productListJson = productListJsonArr.getJSONObject(i);
							ProductItem item = new ProductItem();
							item.setId(productListJson.getString("id"));
							
							item.setTitle(productListJson.getString("title"));
							item.setListPrice(productListJson.getString("list_price"));
							item.setMemberPrice(productListJson.getString("member_price"));
							item.setPoint(productListJson.getString("point"));
							item.setPromotionPrice(productListJson.getString("promotion_price"));
							item.setTotalSold(productListJson.getString("total_sold"));
							item.setTotalComment(productListJson.getString("total_comment"));
							item.setScore(productListJson.getString("score"));
							item.setCategory1(productListJson.getString("category_1"));
							item.setCategory2(productListJson.getString("category_2"));
							item.setIsPromotion(productListJson.getString("is_promotion"));
							item.setPromotionId(productListJson.getString("promotion_id"));
							item.setRowId(productListJson.getString("rowid"));
							
							// i is the position within this page, so a page of three items asks
							// getListOrder for positions 0, 1 and 2, each combined with the same
							// orderCount.
							item.setListOrder(Utils.getListOrder(orderCount,i));
							
							item.setIsTop("0");
							item.setIsSearch("0");
							
							// The iphone object is required; list_img and detail_img are read from
							// it rather than from the product itself.
							JSONObject iphoneJson = productListJson.getJSONObject("iphone");
							
							
							if(iphoneJson != null){
								item.setListImage(iphoneJson.getString("list_img"));
								JSONArray detailImgArr = iphoneJson.getJSONArray("detail_img");
								if(detailImgArr != null){
									int detailImgArrSize = detailImgArr.length();
									for (int j=0;j<detailImgArrSize;j++) {
										item.addDetailImage(detailImgArr.getString(j));
									}
								}
							}
							
							productList.add(item);
						}
						//回写数据库
						
						mDb.insertProduct(productList,isDelete);
						
						// insertProduct has already run, with isDelete, before an empty page is
						// turned into result false. A success reply with an empty product_list
						// therefore reaches the caller as a failed result.
						if(productList.size() == 0){
							data.setResult(false);
						}
					}
				}
				
				// Set after any 200 reply, even when getJson returned null and data is unchanged.
				isDownLoadFinish = true;
			}
			else {
				requestFailure("9");
			}
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();

			requestFailure("9");
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();

			requestFailure("3");
		}
		catch (IOException e) {
			e.printStackTrace();

			requestFailure("2");
		}catch (JSONException e) {
			e.printStackTrace();

			requestFailure("13"); //json 是请求不到的数据
		}
		catch (Exception e) {
			e.printStackTrace();

			requestFailure("10");
		}
		finally {
			// Runs on every path: it cancels the timeout task and shuts down the client, so the
			// next retry starts a new one.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;

	}
	
}
