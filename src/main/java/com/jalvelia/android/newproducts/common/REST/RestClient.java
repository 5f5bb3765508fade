/*
 * Builds and sends one HTTP request: callers add parameters and headers, call execute with a verb,
 * then read the status code and body through the getters. execute encodes the parameters, opens
 * the connection with the configured timeouts, writes a body when the verb needs one, and always
 * disconnects at the end.
 */
package com.jalvelia.android.newproducts.common.REST;

import com.jalvelia.android.newproducts.common.configs.NetworkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP call over HttpURLConnection. Parameters go in the query string for GET and DELETE and
 * in a form-encoded body for POST and PUT; a null value is not sent.
 */
public class RestClient {

	private final String url;
	/**
	 * Pairs in call order; the same name added twice is sent twice.
	 */
	private final List<String[]> params = new ArrayList<String[]>();
	/**
	 * Insertion-ordered; adding a name that is already present replaces its value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * Both stay 0 and null until execute gets an answer.
	 */
	private int responseCode;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Sends the request and reads the answer, whatever its code.
	 *
	 * @throws IOException when no HTTP answer is received
	 */
	public void execute(RequestMethod method) throws IOException {
		String query = encodeParams();
		boolean inBody = method == RequestMethod.POST || method == RequestMethod.PUT;
		String target = url;
		if (!inBody && query.length() > 0) {
			target += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setConnectTimeout(NetworkConfig.REST_SERVER_TIMEOUT);
			connection.setReadTimeout(NetworkConfig.REST_SOCKET_SERVER_TIMEOUT);
			connection.setRequestMethod(method.name());
			connection.setUseCaches(false);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (inBody) {
				byte[] body = query.getBytes("UTF-8");
				connection.setDoOutput(true);
				// Set after the caller's headers, so it replaces any Content-Type they added.
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Must come before getOutputStream; the length is the UTF-8 byte count, which can
				// exceed the character count.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			responseCode = connection.getResponseCode();
			// For 400 and above the body is on the error stream, which can be null, so the
			// response then becomes an empty string.
			InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			response = in == null ? "" : readAll(in);
		} finally {
			// Runs even when sending or reading throws, releasing the connection.
			connection.disconnect();
		}
	}

	private String encodeParams() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			// Null values are skipped, so an unset parameter is left out rather than sent empty.
			if (param[1] == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// Bytes are gathered first and decoded once, so a multi-byte character split across
			// two reads stays intact.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}
}
