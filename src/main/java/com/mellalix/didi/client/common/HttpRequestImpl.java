/*
 * Sends HTTP requests over HttpURLConnection with one timeout for connecting and reading, and
 * takes the body only on status 200. GET and form POST hand back raw text or bytes and throw
 * IOException on failure. Both doPost uploads catch that failure instead and return a JSON text
 * with data, info and status fields, status 503. Each request but download goes through open for
 * the timeouts and read for the status check, body copy and disconnect; download keeps its own
 * connection and writes to a file.
 */
package com.mellalix.didi.client.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls: GET, form POST and multipart upload. Failures throw IOException.
 */
public class HttpRequestImpl {

	/**
	 * Milliseconds, used for both the connect and the read timeout; as a public static, a change
	 * applies to every later call.
	 */
	public static int CONNECTION_TIMEOUT = 10000;

	private static final String BOUNDARY = "----DidiClientFormBoundary";

	public static String httpGetFromServerStr(String url) throws IOException {
		return get(url, CONNECTION_TIMEOUT);
	}

	static String get(String url, int timeout) throws IOException {
		// The body is decoded as UTF-8 whatever charset the server names.
		return new String(read(open(url, timeout)), "UTF-8");
	}

	public static byte[] httpPostFromServer(String url, Map<String, String> params) throws IOException {
		return post(url, params, CONNECTION_TIMEOUT);
	}

	static byte[] post(String url, Map<String, String> params, int timeout) throws IOException {
		HttpURLConnection conn = open(url, timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(encodeParams(params).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/** Uploads a local file; on failure the answer is the envelope with status 503. */
	public static String doPost(String url, Map<String, String> params, String localPath,
			String mimeHeader) {
		try {
			File file = new File(localPath);
			// The whole file is read into memory before the upload starts.
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				copy(in, data);
			} finally {
				in.close();
			}
			return upload(url, params, data.toByteArray(), file.getName(), mimeHeader, CONNECTION_TIMEOUT);
		} catch (IOException e) {
			return failure(e);
		}
	}

	/** Uploads bytes; on failure the answer is the envelope with status 503. */
	public static String doPost(String url, Map<String, String> params, byte[] data,
			String fileName, String mimeHeader) {
		try {
			return upload(url, params, data, fileName, mimeHeader, CONNECTION_TIMEOUT);
		} catch (IOException e) {
			return failure(e);
		}
	}

	static String failure(IOException e) {
		// info carries only the exception's class name, for example IOException when read saw a
		// status other than 200.
		return "{\"data\":\"\",\"info\":\"" + e.getClass().getSimpleName() + "\",\"status\":503}";
	}

	/** mimeHeader is the Content-Type line's value with the blank line after it, e.g. "audio/amr\r\n\r\n". */
	static String upload(String url, Map<String, String> params, byte[] data,
			String fileName, String mimeHeader, int timeout) throws IOException {
		HttpURLConnection conn = open(url, timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Parameter values are written raw, not URL-encoded, one form-data part each.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		// No CRLF follows Content-Type here: mimeHeader itself must end with the blank line, or
		// the file bytes would run into the part's headers.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ fileName + "\"\r\nContent-Type: " + mimeHeader).getBytes("UTF-8"));
		out.write(data);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return new String(read(conn), "UTF-8");
	}

	public static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded as UTF-8 and a null value is sent empty:
				// {name="a b", code=null} becomes name=a+b&code=, in the map's iteration order.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any status but 200, even 201 or 204, is an error: the connection is closed and the body
		// dropped.
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = conn.getInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
		} finally {
			// Disconnect runs whether the copy succeeds or throws.
			conn.disconnect();
		}
		return out.toByteArray();
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/** Saves what url answers into file; false when the server doesn't answer 200. */
	public static boolean download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(CONNECTION_TIMEOUT);
		// A status other than 200 gives false rather than an exception, and the file is not opened
		// then; after a 200, FileOutputStream truncates whatever the path held.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		try {
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}
}
