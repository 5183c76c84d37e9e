/*
 * Fetches the category tree with a POST, flattens each top-level category and its children into
 * one CategoryItem list, stores that list through DBHelper and hands a ResponseMsg to the
 * base-class callbacks. run calls super.run and then tries getData up to mRetryTimes times,
 * stopping at the first attempt that leaves isError false. Each attempt uses a fresh HTTP client
 * that is shut down afterwards. A delayed task on the handler reports a parser timeout if parsing
 * is still running after PARSER_TIMEOUT.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.riritao.item.CategoryItem;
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

/**
 * 获取分类列表请求
 *
 */
public class HttpRequestThreadCategory extends HttpRequestThreadBase {
	
	private DBHelper mDb ;
	/**
	 * This is a field, so when an attempt fails getData returns whatever an earlier attempt
	 * stored, or null; the local in run shadows it.
	 */
	private ResponseMsg data;
	
	
	public HttpRequestThreadCategory(Context _context,String _url,boolean showDialog) {
		super(_context,_url,showDialog);
		mDb = DBHelper.getInstance(mContext);
		mDb.initDBHelper(_context);
	}
	
	@Override
	public void run() {
		super.run();
		
		// With mRetryTimes 2, a first failed attempt only brings mErrorTimes to 1 and nothing is
		// posted; if the second attempt also fails, HTTPREQUEST_FAILURE is posted.
		for(int i =0; i < mRetryTimes; i++){
			ResponseMsg data = getData();
			// A reply whose "success" is false still counts as completion, with the server message
			// in data.
			if(! isError) {
				requestComplate(data);
				break;
			} 
		}
	}

	/**
	 * 请求分类接口
	 * @return ResponseMsg
	 */
	public ResponseMsg getData(){
		// Cleared so that a failure in an earlier attempt does not mark this one as failed.
		isError = false;
		if(mHttpClient == null) mHttpClient = getHttpClient();
		Runnable timeoutTask = null;
		try {
			HttpPost post = new HttpPost(mUrl);	
			post.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
			post.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			post.setHeader("APP_TYPE", "android");
			HttpResponse http_response = mHttpClient.execute(post);
			
			int status = http_response.getStatusLine().getStatusCode();
			
			if (HttpStatus.SC_OK == status){
				
				//60秒检测第一次解析超时
				timeoutTask = new Runnable() {
		    		
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure("12");
						handler.sendMessage(msg);
					}
				};
				handler.postDelayed(timeoutTask, PARSER_TIMEOUT);
				
				// getJson has already counted a failure when this is null.
				JSONObject josnData = getJson(http_response.getEntity());
				if(josnData != null){
					data = new ResponseMsg();
					// A missing key makes getBoolean or getString throw JSONException, which is
					// reported as "13".
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					if(josnData.getBoolean("success")){
						
						ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
						JSONArray categoryJsonArr = josnData.getJSONArray("category_list");
						int categoryJsonArrSize = categoryJsonArr.length();
						
						for (int i = 0; i < categoryJsonArrSize; i++) {
							
							JSONObject categoryJson = categoryJsonArr.getJSONObject(i);
							CategoryItem cItem = new CategoryItem();
							cItem.setCategoryId(categoryJson.getString("id"));
							cItem.setCategoryName(categoryJson.getString("name"));
							cItem.setCategoryIcon(categoryJson.getString("icon"));
							cItem.setCategoryDescription(categoryJson.getString("description"));
							cItem.setWeight("");
							cItem.setPromoted("");
							cItem.setDeleted("");
							cItem.setCreated("");
							cItem.setUpdated("");
							cItem.setCid("");
							// Top-level entries get parent "-1" and empty strings for the fields
							// that only children carry.
							cItem.setCategoryParent("-1");
							cItem.setIsTop("0");
							categoryList.add(cItem);
							
							// Every top-level entry must have "children"; if it is missing, the
							// exception discards the whole list before anything is stored.
							JSONArray childJsonArr = categoryJson.getJSONArray("children");
							int childJsonArrSize = childJsonArr.length();
							
							for (int j = 0; j < childJsonArrSize; j++) {
								JSONObject childJson = childJsonArr.getJSONObject(j);
								cItem = new CategoryItem();
								cItem.setCategoryId(childJson.getString("id"));
								cItem.setCategoryName(childJson.getString("name"));
								cItem.setCategoryIcon(childJson.getString("icon"));
								cItem.setCategoryDescription(childJson.getString("description"));
								cItem.setWeight(childJson.getString("weight"));
								cItem.setPromoted(childJson.getString("promoted"));
								cItem.setDeleted(childJson.getString("deleted"));
								cItem.setCreated(childJson.getString("created"));
								cItem.setUpdated(childJson.getString("updated"));
								cItem.setCid(childJson.getString("cid"));
								cItem.setCategoryParent(childJson.getString("parent"));
								cItem.setIsTop("0");
								categoryList.add(cItem);
							}	
						}

						// The list is stored in one call only after every entry has been parsed,
						// so a partial parse stores nothing.
						mDb.insertCategory(categoryList,true);
						categoryList.clear();
					}
				}
				// Set even when "success" is false or the JSON is null, so the handler does not
				// interrupt this thread.
				isDownLoadFinish = true;
			}else{
				requestFailure("9");
			}
		} catch(IllegalArgumentException e) {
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
		} catch (Exception e){
			e.printStackTrace();
			requestFailure("10");
		} finally{
			//去除超时回调
			handler.removeCallbacks(timeoutTask);
			mHttpClient.getConnectionManager().shutdown(); 
			// Cleared so that the next attempt builds a new client.
			mHttpClient = null;
		}
		
		return data;
	}
}
