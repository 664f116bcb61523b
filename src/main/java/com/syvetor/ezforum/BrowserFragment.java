/*
 * Hosts a JavaScript-enabled web view for ActivityBrowser, with a progress bar and an ad banner.
 * onCreateView configures the view and wires four helpers that keep a reference to this fragment:
 * DownloadStartListener, BrowserChromeClient, BrowserWebViewClient and AdLayoutListener. These
 * helpers read and write its package-private fields, such as url, downloadFileName, progressBar
 * and adLaidOut. loadUrl and goBack use webView and adView, which are null until onCreateView has
 * run. The instance is retained across configuration changes.
 */
package com.syvetor.ezforum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.utils.AppUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class BrowserFragment extends Fragment {
	public WebView webView;
	ProgressBar progressBar;
	AdView adView;
	/**
	 * Set to true by AdLayoutListener once it has added the banner's margin, so the margin is
	 * applied only once.
	 */
	Boolean adLaidOut = false;
	/**
	 * url follows the page last loaded or navigated to and is also written by
	 * BrowserWebViewClient; downloadFileName is chosen by DownloadStartListener and read when the
	 * download is enqueued.
	 */
	String url, downloadFileName;
	ActivityBrowser activity;
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private ForumDatabaseHelper cache;

	public BrowserFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = new ForumDatabaseHelper(getActivity().getApplicationContext());
		setRetainInstance(true);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity was assigned in onAttach, which runs earlier, so setup reaches the attached
		// ActivityBrowser after this fragment's views exist.
		activity.setup();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be an ActivityBrowser.
		this.activity = (ActivityBrowser) activity;
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browser, container,
				false);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		webView = (WebView) view.findViewById(R.id.browserView);
		webView.setVisibility(View.VISIBLE);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDisplayZoomControls(false);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		// Every request from this view sends this fixed mobile user agent instead of the device's
		// default one.
		webSetting.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		webView.clearHistory();

		webView.setDownloadListener(new DownloadStartListener(this));
		webView.setWebChromeClient(new BrowserChromeClient(this));
		webView.setWebViewClient(new BrowserWebViewClient(this));
		adView = (AdView) view.findViewById(R.id.ad);
		// AdLayoutListener reads adView, webView and adLaidOut from this fragment, all of which
		// are set by this point.
		adView.addOnLayoutChangeListener(new AdLayoutListener(this));
		return view;
	}

	
	/**
	 * Needs onCreateView to have run, since it uses webView and adView. Each call also requests a
	 * fresh banner ad, with the emulator registered as a test device.
	 */
	public void loadUrl(String url) {
		this.url = url;
		AppUtils.doNothing("fragmentBrowser cookies=" + CookieManager.getInstance().getCookie(url));
		AppUtils.doNothing("fragmentBrowser url=" + this.url);
		webView.loadUrl(this.url);
		// build the ad request and load it into the banner
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build();
		adView.loadAd(adRequest);
	}
	
	public void reload() {
		AppUtils.doNothing("reload");
		webView.reload();
	}
	
	/**
	 * Steps back through the web view's history; when there is no earlier page, for example on the
	 * first page loaded, it finishes the host activity instead.
	 */
	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner and closes the database helper before the superclass teardown.
		adView.destroy();
		cache.closeDatabase();
		cache.close();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The banner is paused and resumed in step with the fragment.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		adView.resume();
		super.onResume();
	}
	
}
