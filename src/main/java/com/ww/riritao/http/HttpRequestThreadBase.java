/*
 * Runs an HTTP request on a worker thread and reports the outcome to a listener through a Handler
 * bound to the thread that built the object. Subclasses override run, call super.run() first, then
 * fetch with getResponse or getJson and report through requestComplate, requestFailure,
 * requestTimeout, networkError or requestCancel. Each of these posts a message. On the first
 * result message the handler calls the listener once, clears it, closes the loading dialog and
 * releases the error messages. Failures are counted against mRetryTimes, so only the last allowed
 * failure is posted.
 */
package com.ww.riritao.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ww.riritao.R;
import com.ww.riritao.RiritaoActivity;
import com.ww.riritao.view.RiritaoLoadingDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求封装基类
 */
@SuppressLint("HandlerLeak")
public class HttpRequestThreadBase extends Thread {
	
	/**
	 * Written by requestComplate before it posts, and read on the handler's thread when the
	 * success callback runs.
	 */
	private Object mResponseObject = null;
	public HttpClient mHttpClient = null;
	private HttpParams mHttpParams;
	public Context mContext;
	public String mUrl;// 请求的地址
	/**
	 * If this is still false when a result message is handled, the handler interrupts this thread.
	 */
	public boolean isDownLoadFinish = false; //标志链接下载状态
	/**
	 * Set by every failure method; subclasses reset it before each attempt and test it afterwards
	 * to tell success from failure.
	 */
	public boolean isError = false; //错误标识
	public boolean isCancel = false; //取消标识
	public boolean isShowDialog = true; //是否创建对话框
	/**
	 * The failure methods post only once mErrorTimes reaches this value; with the defaults 1 and
	 * 0, the first failure is posted.
	 */
	public int mRetryTimes = 1; // 重试次数
	public int mErrorTimes = 0;
	/**
	 * False unless setLoadingViewDimAble is called; it is read only when the dialog is created.
	 */
	private boolean dimEnable; //对话框背景是否变暗(true变暗，false不变)
	private RiritaoLoadingDialog dialog;
	public int mEventType;
	/**
	 * Set to null after its first callback, so later result messages for this request reach no
	 * listener.
	 */
	private HttpRequestCompleteListener complateListener;
	public ErrorMessage mErrorMessage;
	public Handler handler;
	
	/**
	 * Result codes travel in msg.what; sendEmptyMessage leaves arg1 at 0, so these messages reach
	 * the default branch of the handler.
	 */
	public static final int HTTPREQUEST_COMPLETE = 0x0;
	public static final int HTTPREQUEST_TIMEOUT = 0x1;
	public static final int HTTPREQUEST_FAILURE = 0x2;
	public static final int HTTPREQUEST_CANCEL = 0x3;
	public static final int HTTPREQUEST_NETWORK_ERROR = 0x4;
	/**
	 * These travel in arg1 and arg2 instead, so SHOW_DIALOG sharing the value 1 with
	 * HTTPREQUEST_TIMEOUT causes no clash.
	 */
	public static final int SHOW_DIALOG = 0x1;
	public static final int CLOSE_DIALOG = 0x2;
	
	/**
	* 错误码：
	* 0 no_exception 没有异常
	* 1 exception_xml_pullparser xml解析异常
	* 2 exception_io IO异常( 输入/输出 异常)
	* 3 exception_client_protocol 客户端协议异常
	* 4 exception_uri_syntax URI语法异常
	* 5 exception_category_xml_pullparser xml解析分类异常
	* 6 exception_category_io IO分类异常
	* 7 exception_category_client_protocol 客户端协议分类异常
	* 8 exception_category_uri_syntax URI语法分类异常
	* 9 exception_uri_invalid 无效URI异常
	* 10 exception_file_notfound 找不到文件异常
	* 11 exception_response_fail 响应失败异常
	* 12 exception_parser_timeout 数据解析超时
	* 13 exception_json_parser_error json数据解析异常
	*/
	public static final int NO_EXCEPTION = 0;
	public static final int EXCEPTION_XML_PULLPARSER = 1;
	public static final int EXCEPTION_IO = 2;
	public static final int EXCEPTION_CLIENT_PROTOCOL = 3;
	public static final int EXCEPTION_URI_SYNTAX = 4;
	public static final int EXCEPTION_CATEGORY_XML_PULLPARSER = 5;
	public static final int EXCEPTION_CATEGORY_IO = 6;
	public static final int EXCEPTION_CATEGORY_CLIENT_PROTOCOL = 7;
	public static final int EXCEPTION_CATEGORY_URI_SYNTAX = 8;
	public static final int EXCEPTION_URI_INVALID = 9;
	public static final int EXCEPTION_FILE_NOTFOUND = 10;
	public static final int EXCEPTION_RESPONSE_FAIL = 11;
	public static final int EXCEPTION_PARSER_TIMEOUT = 12;
	public static final int EXCEPTION_JSON_PARSER_ERROR = 13;
	
	/**
	 * 解析超时时间
	 */
	public static final int PARSER_TIMEOUT = 60 * 1000;

	
	/**
	 * new Handler() binds to the Looper of the calling thread, so the constructor must run on a
	 * thread that has one; that thread receives all callbacks.
	 */
	public HttpRequestThreadBase(Context _context,String _url,boolean showDialog){
    	this.isShowDialog = showDialog;
		mErrorMessage = new ErrorMessage();
    	mContext = _context;
    	mUrl = _url;
    	handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// A msg.what value that is not listed below leaves this at HTTPREQUEST_COMPLETE,
				// so it is reported as success.
				int flag = HTTPREQUEST_COMPLETE;
				switch(msg.arg1){
				case SHOW_DIALOG:
					switch(msg.arg2){
					case CLOSE_DIALOG: 
						closeDialog();
						break;
					case SHOW_DIALOG:
						// mContext is cast to RiritaoActivity and Activity, so any other Context
						// type throws ClassCastException here and at the check below.
						if(isShowDialog && ! ( (RiritaoActivity)mContext).activityIsFinshed && ! ( (Activity)mContext).isFinishing() ){
							dialog = new RiritaoLoadingDialog(mContext, R.style.fullscreen_dialog,dimEnable);
							dialog.show();
						}
						break;
					}
					break;
					
				default:
					// When the activity is finished, this whole branch is skipped: no callback, no
					// dialog close, no release and no interrupt.
					if(! ( (RiritaoActivity)mContext).activityIsFinshed ){ //activity未结束时才执行请求回调
						
						switch(msg.what){
						case HTTPREQUEST_COMPLETE:
							flag = HTTPREQUEST_COMPLETE;
							break;
						case EXCEPTION_PARSER_TIMEOUT:
							flag = EXCEPTION_PARSER_TIMEOUT;
							break;
						case HTTPREQUEST_TIMEOUT:
							flag = HTTPREQUEST_TIMEOUT;
							break;
						case HTTPREQUEST_FAILURE:
							flag = HTTPREQUEST_FAILURE;
							break;
						case HTTPREQUEST_CANCEL:
							flag = HTTPREQUEST_CANCEL;
							break;
						case HTTPREQUEST_NETWORK_ERROR:
							flag = HTTPREQUEST_NETWORK_ERROR;
							break;
						default:
							break;
						}
						
						if(complateListener != null){				
							
							//网络无连接则加入对应的错误显示字
							if(HTTPREQUEST_NETWORK_ERROR == flag){
								if(null != mErrorMessage){
									mErrorMessage.addErrorMsg("网络链接错误，请稍后再试。");
								}
							}
							
							if(flag != HTTPREQUEST_COMPLETE){		
								if(null != mErrorMessage){
									mErrorMessage.showErrorMsg();//错误放置提示显示区域显示
								}
								complateListener.onRequestFail(flag);
								
							}else{
								complateListener.onRequestSuccess(mResponseObject);
							}
							complateListener = null;
						}
						closeDialog();
						
						//释放错误提示资源
						if(null != mErrorMessage){
							mErrorMessage.release();
						}
						// Once a result has been delivered, a download that is still running is
						// stopped by interrupting this thread.
						if(! isDownLoadFinish ) interrupt(); //下载未完成时中断线程
					}
					
					break;
				}
			}
    	};
    }
	
	@Override
	public void run() {
		// Runs on the worker thread, not on the handler's thread.
		if(complateListener != null){
			complateListener.onRequestStart();
		}
		
		// Thread.run does nothing here because no Runnable target was passed in.
		super.run();
		
		// The dialog is created on the handler's thread, after onRequestStart has already run.
		if(isShowDialog){
			Message msg = handler.obtainMessage();
			msg.arg1 = SHOW_DIALOG;
			msg.arg2 = SHOW_DIALOG;
			handler.sendMessage(msg);
		}
	}
	
	//set loading界面是否背景变暗
	public void setLoadingViewDimAble(){
		// Takes effect only if it is called before the show-dialog message is handled.
		dimEnable = true;
	}
	
	/**
	 * 请求被取消
	 */
	public void requestCancel(){
		// Posts at once and leaves the failure counters unchanged.
		isCancel = true;
		handler.sendEmptyMessage(HTTPREQUEST_CANCEL);
	}
	
	/**
	 * 请求完成
	 */
	public void requestComplate(Object object){
		// The object is stored before the message is posted, so the handler always sees it.
		mResponseObject = object;
		handler.sendEmptyMessage(HTTPREQUEST_COMPLETE);
	}
	
	/**
	 * 请求超时
	 */
	public void requestTimeout(){
		isError = true;
		// For example, with mRetryTimes 3 the first two timeouts only count, and the third posts
		// HTTPREQUEST_TIMEOUT.
		mErrorTimes ++;
		if(mErrorTimes >= mRetryTimes){
			handler.sendEmptyMessage(HTTPREQUEST_TIMEOUT);
		}
	}
	
	/**
	 * 请求失败
	 */
	public void requestFailure(){
		isError = true;
		mErrorTimes ++;
		if(mErrorTimes >= mRetryTimes){
			handler.sendEmptyMessage(HTTPREQUEST_FAILURE);
		}
	}
	
	
	/**
	 * 请求失败,显示错误提示
	 */
	public void requestFailure(String msg){
		// The text is added only when the failure is actually posted, so text passed on earlier,
		// counted attempts is dropped.
		isError = true;
		mErrorTimes ++;
		if(mErrorTimes >= mRetryTimes){
			if(null != mErrorMessage){
				mErrorMessage.addErrorMsg(msg);
			}
			handler.sendEmptyMessage(HTTPREQUEST_FAILURE);
		}
	}
	
	/**
	 * 网络链接错误
	 */
	public void networkError(){
		// Posted regardless of mErrorTimes and without setting isError.
		handler.sendEmptyMessage(HTTPREQUEST_NETWORK_ERROR);
	}
	
	/**
	 * 绑定监听
	 */
	public void setHttpRequestComplateListener(HttpRequestCompleteListener listener){
		complateListener = listener;
	}
	
	/**
	 * 创建HttpClient
	 */
    public HttpClient getHttpClient(){
		// Each call builds new params and a new client with 60-second connect and read timeouts,
		// an 8 KB socket buffer and redirects followed; mHttpParams is overwritten.
		mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, PARSER_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mHttpParams, PARSER_TIMEOUT);
	    HttpConnectionParams.setSocketBufferSize(mHttpParams, 8 * 1024);
		HttpClientParams.setRedirecting(mHttpParams, true);
		return new DefaultHttpClient(mHttpParams);
    }
    
	/**
	 * 执行Get Method请求
	 */
    public String getResponse(){
    	HttpResponse httpResponse =null;
		HttpClient httpClient = null;
		HttpGet request = null;
		StringBuilder sb = null;
		String result = null;
	    String returnStr = "";
	    BufferedReader reader=null;
	    InputStreamReader read = null;
	    
		httpClient = getHttpClient();
		sb = new StringBuilder();
		request = new HttpGet(mUrl);
		
		try {
			// Any exception from execute counts as one failure, and the method returns null after
			// shutting the client down.
			httpResponse = httpClient.execute(request);
		} catch(Exception e){
			requestFailure();
			httpClient.getConnectionManager().shutdown();
			return result;
		}
		
		// Returns null on a non-200 status, "" for a 200 without an entity or when reading throws,
		// and otherwise the body with a newline after every line. The client is shut down at the
		// end, which also releases the connection of a response that was not read.
		int status = httpResponse.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == status){
			HttpEntity entity = httpResponse.getEntity(); 
	        if(entity!=null){  
	           // 需要读取内容流  
	           try {
	        	    read=new InputStreamReader(entity.getContent(),"UTF-8");  
		            reader=new BufferedReader(read,8*1024);  
		            String line=null;  
		            // readLine strips line terminators and a newline is appended to each line, so
		            // a body of "a\r\nb" becomes "a\nb\n".
		            while((line=reader.readLine())!=null){  
		                sb.append(line+"\n");  
		            }  
		            returnStr=sb.toString();  
	           } catch (UnsupportedEncodingException e) {
	        	   e.printStackTrace();
	        	   requestFailure();
	          }  catch(IllegalStateException e){  
	        	  e.printStackTrace();
	        	  requestFailure();
	          }  catch(IOException e){  
	        	  e.printStackTrace();
	        	  requestFailure();
	          } finally {
	        	  try {
					// A failure when closing counts once more, so one bad read can increase
					// mErrorTimes by two.
					if(reader != null) reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					requestFailure();
				}
	          }
	        }
	        result = returnStr;	
		}else requestFailure();	
		
		httpClient.getConnectionManager().shutdown();
		return result;
    }
    
    /**
     * 从JSONObject对象实例中的读取数据
     */
	public JSONObject getJson(HttpEntity entity){
		// Reads the whole body into memory in 4069-byte chunks, decodes it as UTF-8 and parses a
		// JSON object. Each caught error counts a failure and gives null, while a null entity
		// gives null without counting anything.
		JSONObject returnJson = null;
		ByteArrayOutputStream outStream = null;
		if(entity!=null){ 
			try{
				outStream = new ByteArrayOutputStream();
				InputStream inputStream = entity.getContent();
				byte[] data = new byte[4069];
		        int count = -1;
		        while((count =inputStream.read(data,0,4069)) != -1)
		        	outStream.write(data, 0, count);
		        returnJson = new JSONObject(new String(outStream.toByteArray(), "UTF-8"));
		        
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				requestFailure();
			}catch(IllegalStateException e){  
				e.printStackTrace();
				requestFailure();
			} catch(IOException e){  
				e.printStackTrace();
				requestFailure();
			} catch (JSONException e) {
		    	e.printStackTrace();
		    	requestFailure();
		    } catch (OutOfMemoryError e) {
		    	e.printStackTrace();
		    	requestFailure();
		    } finally{
		    	// Closes the content stream, which releases the connection.
		    	try {
		    		entity.consumeContent();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    	if(outStream != null){
					try {
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						requestFailure();
					}
		    	}
		    }
		}
		return returnJson;
	}
	
	/**
	 * Does nothing when there is no dialog or it is not showing.
	 */
	private void closeDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
}
