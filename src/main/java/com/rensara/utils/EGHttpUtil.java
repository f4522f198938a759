/*
 * Provides blocking HTTP helpers built on HttpURLConnection. get and doPost both open a connection
 * with 15 s connect and read timeouts and read a 200 body through dealResponseResult. They report
 * failure as null or as an empty string. doPost form-encodes its map with getRequestData. On
 * Android these helpers must run off the main thread, because network calls there throw
 * NetworkOnMainThreadException.
 */
package com.rensara.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class EGHttpUtil {

	private static final String TAG = "EGSDK.Http";

	/**
	 * Returns the body on HTTP 200 ("" if reading it failed), and null for any other status or
	 * exception.
	 */
	public static String get(String urlStr) {
		try {
			HttpURLConnection conn= (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String response = dealResponseResult(conn.getInputStream());
				return response == null? "": response;
			} else {
				return null;
			}
		}  catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * Results: the body on 200, "" on another status or a failed body read, and null on any
	 * exception such as a bad URL or a timeout.
	 */
	public static String doPost(String reqUrl, Map<String, String> parameters,
			String charset) {
		HttpURLConnection conn = null;
	    String responseContent = null;  
		EGUtil.log(TAG,"posting:"+reqUrl);
		// This runs outside the try; a null map still yields an empty body, because getRequestData
		// catches the exception from entrySet.
		byte[] requestData =  getRequestData("POST", parameters, charset).getBytes();
		OutputStream outputStream = null;
		try {
			conn = (HttpURLConnection) new URL(reqUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
        	conn.setDoInput(true);
        	conn.setDoOutput(true);
        	conn.setRequestMethod("POST");
        	conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			
			// Length is taken from the same byte array that is written, so the header matches the
			// body.
			conn.setRequestProperty("Content-Length", String.valueOf(requestData.length));
        	outputStream = conn.getOutputStream();  
            outputStream.write(requestData);  
            int respCode = conn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
            	responseContent = dealResponseResult(conn.getInputStream());
            	EGUtil.log(TAG,"post result: "+responseContent);
            	return responseContent == null? "": responseContent;
            } else {
				EGUtil.log(TAG,"post failed: code="+respCode);
            	return "";
            }
		} catch (Exception e) {
			e.printStackTrace();
			EGUtil.log(TAG,"post failed: "+e.toString());
			return null;
		} finally {
			// Runs on every path, so the stream is closed and the connection released even after
			// an exception.
			IOUtils.closeOutputStream(outputStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	/**
	 * 
	 * @param method  提交请求的method
	 * @param parameters  请求参数,每个value按encodeCharset方式编码
	 * @param encodeCharset  编码字符集
	 */
	public static String getRequestData(String method,Map<String, String> parameters, String encodeCharset){
		// Entries appear in the map's iteration order with values URL-encoded, e.g. GET with {a=1,
		// b="x y"} in UTF-8 gives "?a=1&b=x+y"; a null value becomes "a=".
		StringBuffer params = new StringBuffer();
	    try {
		      int i = 0;
		      for (Map.Entry<String, String> element : parameters.entrySet()){
		        String value = element.getValue()==null ? "": (URLEncoder.encode(element.getValue(), encodeCharset));
				if (i == 0 && method.equals("GET")) {
				  params.append("?");
				}
				 else {
				  params.append("&");
				}
		        params.append(element.getKey()).append("=").append(value);
		        i++;
		      }
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    return params.toString();
	}
	
	/**
	 * Lines are joined with no separator, so "a\nb" becomes "ab"; returns null on a read error,
	 * and the reader is closed in every case.
	 */
	public static String dealResponseResult(InputStream in) {
		StringBuilder response = new StringBuilder();
		String readLine = null;
		BufferedReader responseReader = new BufferedReader(
				new InputStreamReader(in));
		try {
			while ((readLine = responseReader.readLine()) != null) {
				response.append(readLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeReader(responseReader);
		}

		return response.toString();
	}
}
