/*
 * Shows the terms page in a WebView and lets the user accept or reject it before the app's main
 * screen. The page address depends on the device locale. A progress dialog covers each page load,
 * and a refresh button appears when there is no network or a load fails. Accepting posts message
 * 100 to ProcessHandler, which runs the same one-time library setup as StartupActivity and opens
 * the tablet or phone main screen. Rejecting, or pressing back, commits "isFirstIn" as true in the
 * "first_in" preferences, so the next launch shows the terms again.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.hd.activity.MainFragmentActivity;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

public class TermsActivity extends AppBaseActivity {
	private static final String TAG = "TermsActivity";
	private ButtonIconText mAcceptBtn;
	private ButtonIconText mRejectBtn;
	private ImageView mRefreshBtn;
	private WebView mTermsDescView = null;
	private Handler mTermHandler = null;
	/**
	 * Set when the refresh button starts a load; cleared when a page finishes or fails.
	 */
	private boolean isClickFresh = false;
	private String url;
	/**
	 * Shown in onPageStarted and dismissed in onPageFinished or onReceivedError.
	 */
	ProgressDialog dialog;

	View.OnClickListener termsBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			// Acceptance goes through the handler, which does the setup and navigation.
			case R.id.bt_accept_terms:// 同意
				if (mTermHandler != null) {
					mTermHandler.sendEmptyMessage(ProcessHandler.TERMS_MSG_ACCEPT_CLICK);
				}
				break;
			case R.id.bt_reject_terms:// 拒绝
				// Committing true keeps the app in first-launch state, so StartupActivity routes
				// here again next time.
				SharedPreferences preferences = getSharedPreferences("first_in", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// 存入数据
				editor.putBoolean("isFirstIn", true);
				// 提交修改
				editor.commit();
				finish();
				break;
			// The button is hidden while loading; onReceivedError shows it again if this attempt
			// fails too.
			case R.id.refresh_webview:// 刷新
				loadUrl();
				mRefreshBtn.setVisibility(View.GONE);
				isClickFresh = true;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		mTermHandler = new ProcessHandler(this);
		mTermsDescView = (WebView) findViewById(R.id.termssrc);
		dialog = new ProgressDialog(this);

		initView();
		
		// Offline, no load is attempted and only the refresh button is offered.
		if(!isNetworkConnected(this))
		{
			mRefreshBtn.setVisibility(View.VISIBLE);
		} else {
			loadUrl();
		}
	}

	public void initView() {
		mAcceptBtn = (ButtonIconText) findViewById(R.id.bt_accept_terms);
		mAcceptBtn.setBackgroundResource(R.drawable.background_button_terms_text);
		mAcceptBtn.getTextView().setTextColor(Color.WHITE);
		mAcceptBtn.setOnClickListener(termsBtnOnClickListener);
		mRejectBtn = (ButtonIconText) findViewById(R.id.bt_reject_terms);
		mRejectBtn.setBackgroundResource(R.drawable.background_button_terms_text);
		mRejectBtn.getTextView().setTextColor(Color.WHITE);
		mRejectBtn.setOnClickListener(termsBtnOnClickListener);
		mRefreshBtn = (ImageView) findViewById(R.id.refresh_webview);
		mRefreshBtn.setOnClickListener(termsBtnOnClickListener);
		
		// English is the fallback page.
		url = "http://terms.example/conditions_en_EN.html";

		String language = AppUtil.getLocaleLanguage();
		// Matching is on the exact tag, so "de-DE" picks the German page while, for example,
		// "de-AT" keeps the English one.
		if (language.equals("de-DE")) {
			url = "http://terms.example/conditions_de_DE.html";
		} else if (language.equals("es-ES")) {
			url = "http://terms.example/conditions_sp_SP.html";
		} else if (language.equals("fr-FR")) {
			url = "http://terms.example/conditions_fr_FR.html";
		} else if (language.equals("it-IT")) {
			url = "http://terms.example/conditions_it_IT.html";
		} else if (language.equals("nl-NL")) {
			url = "http://terms.example/conditions_nl_NL.html";
		} else if (language.equals("pt-PT")) {
			url = "http://terms.example/conditions_pt_PT.html";
		}
		mTermsDescView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The isShowing check avoids dismissing a dialog that was never shown or is
				// already gone.
				if (dialog.isShowing())
					dialog.dismiss();
				mTermsDescView.setVisibility(View.VISIBLE);
				isClickFresh = false;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					 String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (dialog.isShowing())
					dialog.dismiss();
				mRefreshBtn.setVisibility(View.VISIBLE);
				isClickFresh = false;
			}
			@Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Returning true after loading it here keeps link navigation inside this WebView
		        // rather than another app.
		        mTermsDescView.loadUrl(url);
				return true;
		     }
			
			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            dialog.show();
			}
		});
	}

	@Override
	public void onResume() {
		// Registers with the application's activity list; onDestroy removes it again.
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back counts as a rejection, with the same preference write as the reject button.
		SharedPreferences preferences = getSharedPreferences("first_in", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putBoolean("isFirstIn", true);
		// 提交修改
		editor.commit();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void loadUrl() {
		// loadUrl can be reached from a refresh click, so it guards against the view not being
		// set.
		if (mTermsDescView != null) {
			mTermsDescView.loadUrl(url);
		}
	}
	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {  
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null) {  
                return mNetworkInfo.isAvailable();  
            }  
        }  
        return false;  
    }  
	/**
	 * Holds the activity weakly, like StartupActivity's handler, and ignores the message once the
	 * activity has been collected.
	 */
	static class ProcessHandler extends Handler {
		static final int TERMS_MSG_ACCEPT_CLICK = 100;
		WeakReference<TermsActivity> mWeakReference;

		public ProcessHandler(TermsActivity act) {
			mWeakReference = new WeakReference<TermsActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			TermsActivity act = mWeakReference.get();
			if (act == null) {
				return;
			}
			if (msg.what == TERMS_MSG_ACCEPT_CLICK) {
				SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
				// Shared flag with StartupActivity, so the setup and the device load from the
				// database run at most once while it stays set.
				if(!Intents.isInitLib)
				{
					AppUtil.init(act);
					AppUtil.loadAllDevicesFromDB(act);
					Intents.isInitLib = true;
				}

				SharedPreferences regStatusPref = act.getSharedPreferences("reg_status",
						Context.MODE_PRIVATE);
				@SuppressWarnings("unused")
				int regStatus = regStatusPref.getInt("reg_status", 0);

						Intent intent = new Intent();
						// The terms are already accepted here, so only the tablet-or-phone choice
						// remains.
						if(AppUtil.isTable){
							intent.setClass(act, MainFragmentActivity.class);
						}else{
							intent.setClass(act, MainActivity.class);
						}

						act.startActivity(intent);
						act.finish();
			}
		}
	}
}
