/*
 * Uploads text fields and image files as one multipart POST on a worker thread, sending the stored
 * token in a header, with up to mRetryTimes attempts. Each entry of strParams and imgParams pairs
 * a part name with a text value or a file path. Each attempt in getData builds a fresh client and
 * posts the body. It fills a ResponseMsg from the reply's success, message and file keys.
 * requestComplate is called for the first attempt that ends with isError false.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.database.DBHelper;
import com.ww.wwutils.PreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestThreadPostImage extends HttpRequestThreadBase{
	
	/**
	 * Field initialisers run after the base constructor returns, so this sees mContext as that
	 * constructor left it.
	 */
	private DBHelper mDb = DBHelper.getInstance(mContext);
	
	/**
	 * Each array uses index 0 as the part name and index 1 as the value or file path. An array
	 * shorter than two elements throws inside the try block and is reported as code 10.
	 */
	private List<String[]> strParams,imgParams;
	
	private ResponseMsg data;
	private String token;
	
	public HttpRequestThreadPostImage(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);
		
		mDb.initDBHelper(_context);
	}
	
	public void setToken(String str){
		token = str;
	}
	
	public void setStrParams(List<String[]> params){
		strParams = params;
	}

	public void setImgParams(List<String[]> params){
		imgParams = params;
	}
	
	@Override
	public void run() {
		super.run();
		
		// The loop stops at the first attempt that leaves isError false; a value of zero or less
		// sends no request.
		for (int i = 0;i<mRetryTimes;i++) {
			
			ResponseMsg da = getData();
			
			if (!isError) {
				// 成功,通知UI
				requestComplate(da);
				break;
			}
		}
	}
	
	private ResponseMsg getData() { 
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable r = null;
		try {

			HttpPost http = new HttpPost(mUrl);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET+"");
			// If setToken was never called, concatenation sends the literal text "null".
			http.setHeader("token", token+"");
			http.setHeader("PUSH",PreferencesUtil.getPushToken(mContext));
			http.setHeader("APP_TYPE", "android");
			
			MultipartEntity multiEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Either list may be null, and that kind of part is then left out; with both null an
			// empty multipart body is posted.
			if(strParams != null){
				for (String[] str : strParams) {
					multiEntity.addPart(str[0],new StringBody(str[1], Charset.forName("UTF-8")));  
				}
			}
			
			if(imgParams != null){
				for (String[] str : imgParams) {
					// Every file part is labelled image/jpg whatever its contents. The file is
					// only read when execute writes the body, so an unreadable path fails there.
					FileBody   binaryContent = new FileBody(new File(str[1]), "image/jpg");  
					multiEntity.addPart(str[0], binaryContent);
				}
			}
			
			http.setEntity(multiEntity);
			HttpResponse http_response = mHttpClient.execute(http);
			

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
				// If parsing is still running after PARSER_TIMEOUT, the task reports
				// EXCEPTION_PARSER_TIMEOUT as a failure and also sends it to the handler.
				handler.postDelayed(r, PARSER_TIMEOUT);
				
				JSONObject josnData = getJson(http_response.getEntity());
				if (josnData != null) {
					data = new ResponseMsg();
					data.setResult(josnData.getBoolean("success"));
					// optString yields an empty string for a missing key, so only success is
					// required here. A missing success key throws and is reported as code 13.
					data.setMessage(josnData.optString("message"));
					data.setFile(josnData.optString("file"));
				}
				
				
				// Set after any 200 reply, even when getJson returned null.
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
			// Runs on every path, cancelling the timeout task and discarding the client so that
			// the next attempt creates a new one.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		return data;
	}
}
