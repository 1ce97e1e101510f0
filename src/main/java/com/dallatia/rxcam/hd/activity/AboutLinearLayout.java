/*
 * Shows a help page bundled in the app's assets inside a WebView, picking a language folder from
 * the device locale. The one-argument constructor inflates the layout and loads the default page.
 * refreshWeb swaps in a new page name and reloads through the same initView path, so every load
 * builds its URL from the latest name.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.util.AppUtil;

import java.io.IOException;

public class AboutLinearLayout extends LinearLayout {

	private WebView aboutDescView = null;
	private Context mContext;
	/**
	 * Base file name of the help page without the ".html" suffix; refreshWeb replaces it.
	 */
	private String webPageData = "Overview_pad";

	public AboutLinearLayout(Context context) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.about, this, true);
		this.mContext = context;
		initView();
	}

	public AboutLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshWeb(String homeData) {
		this.webPageData = homeData;
		initView();
	}

	private void initView() {
		// The WebView is looked up once and cached, so repeated refreshWeb calls reuse it.
		if (aboutDescView == null)
			aboutDescView = (WebView) findViewById(R.id.aboutdesc);

		String showData = "file:///android_asset/help-pad/help_doc_pad_en/"
				+ this.webPageData + ".html";
		String lang = AppUtil.getLocaleLanguage();
		if (lang.equals("zh-CN")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_zh/"
					+ this.webPageData + ".html";
		} else if (lang.equals("de-DE")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_de/"
					+ this.webPageData + ".html";
		} else if (lang.equals("zh-TW")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_tw/"
					+ this.webPageData + ".html";
		} else if (lang.equals("es-ES")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_es/"
					+ this.webPageData + ".html";
		} else if (lang.equals("fr-FR")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_fr/"
					+ this.webPageData + ".html";
		} else if (lang.equals("it-IT")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_it/"
					+ this.webPageData + ".html";
		} else if (lang.equals("nl-NL")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_nl/"
					+ this.webPageData + ".html";
		} else if (lang.equals("pt-PT")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_pt/"
					+ this.webPageData + ".html";
		} else if (lang.equals("ko-KR")) {
			showData = "file:///android_asset/help-pad/help_doc_pad_ko/"
					+ this.webPageData + ".html";
		}

		// Tests each entry name under help-pad as a substring of the whole URL, so the chosen
		// language folder counts as present if its name appears among the entries. If listing
		// throws IOException, exist stays false and the English page is used.
		boolean exist = false;
		try {
			String lst[] = mContext.getAssets().list("help-pad");
			for (int i = 0; i < lst.length; ++i) {
				if (showData.contains(lst[i])) {
					exist = true;
					break;
				}
			}
		} catch (IOException e) {
		}
		// Only the folder name is checked here, not the page file inside it.
		if (!exist) {
			showData = "file:///android_asset/help-pad/help_doc_pad_en/"
					+ this.webPageData + ".html";
		}

		aboutDescView.loadUrl(showData);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
