/*
 * Broadcasts a named JavaScript event from one web view to the other registered web views. Views
 * are keyed by getWebId and held through weak references in a concurrent map. Registering the same
 * id again replaces the earlier entry, and registration can happen while a dispatch is iterating.
 * dispatch filters each entry and hands the event to dispatchJsEvent only on views that pass every
 * check.
 */
package com.tencent.connect.webview.receiver;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.ui.CustomWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EventDispatcher {
	
	private static final String TAG = "EventDispatcher";
	
	/**
	 * Weak references keep the map from holding views alive. An entry whose view was collected
	 * stays in the map and is skipped by dispatch.
	 */
	private ConcurrentHashMap<String, WeakReference<CustomWebView>> mDispatcherMap;
	
	public EventDispatcher() {
		 mDispatcherMap = new ConcurrentHashMap<String, WeakReference<CustomWebView>>();
	}
	
	public void registerWebView(CustomWebView webView) {
		if(webView != null) 
			mDispatcherMap.put(webView.getWebId(), new WeakReference<CustomWebView>(webView));				
	}
	
	public void unregisterWebView(CustomWebView webView) {
		if(webView != null) 
			mDispatcherMap.remove(webView.getWebId());
	}
	
	public void dispatch(String webId, String key, JSONObject requestData, JSONObject requestContext, ArrayList<String> ids) {
		LogInterface log = WebViewManager.getInstance().getClient().mLog;
		log.d(TAG, "dispatchEvent, id=" + webId + " , event=" + key);
		// An empty map ends the call right after the first log line.
		if(mDispatcherMap == null || mDispatcherMap.size() <= 0) 
			return;
		log.d(TAG, "dispatchEvent, dispatcher count=" + mDispatcherMap.size());
		Set<Entry<String, WeakReference<CustomWebView>>> entrys = mDispatcherMap.entrySet();
		for(Entry<String, WeakReference<CustomWebView>> entry : entrys) {
			WeakReference<CustomWebView> ref = entry.getValue();
			CustomWebView webView = null;
			
			if(ref !=null && ref.get() != null) {
				webView = ref.get();
				// Skips the sender. For example, with views "a" and "b" registered, a dispatch
				// from "a" reaches only "b".
				if(TextUtils.equals(webId, webView.getWebId())) {
					log.w(TAG, "avoid dispatch self event");
					continue;
				}
			} else {
				log.w(TAG, "dispatch wrong, webView is recycle");
				continue;
			}
			
			// getContext is cast to Activity, so each registered view must have been created with
			// an Activity context. Views whose activity is finishing get nothing.
			Activity activity = (Activity) webView.getContext();
			if(activity == null || activity.isFinishing()) {
				continue;
			}
			
			// A null URL means no page has been loaded, so there is no script context to receive
			// the event.
			if(webView.getUrl() == null) {
				log.w(TAG, "avoid dispatch empty page event");
				continue;
			}
			
			log.d(TAG, "real dispatchEvent, id=" + webId + " , event=" + key);
			webView.dispatchJsEvent(key, requestData, requestContext);
		}
	}
}
