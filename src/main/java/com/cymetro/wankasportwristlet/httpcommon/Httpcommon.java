/*
 * Posts form-encoded parameters to a fixed host with HttpURLConnection and returns the response
 * body as a string inside an Android Message. Each start method spawns a thread that posts -1 to
 * the caller's Handler, fills a Message through one of the two blocking request methods, then
 * posts that Message followed by -2. startSyncHttpRequest does the same exchange on the caller's
 * thread and returns the Message instead. Every request sends the shared static cookie once one is
 * held, and getHttpcommonBak and startSyncHttpRequest capture it from the first Set-Cookie header
 * they see. A shared static requestflag decides whether results are posted.
 */
package com.cymetro.wankasportwristlet.httpcommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Httpcommon {
	public static final String TAG = "Httpcommon";
	public  String server_host="203.0.113.10:8080";
	
	public static Httpcommon httpcommon = null;
	
	private Httpcommon(){};
	 
	/**
	 * Lazily creates the single instance under the class lock. Because the constructor is private,
	 * any object whose start methods run came from here, so the worker threads can use the static
	 * httpcommon field directly.
	 */
	public synchronized static  Httpcommon getInstance(){
		if (httpcommon == null){
			httpcommon = new Httpcommon();
		}
		return httpcommon;
	}
	
	
	/**
	 * Runs one request on a new thread and tags the result with url.hashCode() in msg.what, so the
	 * handler can tell replies to different paths apart; two calls to the same path get the same
	 * tag.
	 */
	public  void  startOneHttpRequestWithParams(final Context context,final Handler handler,final String url, final List<NameValuePair> params){
		new Thread(){
			@Override
			public void run() {
				// The flag is static, so resetting it here affects every request in flight; the
				// result and the -2 message are posted only if it is still false once the request
				// returns.
				requestflag = false;
				// -1: show the waiting tip, -2: cancel it
				handler.sendMessage(handler.obtainMessage(-1));
				Message msg = handler.obtainMessage();
				msg.what=url.hashCode();
				httpcommon.getHttpcommonBak(context, url, params, msg);
				if(requestflag == false){
					handler.sendMessage(msg);
					handler.sendMessage(handler.obtainMessage(-2));
				}
			};
		}.start();
	}

	/**
	 * Stores timeStr under the Bundle key "time" on the result Message, so the handler receives it
	 * along with the response.
	 */
	public  void  startOneHttpRequestWithParamsAndTime(final Context context,final Handler handler,final String url, final String timeStr, final List<NameValuePair> params){
		new Thread(){
			@Override
			public void run() {
				requestflag = false;
				handler.sendMessage(handler.obtainMessage(-1));
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("time", timeStr);
				msg.setData(bundle);
				msg.what=url.hashCode();
				httpcommon.getHttpcommonBak(context, url, params, msg);
				if(requestflag == false){
					handler.sendMessage(msg);
					handler.sendMessage(handler.obtainMessage(-2));
				}
			};
		}.start();
	}

	/**
	 * Hashes url+flag into msg.what, so calls to one path with flags "a" and "b" get distinct
	 * tags. The body comes from getHttpcommonBakRetrunAlwaySuccess, which sets arg1 to the success
	 * code both on normal replies and on IO errors.
	 */
	public  void  startOneHttpRequestRetrunAlwaySuccess(final Context context,final Handler handler,final String url, final List<NameValuePair>  params, final String flag){
		new Thread(){
			@Override
			public void run() {
				requestflag = false;
				handler.sendMessage(handler.obtainMessage(-1));
				Message msg = handler.obtainMessage();
				msg.what=(url+flag).hashCode();
				httpcommon.getHttpcommonBakRetrunAlwaySuccess(context, url, params, msg);
				if(requestflag == false){
					handler.sendMessage(msg);
					handler.sendMessage(handler.obtainMessage(-2));
				}
			};
		}.start();
	}

	
	/**
	 * Uses the caller's hashcode as msg.what, for callers that need a tag other than the path's
	 * hash.
	 */
	public  void  startOneHttpRequestWithParams(final Context context,final Handler handler,final String url, final List<NameValuePair>  params, final int hashcode){
		new Thread(){
			@Override
			public void run() {
				requestflag = false;
				handler.sendMessage(handler.obtainMessage(-1));
				Message msg = handler.obtainMessage();
				msg.what=hashcode;
				httpcommon.getHttpcommonBak(context, url, params, msg);
				if(requestflag == false){
					handler.sendMessage(msg);
					handler.sendMessage(handler.obtainMessage(-2));
				}
			};
		}.start();
	}

	
	/**
	 * Runs each map entry's request in turn on one thread, each with its own -1, result and -2
	 * messages. HashMap iteration order is unspecified, so the requests may go out in any order.
	 */
	public  void  startMultiHttpRequestWithParams(final Context context,final Handler handler,final HashMap<String,List<NameValuePair>> urlMap){
		new Thread(){
			@Override
			public void run() {
				requestflag = false;
				Iterator<Map.Entry<String, List<NameValuePair>>> it = urlMap.entrySet().iterator();
				while(it.hasNext()){
					handler.sendMessage(handler.obtainMessage(-1));
					Map.Entry<String, List<NameValuePair>> et = it.next();
					String url = et.getKey();
					List<NameValuePair> params = et.getValue();
					Message msg = handler.obtainMessage();
					msg.what=url.hashCode();
					httpcommon.getHttpcommonBak(context, url, params, msg);
					if(requestflag == false){
						handler.sendMessage(msg);
						handler.sendMessage(handler.obtainMessage(-2));
					}
				}
			};
		}.start();
	}
	/**
	 * Walks urls with a shared index into paramsList and urlsname. Both lists need at least as
	 * many entries as urls, or get throws IndexOutOfBoundsException partway through the run.
	 */
	public  void  startMultiHttpRequest(final Context context,final Handler handler,final  List<String> urls,final  List<List<NameValuePair>> paramsList,final  List<String> urlsname){
		new Thread(){
			@Override
			public void run() {
				requestflag = false;
			
				int count = 0;
					for(String url : urls)
					{
						// The shared tip text is set to this request's name before its -1 message
						// is posted, and it is reset to the load_data string after the loop.
						MtnosHttpHandler.tipinfo=urlsname.get(count);
						handler.sendMessage(handler.obtainMessage(-1));
						Message msg = handler.obtainMessage();
						msg.what=url.hashCode();
						httpcommon.getHttpcommonBak(context, url, paramsList.get(count), msg);
						if(requestflag == false){
							handler.sendMessage(msg);
							handler.sendMessage(handler.obtainMessage(-2));
						}
						count +=1;
					}
				MtnosHttpHandler.tipinfo=App.getInstance().getResources().getString(R.string.load_data);
			};
		}.start();
	}
	
	/**
	 * Session cookie in name=value form, shared by all requests. These methods capture it only
	 * while it is null, so later Set-Cookie headers do not replace it.
	 */
	public static String cookie=null;
	/**
	 * Static and unsynchronized, so one flag covers every worker thread at once.
	 */
	public static boolean requestflag = false;
	/**
	 * Blocking POST that puts the response text in msg.obj and the outcome in msg.arg1. Any
	 * Exception during the exchange sets arg1 to the failure code.
	 */
	public void getHttpcommonBak(final Context context,final String url,final List<NameValuePair> params , final Message msg){
	String urlAll = "http://"+server_host+url;
	System.out.println(urlAll);
		URL Url;
		HttpURLConnection url_con = null;
		InputStream in = null;
		try {
			Url = new URL(urlAll);
			url_con = (HttpURLConnection)Url.openConnection();
			url_con.setRequestMethod("POST");
			if(cookie != null){
				url_con.setRequestProperty("Cookie", cookie);
			}
			url_con.setRequestProperty("Accept-Encoding", "gzip");
			url_con.setRequestProperty("Accept-Language","UTF-8");
			url_con.setConnectTimeout(MtnosHttpConst.HTTP_CONNECTION_TIMEOUT);
			url_con.setReadTimeout(MtnosHttpConst.HTTP_SO_TIMEOUT);
			url_con.setDoOutput(true);
			url_con.setDoInput(true);
			String strparams ="";
			// Builds the body as &name=value pairs, URL-encoding only the values and dropping any
			// pair named imsi or imei: [a=1, b="x y"] gives "&a=1&b=x+y", leading ampersand
			// included. Null or empty params send an empty body.
			if(params!=null&&params.size()>0)
			{
				for(int i = 0; i < params.size(); i++){
					if(      (!((params.get(i)).getName().equals("imsi")))
							&&(!((params.get(i)).getName().equals("imei")))){
						strparams = strparams+"&"
										+(params.get(i)).getName()
										+"="
										+ URLEncoder.encode((params.get(i)).getValue(),MtnosHttpConst.HTTP_ENCODER);
					}
				}
			}
			Log.d("awen", "params length: " + strparams.length());
			
			byte[] b = strparams.getBytes();
			
			// The body must be written and the stream closed before getInputStream, which sends
			// the request and waits for the reply.
			url_con.getOutputStream().write(b, 0, b.length);
			url_con.getOutputStream().flush();
			url_con.getOutputStream().close();
			
			in = url_con.getInputStream();
			
			if(url_con.getResponseCode()!= 200)
			{
				
			}
			else
			{
				// Any Content-Encoding header, not only gzip, routes the body through
				// GZIPInputStream, which throws an IOException if the data is not gzip.
				if (url_con.getContentEncoding() != null) {
					ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
					GZIPInputStream gInputStream = new GZIPInputStream(in);

					byte[] by = new byte[1024];
					// Copies the decompressed stream into memory in 1024-byte chunks until read
					// returns -1.
					while (true) {
						int len = gInputStream.read(by);
						if (len != -1) {
							barrOut.write(by, 0, len);
						} else {
							break;
						}
					}

					byte[] getb = barrOut.toByteArray();
					barrOut.close();
					//解密
					for(int i=0;i<getb.length;i++)
					{
						// Subtracts 8 from every byte with 8-bit wraparound, e.g. 0x41 becomes
						// 0x39 and 0x03 becomes 0xFB. The result is then decoded with the platform
						// default charset.
						getb[i] = (byte) (getb[i] - 8);
					}
					msg.obj = new String(getb);
					msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
				}
				else
				{
					// Uncompressed replies are decoded as UTF-8 and only the first line is kept;
					// an empty body leaves msg.obj null.
					BufferedReader rd = new BufferedReader(new InputStreamReader(in,  "UTF-8"));

					msg.obj = rd.readLine();
                    msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
					rd.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			 msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
		}finally{
            if(url_con != null){
                // Captures the cookie only while none is held, keeping the text before the first
                // semicolon: "SID=abc; Path=/" becomes "SID=abc". This runs in finally, so a reply
                // whose body handling failed can still set it.
                if(cookie == null){
                    String ck = url_con.getHeaderField("Set-Cookie");
                    if(ck == null){
                        cookie = null;
                    }else{
                        int end = ck.indexOf(";");
                        cookie = end >= 0 ? ck.substring(0, end) : ck;
                    }

                }
                url_con.disconnect();
            }
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


	/**
	 * Same POST as getHttpcommonBak, but always hands back JSON text. A parsed reply gains
	 * success=1 and result "成功", an unparsable reply becomes {}, and an IOException yields a fixed
	 * object with success 1 and result "失败". It sends the shared cookie but does not capture one,
	 * and it catches only IOException.
	 */
	public void getHttpcommonBakRetrunAlwaySuccess(final Context context,final String url,final List<NameValuePair> params , final Message msg){
		String urlAll = "http://"+server_host+url;
		System.out.println(urlAll);
			URL Url;
			HttpURLConnection url_con = null;
			InputStream in = null;
			try {
				Url = new URL(urlAll);
				url_con = (HttpURLConnection)Url.openConnection();
				url_con.setRequestMethod("POST");
				if(cookie != null){
					url_con.setRequestProperty("Cookie", cookie);
				}
				url_con.setRequestProperty("Accept-Encoding", "gzip");
				url_con.setRequestProperty("Accept-Language","UTF-8");
				url_con.setConnectTimeout(MtnosHttpConst.HTTP_CONNECTION_TIMEOUT);
				url_con.setReadTimeout(MtnosHttpConst.HTTP_SO_TIMEOUT);
				url_con.setDoOutput(true);
				url_con.setDoInput(true);
				String strparams ="";
				if(params!=null&&params.size()>0)
				{
					for(int i = 0; i < params.size(); i++){
						if(      (!((params.get(i)).getName().equals("imsi")))
								&&(!((params.get(i)).getName().equals("imei")))){
							strparams = strparams+"&"
											+(params.get(i)).getName()
											+"="
											+ URLEncoder.encode((params.get(i)).getValue(),MtnosHttpConst.HTTP_ENCODER);
						}
						
					}
				}
				Log.d("awen", "params length: " + strparams.length());
				
				byte[] b = strparams.getBytes();
				
				url_con.getOutputStream().write(b, 0, b.length);
				url_con.getOutputStream().flush();
				url_con.getOutputStream().close();
				
				in = url_con.getInputStream();
				
				if(url_con.getResponseCode()!= 200)
				{
					
				}
				else
				{
					if (url_con.getContentEncoding() != null) {
						ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
						GZIPInputStream gInputStream = new GZIPInputStream(in);

						byte[] by = new byte[1024];
						while (true) {
							int len = gInputStream.read(by);
							if (len != -1) {
								barrOut.write(by, 0, len);
							} else {
								break;
							}
						}

						byte[] getb = barrOut.toByteArray();
						barrOut.close();
						//解密
						for(int i=0;i<getb.length;i++)
						{
							getb[i] = (byte) (getb[i] - 8);
						}
						JSONObject o = null;
						
						try {
							o = new JSONObject(new String(getb));
							o.put("success", 1);
							o.put("result", "成功");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(o==null)
						{
							o= new JSONObject();
						}
						
						msg.obj = new String(o.toString());
						msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
					}
					else
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(in,  "UTF-8"));
						JSONObject o = null;
						
						try {
							o = new JSONObject(rd.readLine());
							o.put("success", 1);
							o.put("result", "成功");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(o==null)
						{
							o= new JSONObject();
						}
						msg.obj = new String(o.toString());

	                    msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
						rd.close();
					}
				}
				in.close();
			} catch (IOException e) {
				String oo = "{\"success\":1,\"result\":\"失败\"}";
				msg.obj = oo;
                msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
				e.printStackTrace();
			}finally{
	            if(url_con != null){
	                   
	                    url_con.disconnect();
	                }
	         
	            if(in != null){
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }

	
	/**
	 * Runs the same exchange as getHttpcommonBak on the calling thread and returns a new Message
	 * whose what stays 0 and which has no target Handler. It blocks for up to the 150-second
	 * connect and read timeouts, so it belongs off the main thread. Only IOException sets the
	 * failure code.
	 */
	public  Message  startSyncHttpRequest(final Context context,final String url, final List<NameValuePair> params){
		Message msg = new Message();
		String urlAll = "http://"+server_host+url;
		System.out.println(urlAll);
			URL Url;
			HttpURLConnection url_con = null;
			InputStream in = null;
			try {
				Url = new URL(urlAll);
				url_con = (HttpURLConnection)Url.openConnection();
				url_con.setRequestMethod("POST");
				if(cookie != null){
					url_con.setRequestProperty("Cookie", cookie);
				}
				url_con.setRequestProperty("Accept-Encoding", "gzip");
				url_con.setRequestProperty("Accept-Language","UTF-8");
				url_con.setConnectTimeout(MtnosHttpConst.HTTP_CONNECTION_TIMEOUT);
				url_con.setReadTimeout(MtnosHttpConst.HTTP_SO_TIMEOUT);
				url_con.setDoOutput(true);
				url_con.setDoInput(true);
				String strparams ="";
				if(params!=null&&params.size()>0)
				{
					for(int i = 0; i < params.size(); i++){
						if(      (!((params.get(i)).getName().equals("imsi")))
								&&(!((params.get(i)).getName().equals("imei")))){
							strparams = strparams+"&"
											+(params.get(i)).getName()
											+"="
											+ URLEncoder.encode((params.get(i)).getValue(),MtnosHttpConst.HTTP_ENCODER);
						}
						
					}
				}
				Log.d("awen", "params length: " + strparams.length());
				
				byte[] b = strparams.getBytes();
				
				url_con.getOutputStream().write(b, 0, b.length);
				url_con.getOutputStream().flush();
				url_con.getOutputStream().close();
				
				in = url_con.getInputStream();
				
				if(url_con.getResponseCode()!= 200)
				{
					
				}
				else
				{
					if (url_con.getContentEncoding() != null) {
						ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
						GZIPInputStream gInputStream = new GZIPInputStream(in);

						byte[] by = new byte[1024];
						while (true) {
							int len = gInputStream.read(by);
							if (len != -1) {
								barrOut.write(by, 0, len);
							} else {
								break;
							}
						}

						byte[] getb = barrOut.toByteArray();
						barrOut.close();
						//解密
						for(int i=0;i<getb.length;i++)
						{
							getb[i] = (byte) (getb[i] - 8);
						}
						msg.obj = new String(getb);
						msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
					}
					else
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(in,  "UTF-8"));

						msg.obj = rd.readLine();
	                    msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_SUCCESS;
						rd.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				 msg.arg1=MtnosHttpConst.HTTP_MSG_ARG1_FAILED;
			}finally{
	            if(url_con != null){
	                if(cookie == null){
	                    String ck = url_con.getHeaderField("Set-Cookie");
	                    if(ck == null){
	                        cookie = null;
	                    }else{
	                        int end = ck.indexOf(";");
	                        cookie = end >= 0 ? ck.substring(0, end) : ck;
	                    }

	                }
	                url_con.disconnect();
	            }
	            if(in != null){
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return msg;
	    }

}
