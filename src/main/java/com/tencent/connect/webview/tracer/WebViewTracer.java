/*
 * Records timestamps for named page-load milestones, keeping the first value for each key, and
 * turns them into durations for reporting. Every known key is seeded to 0 on construction. trace
 * writes a value only for a known key that is still 0, so repeat calls and unknown keys are
 * dropped. getReportTimeStamp returns gaps between consecutive TRACE_STATE entries followed by raw
 * TRACE_POINT values, and sets the reported flag.
 */
package com.tencent.connect.webview.tracer;

import android.os.SystemClock;

import java.util.HashMap;

/***
 * page 开始和结束的过渡状态，用于埋点计算; 有些字段，由于不是页面过渡的共有状态节点，单独列在一起
 * 方便分析
 *
 */
public class WebViewTracer {
	
	private static final String[] TRACE_STATE = new String[] { "pageClickTime", "webViewActivityOnCreateTime", "createBuilderTime",
		"startLoadUrlTime", "pageStartTime", "pageEndTime", "pageFinishTime"} ;
	
	/**
	 * Seeded into the map but not used by the report arrays. pageFinishTime is the same map key as
	 * in TRACE_STATE.
	 */
	private static final String[] WEB_TRACE_STATE = new String[] { "webPageClickTime", "webCreateBuilderTime",
		"webCreateBuilderTime", "webStartLoadUrlTime", "webPageStartTime", "pageFinishTime"} ;
	
	
	/**
	 * These values are copied unchanged into the report rather than turned into differences.
	 */
	private static final String[] TRACE_POINT = new String[]{ "buildLayoutTime", "initPluginEngineTime","buildWebViewTime",
	    "bindWebViewClientTime", "bindWebChromeClientTime", "initWebViewTime", "composeViewTime",
	    "webViewPreInitTime", "webViewGetKeyTime"};
	
	private boolean mHasReport;
	private HashMap<String, Long> mTimeMap;
	
	public WebViewTracer() {
	    mHasReport = false;
	    mTimeMap = new HashMap<String, Long>();
	    initTime();
	}
	
	private void initTime() {
	    for (String key : TRACE_STATE) {
	        mTimeMap.put(key, 0l); 
	    }
	    
	    for (String key : WEB_TRACE_STATE) {
	        mTimeMap.put(key, 0l);
	    }
	    
	    for (String key : TRACE_POINT) {
	        mTimeMap.put(key, 0l); 
	    }
	}
	
	public void traceState(String key) {
		// Uses uptimeMillis, so values passed directly to trace must come from the same clock to
		// give meaningful gaps.
		trace(key, SystemClock.uptimeMillis());
	}
	
	public boolean hasReport() {
	    return mHasReport;
	}
	
	public void trace(String key, long timeStamp) {
	    // 0 means unset, so a key holding 0 can still be overwritten.
	    if (mTimeMap.containsKey(key) && mTimeMap.get(key) == 0l) {
	    	mTimeMap.put(key, timeStamp);
	    }
	}
	
	public long[] getReportTimeStamp() {
	    mHasReport = true;
	    // 7 - 2 + 9 = 14 slots. Indices 0 to 4 hold the gaps from pageClick through pageEnd,
	    // leaving out pageEnd to pageFinish. Indices 5 to 13 hold the points.
	    long[] reportTimeCosts = new long[TRACE_STATE.length - 2 + TRACE_POINT.length];
	    int pos = 0;
	    for (pos = 0; pos < TRACE_STATE.length - 2; pos++) {
	        long start = mTimeMap.get(TRACE_STATE[pos]);
	        long end = mTimeMap.get(TRACE_STATE[pos + 1]);
	        // For example, start 100 and end 250 give 150. A missing or out-of-order pair gives 0.
	        if (end > start && end > 0 && start > 0) {
	            reportTimeCosts[pos] = end - start;
	        } else {
	            reportTimeCosts[pos] = 0l;
	        }
	    }
	    for (String point : TRACE_POINT) {
	        reportTimeCosts[pos] = mTimeMap.get(point);
	        pos++;
	    }
	    return reportTimeCosts;
	}
	
	public long getTotalCostTime() {
	    // Measures from click to pageEnd. It returns 0 when either value is unset or they are out
	    // of order.
	    long end = mTimeMap.get("pageEndTime");
	    long start = mTimeMap.get("pageClickTime");
	    if (end > start && start > 0) {
	        return end - start;
	    }
	    return 0l;
	}

	/**
	 * An unknown key returns 0, the same as a known key that is still unset.
	 */
	public long fetchTraceTime(String key) {
		if (mTimeMap == null) {
			return 0;
		} else if (mTimeMap.containsKey(key)) {
			return mTimeMap.get(key);
		} 
		return 0;
	}
}
