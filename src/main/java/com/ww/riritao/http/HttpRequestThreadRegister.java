/*
 * Registers a member by POSTing the mobile number, captcha and password from a RegisterItem. On a
 * success reply it stores the returned login token and member id in preferences. run retries
 * getData up to mRetryTimes times and passes the first attempt that leaves isError false to
 * requestComplate. setRegisterItem must be called before the thread starts, because getData reads
 * the item before sending.
 */
package com.ww.riritao.http;

import android.content.Context;
import android.os.Message;

import com.ww.riritao.item.RegisterItem;
import com.ww.riritao.item.TokenItem;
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

public class HttpRequestThreadRegister extends HttpRequestThreadBase {

	private ResponseMsg data;
	
	// post参数
	private RegisterItem registerItem;
	
	public HttpRequestThreadRegister(Context _context, String _url, boolean showDialog) {
		super(_context, _url, showDialog);	
		
	}
	
	public void setRegisterItem(RegisterItem item){
        registerItem = item;
    } 

	@Override
	public void run() {
		super.run();
		
		for (int i = 0; i < mRetryTimes; i++) {
			ResponseMsg da = getData();
        	if(!isError){
        		requestComplate(da);  
        		break;
        	}
		}
	}

	public ResponseMsg getData() {
		
		isError = false;

		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}

		Runnable r = null;
		try {
			
			HttpPost http = new HttpPost(mUrl);
			
			// If registerItem is null, the getMobile call below throws NullPointerException, which
			// the general catch reports as "10".
			List<NameValuePair> sessionPair = new ArrayList<NameValuePair>();
			
			// 手机号码
			sessionPair.add(new BasicNameValuePair("phone", registerItem.getMobile() + ""));
			// 验证码
			sessionPair.add(new BasicNameValuePair("captcha", registerItem.getCaptcha() + ""));
			// 密码
			sessionPair.add(new BasicNameValuePair("password", registerItem.getPassword() + ""));
			// The aid field is always sent as "1".
			sessionPair.add(new BasicNameValuePair("aid", "1"));
			
			UrlEncodedFormEntity sessionIdEntity = new UrlEncodedFormEntity(sessionPair,"UTF-8");
			http.setEntity(sessionIdEntity);
			
			http.setHeader("User-Agent", HttpRequestConfig.USERAGNET + "");
			http.setHeader("PUSH", PreferencesUtil.getPushToken(mContext));//手机识别号
			http.setHeader("APP_TYPE", "android");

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
            	// Posted only after a 200 status. Parsing and the preference writes run under it
            	// until finally removes it.
            	handler.postDelayed(r, PARSER_TIMEOUT);
				JSONObject jsonData = getJson(http_response.getEntity());

				if (jsonData != null) {

					data = new ResponseMsg();
					data.setResult(jsonData.getBoolean("success"));
					data.setMessage(jsonData.getString("message"));
					// 成功以后
					if (jsonData.getBoolean("success")) {
						
						// TokenItem only carries the two values from the JSON to PreferencesUtil;
						// it is not kept afterwards.
						TokenItem rItem = new TokenItem();
						// A success reply without token or member_id throws JSONException before
						// either preference is written, giving "13".
						rItem.setToken(jsonData.getString("token"));
						rItem.setMember_id(jsonData.getString("member_id"));
						// Preferences are written only when success is true; a refused
						// registration leaves them untouched by this method.
						PreferencesUtil.saveLoginToken(mContext, rItem.getToken());
						PreferencesUtil.saveLoginUser(mContext, rItem.getMember_id());
						
					}
				}

				// Set for any 200 reply, whether or not the registration succeeded.
				isDownLoadFinish = true;
			} else {
				requestFailure("9");
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			requestFailure("9");
		} catch (ClientProtocolException e) {
			// This catch must come before the IOException catch, because ClientProtocolException
			// is its subclass and would otherwise be reported as "2".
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
			// Cancels the timeout if it was posted; r stays null when the request never reached a
			// 200 status.
			handler.removeCallbacks(r);
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
		// Null if no attempt has yet parsed a JSON object.
		return data;
	}

}
