/*
 * Fetches one promotion's details by id with an HTTP POST on a worker thread, and caches that
 * promotion and its products in the local database. run retries getData up to mRetryTimes times
 * and passes the first attempt that leaves isError false to requestComplate. After a 200 status,
 * getData posts a parse timeout on handler, then reads the JSON and writes the promotion row
 * before its product_list. Each attempt shuts its client down in finally, so the next attempt gets
 * a new one. setId must be called before the thread starts.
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

public class HttpRequestThreadPromotionDetail extends HttpRequestThreadBase {
	
	/**
	 * Reply passed to requestComplate. It is replaced only when a JSON object is parsed, so an
	 * attempt without JSON returns whatever an earlier attempt left, which is null at first.
	 */
	private ResponseMsg data;
	private DBHelper mDb;
	
	// post参数
	private String id;

	public HttpRequestThreadPromotionDetail(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		// The shared DBHelper is initialised with the caller's context before getData does any
		// insert.
		this.mDb = DBHelper.getInstance(mContext);
		mDb.initDBHelper(_context);
	}
	
	public void setId(String _id){
        id = _id;
    }

	@Override
	public void run() {
		super.run();
		
		// If every attempt ends with isError set, requestComplate is never called; the failure
		// codes come from the requestFailure calls in getData.
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg da = getData();
        	if(!isError) {
        		requestComplate(da);
        		break;
        	}
		}
	}

	public ResponseMsg getData() {
		
		// Cleared on each attempt so that an error flag from an earlier try does not mark this one
		// as failed.
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable r = null;
		try {

			HttpPost http = new HttpPost(mUrl);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));//手机识别号
			http.setHeader("APP_TYPE", "android");
			
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			
			// The concatenation sends a null id as the text "null" instead of throwing.
			sessionPair.add(new BasicNameValuePair("id", id +""));
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair,"UTF-8");
			http.setEntity(sessionIdEntity);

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
            	// If parsing and the DB writes take more than 60000 ms (60 s), this posts failure
            	// "12" and message what=12. It is removed in finally, once that work ends.
            	handler.postDelayed(r, PARSER_TIMEOUT);

				// A missing key in any getString, getJSONObject or getBoolean call below throws
				// JSONException. That ends the attempt with failure "13" and skips the DB writes
				// that follow.
				JSONObject josnData = getJson(http_response.getEntity());

				if (josnData != null) {
					data = new ResponseMsg();
					// A success of false only sets the result and message; no requestFailure call
					// is made for it.
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					// 成功以后
					if (josnData.getBoolean("success")) {
						
						// 促销详情信息
						JSONObject promotionJson = josnData.getJSONObject("promotion");
						
						ArrayList<PromotionItem> promotionList = new ArrayList<PromotionItem>();
						PromotionItem item = new PromotionItem();

						item.setId(promotionJson.getString("id"));
						item.setTitle(promotionJson.getString("title"));
						JSONObject iphoneJson = promotionJson.getJSONObject("iphone");
						item.setPromotedImage(iphoneJson.getString("promoted_image"));
						item.setListImage(iphoneJson.getString("list_image"));
						item.setTopImage(iphoneJson.getString("top_image"));
						JSONObject periodJson = promotionJson.getJSONObject("period");
						item.setPeriodStart(periodJson.getString("start"));
						item.setPeriodEnd(periodJson.getString("end"));
						item.setDescription(promotionJson.getString("description"));
						// The detail reply is always stored with isTop "0".
						item.setIsTop("0");
						
						promotionList.add(item);
						// 促销保存到DB
						mDb.insertPromotion(promotionList, false);
						
						// The promotion is written before its products, so a JSON error inside
						// product_list leaves the promotion saved without them.
						JSONArray productListJsonArr = promotionJson.getJSONArray("product_list");
						int productListJsonArrSize = productListJsonArr.length();
						ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
						for(int j = 0; j < productListJsonArrSize; j++){
							JSONObject productListJson = productListJsonArr.getJSONObject(j);
							ProductItem pItem = new ProductItem();
							pItem.setId(productListJson.getString("id"));
							pItem.setTitle(productListJson.getString("title"));
							pItem.setListPrice(productListJson.getString("list_price"));
							pItem.setMemberPrice(productListJson.getString("member_price"));
							pItem.setPromotionPrice(productListJson.getString("promotion_price"));
							pItem.setPoint(productListJson.getString("point"));
							pItem.setIsPromotion(productListJson.getString("is_promotion"));
							pItem.setPromotionId(productListJson.getString("promotion_id"));
							pItem.setTotalSold(productListJson.getString("total_sold"));
							pItem.setTotalComment(productListJson.getString("total_comment"));
							pItem.setScore(productListJson.getString("score"));
							pItem.setCategory1(productListJson.getString("category_1"));
							pItem.setCategory2(productListJson.getString("category_2"));
							pItem.setListImage(productListJson.getString("list_image"));
							pItem.setIsTop("0");
							pItem.setIsSearch("0");
							// List order is the array position as text; for example, the third
							// product gets "2".
							pItem.setListOrder(j + "");
							productList.add(pItem);
						}
						
						// An empty product_list still reaches insertProduct, with an empty list.
						mDb.insertProduct(productList, false);
						
					}
				}

				// Set for any 200 reply, even one with no JSON object or with success false.
				isDownLoadFinish = true;
			} else {
				// Non-200 statuses share code "9" with IllegalArgumentException below.
				requestFailure("9");
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			requestFailure("9");
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first;
			// with the order reversed, protocol errors would be reported as "2".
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
			// r is still null when the status was not 200 or execute threw, because the timeout
			// was never posted. Otherwise this cancels the pending timeout once parsing is over.
			handler.removeCallbacks(r);
			// Closing and dropping the client here makes each retry in run build a new one through
			// getHttpClient.
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;
	}

}
