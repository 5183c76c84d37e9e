/*
 * Sends a product list and a token as a form POST to the configured address and reads back which
 * product ids the server reports as invalid. run calls getData up to mRetryTimes times and passes
 * the first result whose attempt leaves isError false to requestComplate. getData builds an HTTP
 * client when none is held, posts the form, parses the JSON reply into a ResponseMsg, and shuts
 * the client down in finally. Callers set products and token before run and read getResutString
 * after it completes.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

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

/**
 * 验证订单
 *
 */
public class HttpRequestThreadValiOrder extends HttpRequestThreadBase {
	/**
	 * Shared across attempts, so a failed attempt returns whatever an earlier attempt stored here,
	 * or null if none did.
	 */
	private ResponseMsg data;

	private String products;
    private String token;

    /**
     * Null until a reply with success true carries a non-empty invalid_product_id_list; an empty
     * list leaves it untouched.
     */
    private List<String> resultStr;

    /**
	 * 构造函数
	 * 
	 * @param _context
	 *            上下文
	 * @param _url
	 *            请求地址
	 * @param showDialog
	 *            是否显示对话框
	 */
	public HttpRequestThreadValiOrder(Context _context, String _url,
			boolean showDialog) {
		super(_context, _url, showDialog);
	}

    public void setPorducts(String pts){
        this.products= pts;
    }

    public void setToken(String tk){
        this.token= tk;
    }

    public List<String> getResutString(){
        return resultStr;
    }

	@Override
	public void run() {
		super.run();
		// getData resets isError on each pass, so the loop stops at the first attempt that
		// finishes without flagging an error; if every attempt flags one, requestComplate is never
		// called.
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg da = getData();
			if (!isError) {
				this.requestComplate(da);
				break;
			}
		}
	}

    private ResponseMsg getData() {
        isError = false;

        // The client is discarded in finally, so each retry rebuilds it here.
        if (null == mHttpClient) {
            mHttpClient = getHttpClient();
        }
        Runnable r = null;
        try {
            HttpPost http = new HttpPost(mUrl);

            List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
            // String concatenation turns an unset products value into the text null rather than
            // failing.
            sessionPair.add(new BasicNameValuePair("products", products + ""));
            UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(
                    sessionPair, HTTP.UTF_8);
            http.setEntity(sessionIdEntity);
            http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
            http.setHeader("token", token + "");
            http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));
            http.setHeader("APP_TYPE", "android");

            HttpResponse http_response = mHttpClient.execute(http);
            int returnCode = http_response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == returnCode) {
                // Timeout task for a reply that took too long to parse. It is posted before
                // parsing and removed in finally, on every path.
                r = new Runnable() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = EXCEPTION_PARSER_TIMEOUT;
                        requestFailure(EXCEPTION_PARSER_TIMEOUT + "");
                        handler.sendMessage(m);
                    }
                };

                // 60秒内未处理完则按超时处理
                handler.postDelayed(r, PARSER_TIMEOUT);

                JSONObject josnData = getJson(http_response.getEntity());
                if (null != josnData) {
                    data = new ResponseMsg();

                    data.setResult(josnData.getBoolean("success"));
                    // A missing success or message key throws JSONException, which is reported as
                    // EXCEPTION_JSON_PARSER_ERROR.
                    data.setMessage(josnData.getString("message"));

                    if(josnData.getBoolean("success")){
                        if(josnData.has("invalid_product_id_list")){
                            JSONArray splits =  josnData.getJSONArray("invalid_product_id_list");
                            int length = splits.length();
                            // An empty list means no product was rejected, and the early return
                            // still runs the finally block. For example, a reply of success true
                            // with an empty array returns data with resultStr unchanged.
                            if(length == 0){
                                isDownLoadFinish = true;
                                return data;
                            }
                            resultStr = new ArrayList<String>();
                            for(int i = 0; i < length; i++){
                                resultStr.add(splits.getString(i));
                            }
                        }
                    }
                }
                isDownLoadFinish = true;
            } else {
                // Any status other than 200, such as 404 or 500, is reported as an invalid
                // address.
                requestFailure(EXCEPTION_URI_INVALID + "");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            requestFailure(EXCEPTION_URI_INVALID + "");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            requestFailure(EXCEPTION_CLIENT_PROTOCOL + "");
        } catch (IOException e) {
            e.printStackTrace();
            requestFailure(EXCEPTION_IO + "");
        } catch (JSONException e) {
            e.printStackTrace();
            requestFailure(EXCEPTION_JSON_PARSER_ERROR + "");
        } catch (Exception e) {
            e.printStackTrace();
            requestFailure(EXCEPTION_FILE_NOTFOUND + "");
        } finally {
            // Removing the task stops a parse timeout from firing after this attempt has already
            // returned.
            handler.removeCallbacks(r);
            mHttpClient.getConnectionManager().shutdown();
            // Clearing the field makes the next getData call create a new client.
            mHttpClient = null;
        }
        return data;
    }
}
