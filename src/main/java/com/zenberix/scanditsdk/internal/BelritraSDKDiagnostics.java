/*
 * Collects diagnostic records in one shared JSON tree keyed by id, reached through a lazily
 * created singleton. Most addValue overloads and addException replace the entry for their id with
 * an object holding "value" and "time". The int[] and String[] overloads store "id" and a
 * "content" array with no time. addEvent appends to an array under its id instead. Each add method
 * ends by notifying the one registered listener, if set; getPlaintext renders the tree and clean
 * discards it.
 */
package com.zenberix.scanditsdk.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing diagnostic data.
 * 
 */
public class BelritraSDKDiagnostics {
	private static BelritraSDKDiagnostics mInstance = null;
	private JSONObject mRoot = new JSONObject();
	private OnNewEventListener mListener = null;
	
	public interface OnNewEventListener {
		void newEventAdded();
	}
	
	private BelritraSDKDiagnostics() { }
	
	/**
	 * The instance is created on first call, and later calls return it, so every caller writes
	 * into the same mRoot.
	 */
	public static BelritraSDKDiagnostics getInstance() {
		if (mInstance == null) {
			mInstance = new BelritraSDKDiagnostics();
		}
		return mInstance;
	}

	public void setOnNewEventListener(OnNewEventListener listener) {
		mListener = listener;
	}
	
	private void notifyListener() {
		if (mListener != null)
			mListener.newEventAdded();
	}
	
	public void addValue(String id, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put("value", value);
			json.put("time", System.currentTimeMillis());
			// put replaces any earlier entry under this id, including an event array built by
			// addEvent.
			mRoot.put(id, json);
		} catch (JSONException e) { }
		
		notifyListener();
	}

	public void addValue(String id, int value) {
		JSONObject json = new JSONObject();
		try {
			json.put("value", value);
			json.put("time", System.currentTimeMillis());
			mRoot.put(id, json);
		} catch (JSONException e) { }
		
		notifyListener();
	}

	public void addValue(String id, boolean value) {
		JSONObject json = new JSONObject();
		try {
			json.put("value", value);
			json.put("time", System.currentTimeMillis());
			mRoot.put(id, json);
		} catch (JSONException e) { }
		
		notifyListener();
	}
	
	public void addValue(String id, int[] values) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			JSONArray array = new JSONArray();
			for (int value : values) {
				array.put(value);
			}
			json.put("content", array);
			mRoot.put(id, json);
		} catch (JSONException e) { }
		
		notifyListener();
	}

	public void addValue(String id, String[] values) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			JSONArray array = new JSONArray();
			for (String value : values) {
				array.put(value);
			}
			json.put("content", array);
			mRoot.put(id, json);
		} catch (JSONException e) { }
		
		notifyListener();
	}

	public void addValue(String id, int[][] values) {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int[] value : values) {
				JSONArray temp = new JSONArray();
				for (int temp2 : value) {
					temp.put(temp2);
				}
				array.put(temp);
			}
			json.put("value", array);
			json.put("time", System.currentTimeMillis());
			mRoot.put(id, json);
		} catch (JSONException e) { }
		
		notifyListener();
	}
	
	public void addEvent(String id, String value) {
		JSONArray array = null;
		
		try {
			// If the id is absent, or holds an object rather than an array, getJSONArray throws
			// and a new array is started, so an addValue entry under the same id is replaced by
			// the event list.
			array = mRoot.getJSONArray(id);
		} catch (JSONException e) {
			array = new JSONArray();
		}
		
		try {
			JSONObject evt = new JSONObject();
			evt.put("value", value);
			evt.put("time", System.currentTimeMillis());
			array.put(evt);
			// Needed for a newly created array; for an existing one it stores the same array
			// again.
			mRoot.put(id, array);
		} catch (JSONException e) { }
		
		notifyListener();
	}
	
	public void addException(String id, Exception e) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		// The full stack trace is captured as text and kept as the record's value.
		e.printStackTrace(printWriter);		
		JSONObject json = new JSONObject();
		
		try {
			json.put("value", result.toString());
			json.put("time", System.currentTimeMillis());
			mRoot.put(id, json);
		} catch (JSONException ex) { }
		
		notifyListener();
	}
	
	public String getPlaintext() {
		String result = null;
		
		try {
			// Indents nested levels by two spaces; if rendering throws, null is returned.
			result = mRoot.toString(2);
		} catch (JSONException e) { }
		
		return result;
	}
	
	public void clean() {
		// Drops all records without notifying the listener.
		mRoot = new JSONObject();
	}
	
}
