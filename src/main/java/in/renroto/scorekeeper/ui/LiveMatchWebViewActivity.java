/*
 * Shows the page whose address comes in the intent's "url" extra, in a full-screen WebView with an
 * indeterminate spinner centred over it while the page loads. The WebView is paused, resumed and
 * destroyed along with the activity.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LiveMatchWebViewActivity extends Activity {
	private static final String TAG = "renroto";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(rl);
		
		final ProgressBar mLoadingProgress = new ProgressBar(this);
		mLoadingProgress.setIndeterminate(true);
		mLoadingProgress.setBackgroundColor(Color.TRANSPARENT);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The spinner stays visible for any progress below 100 and is hidden once progress reaches
		// 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				Log.d(TAG, "LiveMatchWebViewActivity: progress=" + progress);
				mLoadingProgress.setVisibility((progress == 100) ? View.GONE : View.VISIBLE);
			}
		});
		// Returning true keeps navigation inside this WebView, but the tapped link is not opened:
		// the current page reloads instead.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.reload();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
		// The spinner is added after the WebView, so it is drawn on top of it.
		rl.addView(webView);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(mLoadingProgress, params);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "LiveMatchWebViewActivity: onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			// Cleared after destroy so the null checks in the other lifecycle methods skip the
			// destroyed view.
			webView = null;
		}
		super.onDestroy();
	}
	
}
