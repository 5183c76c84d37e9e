/*
 * Submits an order built from an OrderItem as a form POST. On success it keeps the server's serial
 * number, payment price and notify URL in a new OrderItem that getCommitResult returns, and it
 * writes nothing to the local database. run tries getData up to mRetryTimes times and passes the
 * first result that leaves isError false to requestComplate. setOrderItem must be called first: a
 * null postItem throws NullPointerException, which the generic handler reports as code 10.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.item.OrderItem;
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
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadSubmitOrder extends HttpRequestThreadBase{

	private String token;
	private ResponseMsg data;
	private OrderItem postItem;
	/**
	 * Created only when a reply carries success true, so it stays null until then and keeps an
	 * earlier successful value across later calls.
	 */
	private OrderItem resultItem;
	
	public HttpRequestThreadSubmitOrder(Context _context, String _url,
			boolean showDialog) {
		super(_context, _url, showDialog);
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

	public void setToken(String str){
		token=str;
	}
	
	public void setOrderItem(OrderItem item){
		postItem = item;
	}
	
	public OrderItem getCommitResult(){
		return resultItem;
	}
	
	public ResponseMsg getData() {
		isError = false;
		
		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}
		Runnable r = null;
		try{
			HttpPost http = new HttpPost(mUrl);
			List<NameValuePair> sessionPair= new ArrayList<NameValuePair>();
			
			// Each value is appended to "", so a null getter result is sent as the text "null";
			// only the four invoice fields below are skipped in that case.
			sessionPair.add(new BasicNameValuePair("member_id", postItem.getMemberId()+""));
			sessionPair.add(new BasicNameValuePair("products", postItem.getProducts() + ""));
			/***
			 * 送货信息
			 */
			sessionPair.add(new BasicNameValuePair("delivery_name", postItem.getDeliveryName() + ""));
			sessionPair.add(new BasicNameValuePair("delivery_phone", postItem.getDeliveryPhone() + ""));
			sessionPair.add(new BasicNameValuePair("delivery_address", postItem.getDeliveryAddress() + ""));
			sessionPair.add(new BasicNameValuePair("invoice_type", postItem.getInvoiceType() + ""));
			sessionPair.add(new BasicNameValuePair("invoice_title_type", postItem.getInvoiceTitleType()+""));
			// Concatenation makes a null field equal to "null", so this test drops the parameter
			// when the getter returns null, and also when it returns the literal string "null".
			if(!(postItem.getInvoiceTitleContent() + "").equals("null"))
				sessionPair.add(new BasicNameValuePair("invoice_title_content", postItem.getInvoiceTitleContent() + ""));
			if(!(postItem.getInvoiceDeliveryName() + "").equals("null"))
				sessionPair.add(new BasicNameValuePair("invoice_delivery_name", postItem.getInvoiceDeliveryName() + ""));
			if(!(postItem.getInvoiceDeliveryPhone() + "").equals("null"))
				sessionPair.add(new BasicNameValuePair("invoice_delivery_phone", postItem.getInvoiceDeliveryPhone() + ""));
			if(!(postItem.getInvoiceDeliveryAddress() + "").equals("null"))
				sessionPair.add(new BasicNameValuePair("invoice_delivery_address", postItem.getInvoiceDeliveryAddress() + ""));
			sessionPair.add(new BasicNameValuePair("delivery_type", postItem.getDeliveryType() + ""));
			/***
			 * 留言信息
			 */
			sessionPair.add(new BasicNameValuePair("remark_sub", postItem.getLeftMsg() + ""));
			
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
				handler.postDelayed(r, PARSER_TIMEOUT);
				JSONObject josnData=getJson(http_response.getEntity());
				// Prints the parsed response to standard output on every 200 reply, or the word
				// null when getJson returned null.
				System.out.println("order   " + josnData);
				if(josnData != null){
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					data.setMessage(josnData.getString("message"));
							
					if(josnData.getBoolean("success")){	
						resultItem = new OrderItem();
						// These three keys are required when success is true. A missing one throws
						// JSONException and gives failure code 13, leaving resultItem assigned but
						// only partly filled.
						resultItem.setSerialNumber(josnData.getString("serial_number"));
						resultItem.setPaymentPrice(josnData.getString("payment_price"));
						resultItem.setNotifyUrl(josnData.getString("notify_url"));
					}
				}
				isDownLoadFinish = true;
			}else{
				requestFailure("9");
			}
		} catch (IllegalArgumentException e){
			e.printStackTrace();
			requestFailure("9");
		}catch (ClientProtocolException e2){
			// ClientProtocolException extends IOException, so this handler must stay above the
			// IOException one to report code 3 instead of 2.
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
			// Cancels the timeout runnable if it was posted, then discards the client so the next
			// attempt builds a new one.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	return data;
	}

}
