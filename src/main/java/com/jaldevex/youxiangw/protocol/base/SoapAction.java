/*
 * Holds one service call's method name and JSON params for ProtocolManager. ProtocolManager sends
 * them, passes the reply's JSON to parse on its background thread, and gives the result or an
 * error code to the listener on the main thread.
 */
package com.jaldevex.youxiangw.protocol.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of the shop service: its method name, its JSON params, and the turning of the reply's
 * JSON into the result that the listener gets.
 */
public abstract class SoapAction<T> {
	public enum ACTION_TYPE {
		ACTION_COMMON
	}

	public interface ActionListener<T> {
		void onSucceed(T result);

		void onError(int resultCode);
	}

	private final ACTION_TYPE type;
	private final String method;
	private final JSONObject params = new JSONObject();
	/**
	 * May be null, and ProtocolManager then drops the outcome.
	 */
	private ActionListener<T> listener;

	public SoapAction(ACTION_TYPE type, String method) {
		this.type = type;
		this.method = method;
	}

	public void setActionListener(ActionListener<T> listener) {
		this.listener = listener;
	}

	public void addJsonParam(String key, String value) {
		try {
			// Putting an existing key replaces its value, so the last value given for a key is the
			// one sent.
			params.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getMethod() {
		return method;
	}

	public String getJsonParams() {
		return params.toString();
	}

	public ActionListener<T> getActionListener() {
		return listener;
	}

	/** Runs on the background thread, so it may do further I/O. */
	protected abstract T parse(JSONObject json) throws Exception;
}
