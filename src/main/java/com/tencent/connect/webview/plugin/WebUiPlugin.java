/*
 * Template base for JS bridge plugins. handleJsRequest accepts a request only when it is a
 * JsBridgeParserResult whose business name equals the subclass's getBusinessName, then passes it
 * to the subclass's doHandleJsRequest on the main thread. Calls from other threads are posted to
 * the web view's queue, so the return value reports acceptance before handling has run.
 */
package com.tencent.connect.webview.plugin;

import android.os.Looper;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;

import java.lang.ref.WeakReference;

/**
 * 该类用于模板化处理JS通信消息请求。
 * <br>处理请求放在UI线程中处理。
 */
abstract class WebUiPlugin extends WebViewPlugin {

	@Override
	protected boolean handleJsRequest(final CustomWebView webView,
			final ParserResult parserResult) {
		if (webView == null) {
			return false;
		} else {
			boolean canHandle = canHandleJsRequest(webView, parserResult);
			if (canHandle) {
				// Off the main thread, only a weak reference is captured, so a web view released
				// before the posted task runs is skipped rather than kept alive.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					final WeakReference<CustomWebView> webViewPtr = new WeakReference<CustomWebView>(
							webView);
					webView.post(new Runnable() {
						public void run() {
							if (webViewPtr.get() != null) {
								doHandleJsRequest(webViewPtr.get(), parserResult);
							}
						}
					});
				} else {
					doHandleJsRequest(webView, parserResult);
				}
			}
			// True means the request belongs to this plugin, even while its handling is still
			// waiting on the queue.
			return canHandle;
		}
	}

	protected abstract void doHandleJsRequest(final CustomWebView webView,
			ParserResult parserResult);

	/**
	 * 判断请求是否属于本插件的业务。
	 * @param webView
	 * @param parserResult
	 * @return
	 */
	private boolean canHandleJsRequest(CustomWebView webView,
			ParserResult parserResult) {
		LogInterface log = WebViewManager.getInstance().getClient().mLog;
		// Refuses a null web view or result and any other ParserResult type. The name comparison
		// is case-sensitive, refuses a null name, and needs getBusinessName to be non-null.
		if (webView == null || parserResult == null) {
			log.w(TAG, "canHandleJsRequest error, webview:"
					+ (webView == null ? "null" : "nonull") + " result:"
					+ (parserResult == null ? "null" : "nonull"));
			return false;
		} else {
			if (parserResult instanceof JsBridgeParserResult) {
				String businessName = ((JsBridgeParserResult) parserResult).businessName;
				if (this.getBusinessName().equals(businessName)) {
					log.i(TAG, "canHandleJsRequest:"
							+ this.getBusinessName());
					return true;
				} else {
					log.i(TAG, "can't handleJsRequest:"
							+ this.getBusinessName());
					return false;
				}
			} else {
				log.i(TAG, "can't handleJsRequest:"
						+ this.getBusinessName());
				return false;
			}
		}
	}
}
