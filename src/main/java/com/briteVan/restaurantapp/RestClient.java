package com.briteVan.restaurantapp;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.iharder.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RestClient {
	String TAG = "Spice Garden";

	private static String convertStreamToString(InputStream is) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// Each call has its own buffer, so requests on different threads keep their bytes apart.
		byte[] sBuffer = new byte[512];
		try {
			while (true) {
				// Reads until end of stream. On an IOException the body is incomplete, so null is
				// returned, as for a failed request.
				int readBytes = is.read(sBuffer);
				if (readBytes == -1) {
					break;
				}
				content.write(sBuffer, 0, readBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Decodes with the platform default charset.
		return new String(content.toByteArray());
	}
	
	/**
	 * Connect to the URL and then  return the string based response.
	 * 
	 * @param url
	 * 
	 * @return Response
	 */
	public static String connect(String url) {
		// Stays null when the request fails or the response has no entity.
		String result = null;
		HttpParams httpParameters = new BasicHttpParams();
		// Ten-second connect and read timeouts, twice those used for the order status post.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpGet httpget = new HttpGet(url);
		httpget.setHeader("Authorization", "Basic "+ Base64.encodeBytes(("API_USER:API_PASSWORD_PLACEHOLDER").getBytes()));
		try {
			HttpResponse response = httpclient.execute(httpget);
			Log.i("Spice Garden", response.getStatusLine().toString() + " - " + url);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				result = convertStreamToString(instream);
				// Closing the input stream will trigger connection release
				instream.close();
			} else {
				Log.i("Spice Garden", "No Net connection");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
}
