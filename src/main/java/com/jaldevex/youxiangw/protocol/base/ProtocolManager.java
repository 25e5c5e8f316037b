/*
 * Runs each SoapAction as one SOAP 1.1 HTTP POST on a shared thread pool. The action's method name
 * and JSON params go into an envelope, the action parses the text of the reply's {method}Result
 * element as JSON, and the outcome is posted to the action's listener on the main looper. Failures
 * are told apart by where they occur: before the reply arrives, after it, or as an HTTP status.
 */
package com.jaldevex.youxiangw.protocol.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.jaldevex.youxiangw.R;
import com.jaldevex.youxiangw.WiseSiteApplication;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends actions to the shop service as SOAP 1.1 calls on a background thread and hands the
 * result, or an error code, to the action's listener on the main thread.
 */
public class ProtocolManager {
	/** The service could not be reached. */
	public static final int ERROR_NETWORK = -1;
	/** The reply was not a result that the action could read. */
	public static final int ERROR_REPLY = -2;
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final ProtocolManager instance = new ProtocolManager();

	/**
	 * A cached pool, so concurrent actions each get a thread instead of waiting in a queue.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ProtocolManager getProtocolManager() {
		return instance;
	}

	public <T> void submitAction(final SoapAction<T> action) {
		// The service URL is read from resources on the caller's thread, before the task is
		// queued.
		final String url = WiseSiteApplication.getContext().getString(R.string.service_url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The code starts as a network error and becomes a reply error only once call has
				// returned, so the one general catch reports whichever stage threw.
				int code = ERROR_NETWORK;
				try {
					String reply = call(url, action.getMethod(), action.getJsonParams());
					code = ERROR_REPLY;
					deliver(action, action.parse(new JSONObject(resultText(reply, action.getMethod()))), 0);
				} catch (HttpError e) {
					// HttpError is caught before the general case and passes on the HTTP status
					// itself, for example onError(500).
					deliver(action, null, e.code);
				} catch (Exception e) {
					deliver(action, null, code);
				}
			}
		});
	}

	private <T> void deliver(final SoapAction<T> action, final T result, final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs, so a listener set after submitAction
				// still counts; with none set, the outcome is dropped.
				SoapAction.ActionListener<T> listener = action.getActionListener();
				if (listener == null) {
					return;
				}
				if (result != null) {
					listener.onSucceed(result);
				} else {
					listener.onError(code);
				}
			}
		});
	}

	private static String call(String url, String method, String json) throws IOException {
		// The JSON is HTML-encoded, so characters such as < and & in a param cannot break the XML
		// around it.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + " xmlns=\"" + NAMESPACE + "\"><json>" + TextUtils.htmlEncode(json) + "</json></"
				+ method + "></soap:Body></soap:Envelope>";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(envelope.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 becomes an HttpError carrying that status.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpError(conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body as one token; an empty body gives an empty string.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			conn.disconnect();
		}
	}

	/** The text of the reply's {method}Result element. */
	private static String resultText(String reply, String method) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(reply));
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			// For the method "SearchShops" this stops at the first SearchShopsResult start tag and
			// returns that element's text.
			if (e == XmlPullParser.START_TAG && (method + "Result").equals(parser.getName())) {
				return parser.nextText();
			}
		}
		throw new IOException("no " + method + "Result in the reply");
	}

	private static class HttpError extends IOException {
		final int code;

		HttpError(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}
}
