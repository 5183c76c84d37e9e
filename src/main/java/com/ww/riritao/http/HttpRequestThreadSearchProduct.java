/*
 * Runs a product search as a form POST that carries the paging position (row, rowid), the sort
 * order and the search keys. It parses the returned product_list into ProductItem objects and
 * stores them through DBHelper.insertProduct. run calls getData up to mRetryTimes times and passes
 * the first result that leaves isError false to requestComplate. Each item is marked as a search
 * result and not as top, and gets a list position from orderCount and its index. Callers therefore
 * set orderCount and isDelete for each page before starting the thread.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadSearchProduct extends HttpRequestThreadBase {

	private String token;
	/**
	 * These defaults describe the first page: row and rowId start at "0", sort at 1 and keys
	 * empty. Each is sent as text, so a null set later is sent as "null".
	 */
	private String row = "0";
	private int sort = 1;
	private String keys = "";
	private boolean isDelete = false;//是下拉刷新或者更多清空数据
	private String rowId="0";
	private ResponseMsg data;
	private int orderCount = 0; //服务器返回的顺序
	/**
	 * Initialized after the superclass constructor, so it uses the mContext set there.
	 */
	private DBHelper mDb = DBHelper.getInstance(mContext);
	
	public HttpRequestThreadSearchProduct(Context _context, String _url,
			boolean showDialog) {
		super(_context, _url, showDialog);
		mDb.initDBHelper(_context);
	}
	
	public void setOrderCount(int i){
		orderCount = i;
	}
	public void setToken(String str){
		token = str;
	}
	
	public void setIsDelete(boolean b){
		isDelete = b;
	}
	public void setRow(String _row)
	{
		row = _row;
	}
	
	public void setSort(int _sort)
	{
		sort = _sort;
	}
	public void setKeys(String _key)
	{
		keys = _key;
	}
	
	public void setRowId(String str){
		rowId = str;
	}
	@Override
	public void run()
	{
		super.run();
		for (int i = 0; i < mRetryTimes; i++){
			ResponseMsg da = getData();
			if (!isError){
				requestComplate(da);
				break;
			}
		}
	}


	public ResponseMsg getData()
	{
		isError = false;
		
		if (mHttpClient == null) {
			// Each attempt gets a new client, because finally shuts the previous one down and
			// clears the field.
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try{
			HttpPost http = new HttpPost(mUrl);
			List<NameValuePair> sessionPair= new ArrayList<NameValuePair>();
			
			sessionPair.add(new BasicNameValuePair("row", row+""));
			sessionPair.add(new BasicNameValuePair("rowid", rowId+""));
			sessionPair.add(new BasicNameValuePair("sort", sort+""));
			sessionPair.add(new BasicNameValuePair("keys", keys+""));
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair, "UTF-8");	
			http.setEntity(sessionIdEntity);
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET+"");
			http.setHeader("token", token+"");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			
			HttpResponse http_response = mHttpClient.execute(http);
			if(http_response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				
				// report a timeout if handling the response takes longer than a minute
				r = new Runnable(){
					@Override
					public void run() {
						Message m = new Message();
						m.what = EXCEPTION_PARSER_TIMEOUT;
						requestFailure("12");
						handler.sendMessage(m);
					}
				};
				// PARSER_TIMEOUT is 60,000 ms. The runnable is removed in finally once parsing and the
				// insert end, so it fires only when that point isn't reached in time.
				handler.postDelayed(r, PARSER_TIMEOUT);
				JSONObject josnData=getJson(http_response.getEntity());
				if(josnData != null){
					data = new ResponseMsg();
					// data has already been replaced by this new object, so a missing "success" or
					// "message" key throws JSONException, gives failure code 13, and leaves a
					// partly filled ResponseMsg to be returned.
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
					
					
					if(josnData.getBoolean("success")){
						
						//数据解析
						ArrayList<ProductItem> productList = new ArrayList<ProductItem>();	
						JSONArray productListJsonArr = josnData.getJSONArray("product_list");
						int productListJsonArrSize = productListJsonArr.length();

						for (int i=0; i<productListJsonArrSize; i++)
						{
							// Every listed key is read with getString, so one product that lacks a
							// field throws JSONException and drops the whole page, because
							// insertProduct below is never reached.
							JSONObject productListJson=productListJsonArr.getJSONObject(i);
							ProductItem item=new ProductItem();
							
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
							// Position in the stored list, computed by Utils.getListOrder from
							// orderCount and this item's index i within the page.
							item.setListOrder(Utils.getListOrder(orderCount,i));
							item.setIsTop("0");
							item.setIsSearch("1");
							item.setRowId(productListJson.getString("rowid"));
							
							JSONObject iphoneJson = productListJson.getJSONObject("iphone");
							if(iphoneJson != null)
							{
								item.setListImage(iphoneJson.getString("list_img")); //显示图
								JSONArray detailImgArr=iphoneJson.getJSONArray("detail_img");
								if(detailImgArr != null){
									int detailImgArrSize=detailImgArr.length();
									for (int j=0; j<detailImgArrSize; j++)
										{
										item.addDetailImage(detailImgArr.getString(j));
									}
								}
							}
							
							productList.add(item);
						}
						// This runs even when the list is empty, so a search with no products
						// still reaches insertProduct with the current isDelete. Only afterwards
						// is the result set to false, so the returned ResponseMsg reports false
						// for an empty page even though the server said success.
						mDb.insertProduct(productList, isDelete);	
						if(productList.size() == 0)
							data.setResult(false);
					}
				}
				isDownLoadFinish = true;
			}else{
				requestFailure("9");
			}
		} catch (IllegalArgumentException e){
			// HttpPost throws IllegalArgumentException for a URL it cannot parse; this shares code
			// 9 with a non-200 status.
			e.printStackTrace();
			requestFailure("9");
		}catch (ClientProtocolException e2){
			e2.printStackTrace();
			requestFailure("3");
		}catch(IOException e1){
			e1.printStackTrace();
			requestFailure("2");
		}catch(JSONException e){
			e.printStackTrace();
			requestFailure("13");
		}catch(Exception e){
			e.printStackTrace();
			requestFailure("10");
		}finally{
			// Runs on every path, exceptions included, and cancels the timeout runnable if one was
			// posted.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	return data;
	}

}
