/*
 * Drives a builder through six stages in a fixed order: pre-init, layout, web view creation, view
 * composition, web view build and URL load. curStep stores the next stage to run, so construct can
 * be called several times with rising step values to spread the build over calls. Each of the
 * first five stages is timed with SystemClock.uptimeMillis and reported through the builder's
 * trace. A summary of those times is logged whenever construct gets past the load stage.
 */
package com.tencent.connect.webview.build;

import android.content.Intent;
import android.os.SystemClock;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;

class WebViewDirector {

    private static final String TAG = "WebViewDirector";

    private IWebViewBuilder mWebViewBaseBuilder;

    private long mBuildWebViewTime = 0;
    private long mBuildLayoutTime = 0;
    private long mComposeViewTime = 0;
    private long mInitWebViewTime = 0;
    private long mPreInitTime = 0;

    /**
     * Index of the next stage to run, from 0 to 6; each stage increments it when it finishes, and
     * 6 means everything has run.
     */
    private int curStep = 0;

    WebViewDirector(IWebViewBuilder builder) {
        mWebViewBaseBuilder = builder;
        curStep = 0;
    }

    /**
     * Runs the pending stages up to index step, inclusive. For example, with curStep 3 and step 1,
     * the compose check sees 3 > 1 and returns, so nothing runs and no summary is logged. With
     * step 5 or more, every remaining stage runs. Calling again after all stages are done skips
     * them all and only logs the stored times.
     */
    void construct(Intent intent, int step) {
        if (mWebViewBaseBuilder == null) {
            return;
        }
        // PRE_INIT
        if (curStep <= 0) {
            if (curStep > step) {
                return;
            }
            long start = SystemClock.uptimeMillis();
            // Both pre-init actions are optional and depend on boolean extras that default to
            // false. With a null Intent both are skipped, but the stage still counts as done.
            if (intent != null && intent.getBooleanExtra("pre_init_webview_plugin", false)) {
                mWebViewBaseBuilder.preInitWebViewPlugin();
            }
            if (intent != null && intent.getBooleanExtra("pre_get_key", false)) {
                WebAccelerateHelper.getInstance().preGetKey(intent);
            }
            mPreInitTime = SystemClock.uptimeMillis() - start;
            mWebViewBaseBuilder.trace("webViewPreInitTime", mPreInitTime);
            curStep++;
        }

        // BUILD_LAYOUT
        if (curStep <= 1) {
            if (curStep > step) {
                return;
            }
            long start = SystemClock.uptimeMillis();
            mWebViewBaseBuilder.buildLayout();
            mBuildLayoutTime = SystemClock.uptimeMillis() - start;
            mWebViewBaseBuilder.trace("buildLayoutTime", mBuildLayoutTime);
            curStep++;
        }

        // INIT_WEB_VIEW
        if (curStep <= 2) {
            if (curStep > step) {
                return;
            }
            long start = SystemClock.uptimeMillis();
            mWebViewBaseBuilder.initWebView();
            mInitWebViewTime = SystemClock.uptimeMillis() - start;
            mWebViewBaseBuilder.trace("initWebViewTime", mInitWebViewTime);
            curStep++;
        }

        // COMPOSE_VIEW
        if (curStep <= 3) {
            if (curStep > step) {
                return;
            }
            long start = SystemClock.uptimeMillis();
            mWebViewBaseBuilder.composeView();
            mComposeViewTime = SystemClock.uptimeMillis() - start;
            mWebViewBaseBuilder.trace("composeViewTime", mComposeViewTime);
            curStep++;
        }

        // BUILD_WEB_VIEW
        if (curStep <= 4) {
            if (curStep > step) {
                return;
            }
            long start = SystemClock.uptimeMillis();
            mWebViewBaseBuilder.buildWebView();
            mBuildWebViewTime = SystemClock.uptimeMillis() - start;
            mWebViewBaseBuilder.trace("buildWebViewTime", mBuildWebViewTime);
            curStep++;
        }

        // LOAD_URL
        if (curStep <= 5) {
            if (curStep > step) {
                return;
            }
            // The load stage is not timed, and its time is not part of the summary.
            mWebViewBaseBuilder.loadUrl();
            curStep++;
        }

        // Only reached when nothing returned early. Times for stages that did not run in this call
        // keep their earlier values, or 0 if they never ran.
        StringBuilder sb = new StringBuilder();
        sb.append("mPreInitTime : ");
        sb.append(mPreInitTime);
        sb.append(", mBuildLayoutTime : ");
        sb.append(mBuildLayoutTime);
        sb.append(", mInitWebViewTime ");
        sb.append(mInitWebViewTime);
        sb.append(", mComposeViewTime ");
        sb.append(mComposeViewTime);
        sb.append(", mBuildWebViewTime ");
        sb.append(mBuildWebViewTime);

        WebViewManager.getInstance().getClient().mLog.i(TAG, sb.toString());

    }

}
