package com.lorvanor.ServiceHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Talks to the content server: method 1 is a GET, method 2 a form-encoded POST. The system
 * property tractor.server, when set (for example http://127.0.0.1:1337), takes the place of the
 * scheme, host and port of the given URL.
 */
public class ServiceHandler {

	/**
	 * Returns the response body, or null when the server can't be reached.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		try {
			String server = System.getProperty("tractor.server");
			if (server != null && server.length() > 0) {
				url = server + new URL(url).getFile();
			}
			StringBuilder query = new StringBuilder();
			if (params != null) {
				for (NameValuePair param : params) {
					if (query.length() > 0)
						query.append('&');
					// Names and values must not be null. URLEncoder turns a space into '+', which
					// both a query string and a form body accept.
					query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			// Only a GET carries the parameters in the URL; a POST sends them as the body below.
			// Any other method number is sent as a plain GET with no parameters.
			if (method == 1 && query.length() > 0) {
				url = url + "?" + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (method == 2) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
