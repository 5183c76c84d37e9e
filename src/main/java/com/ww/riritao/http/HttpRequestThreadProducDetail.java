/*
 * Fetches one product's details on a worker thread, with up to mRetryTimes attempts. It posts the
 * product id, and a promotion id when one is usable, as a UTF-8 form. On a successful JSON reply,
 * getData maps the top-level keys into a single ProductItem and writes it to the local database
 * through DBHelper. It also copies promotion_id into the ResponseMsg passed to requestComplate.
 * Failures go through requestFailure with a numeric code, and the next attempt starts with a new
 * HTTP client.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadProducDetail extends HttpRequestThreadBase{
	
	/**
	 * Initialised after the base constructor returns, then set up again with the constructor's
	 * context.
	 */
	private DBHelper mDb = DBHelper.getInstance(mContext);
	private String mProductId;
	private String mPromotionId;

	private ResponseMsg data;
	
	public HttpRequestThreadProducDetail(Context _context, String _url,
			boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);		
	}
	@Override
	public void run() {
		super.run();
		
		// Only the first attempt that ends with isError false reaches requestComplate, and the
		// loop then stops.
		for (int i = 0;i<mRetryTimes;i++) {
			
			ResponseMsg da = getData();
			
			if (!isError) {
				// 成功,通知UI
				requestComplate(da);
				break;
			}
		}
	}
	
	/**
	 * Should be set before the thread starts; an unset id is sent as the text "null".
	 */
	public void setProductId(String id){
		mProductId = id;
	}
	public void setPromotionId(String id){
		mPromotionId = id;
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
			// Concatenation turns a null id into "null" rather than throwing.
			sessionPair.add(new BasicNameValuePair("id",mProductId+""));
			// The promotion field is left out when the id is null, empty or the text "null", so a
			// value built by concatenating a null is treated as missing. For example, "null" sends
			// only id, while "42" sends both id and promotion.
			if(mPromotionId != null && !"".equals(mPromotionId) && !"null".equals(mPromotionId)){
				sessionPair.add(new BasicNameValuePair("promotion",mPromotionId+""));
			}
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, HTTP.UTF_8);
			http.setEntity(sessionIdEntity);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET+"");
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
				// The timeout task is armed only once a 200 reply arrives, so it covers JSON
				// parsing and the database write, not the network call.
				handler.postDelayed(r, PARSER_TIMEOUT);
				
				JSONObject josnData = getJson(http_response.getEntity());
				if (josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					// Every key read below uses a get method, so any missing key throws
					// JSONException (code 13) before the database write, and nothing is stored.
					if (josnData.getBoolean("success")) {

						ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
						
						ProductItem item = new ProductItem();
						item.setId(josnData.getString("id"));
						
						item.setTitle(josnData.getString("title"));
						item.setListPrice(josnData.getString("list_price"));
						item.setMemberPrice(josnData.getString("member_price"));
						item.setPoint(josnData.getString("point"));
						item.setPromotionPrice(josnData.getString("promotion_price"));
						item.setTotalSold(josnData.getString("total_sold"));
						item.setTotalComment(josnData.getString("total_comment"));
						item.setScore(josnData.getString("score"));
						item.setCategory1(josnData.getString("category_1"));
						item.setCategory2(josnData.getString("category_2"));
						item.setIsPromotion(josnData.getString("is_promotion"));
						item.setPromotionId(josnData.getString("promotion_id"));
						
						// The promotion id is copied onto the response as well, so the caller gets
						// it without reading the database.
						data.setPromotionId(josnData.getString("promotion_id"));
						
						item.setScore(josnData.getString("score"));
						item.setYouku(josnData.getString("youku"));
						item.setDetail(josnData.getString("detail")); 
						item.setStock(josnData.getString("stock"));
						item.setInstruction(josnData.getString("instruction"));
						
						// Detail rows are stored as neither top nor search entries.
						item.setIsTop("0");
						item.setIsSearch("0");
						
						item.setListImage(josnData.getString("list_img"));
						
						// detail_img must be an array; its strings are appended in order, and an
						// empty array adds no images.
						JSONArray detailImgArr = josnData.getJSONArray("detail_img");
						if(detailImgArr != null){
							int detailImgArrSize = detailImgArr.length();
							for (int j=0;j<detailImgArrSize;j++) {
								item.addDetailImage(detailImgArr.getString(j));
							}
						}
						
						// The single item is wrapped in a list because insertProduct takes a list.
						// The false flag here is the same argument the list request sets through
						// setIsDelete.
						productList.add(item);
						//回写数据库
						mDb.insertProduct(productList,false);
					}
				}
				
				// Set after any 200 reply, whether or not the reply was successful.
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
			// Cancels the timeout and discards the client on every path, including after an
			// exception.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;

	
	}

}
