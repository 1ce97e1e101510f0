package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.hd.customadapter.HelpMenuListAdapter;

/**
 * Help topics on the left (HelpMenuListAdapter) and the chosen topic's page on the right
 * (AboutLinearLayout). Shared by the tablet's Help tab and the phone's help screen.
 */
public class HelpLinearLayout extends LinearLayout {

	/**
	 * Page names under help-pad/help_doc_pad_<lang>/, in the order of HelpMenuListAdapter's topics.
	 */
	private static final String[] HELP_PAGES = {"Overview_pad", "Live_pad", "RemotePlayback_pad",
			"LocalPlayback_pad", "ImageManager_pad", "SystemManager_pad"};

	private static final int[] HELP_TITLES = {R.string.help_summary, R.string.help_live,
			R.string.help_remote_playback, R.string.help_local_playback, R.string.help_img_mgr,
			R.string.help_system_mgr};

	private HelpMenuListAdapter mHelpMenuListAdapter;
	private AboutLinearLayout mAboutLinearLayout;

	/**
	 * The handler is the host's; the help pages send it nothing.
	 */
	public HelpLinearLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.help_linear_layout, this, true);
		initView(context);
	}

	private void initView(Context context) {
		mAboutLinearLayout = new AboutLinearLayout(context);
		((FrameLayout) findViewById(R.id.help_page_content)).addView(mAboutLinearLayout);

		mHelpMenuListAdapter = new HelpMenuListAdapter(context);
		mHelpMenuListAdapter.setmSelectedTag(HELP_TITLES[0]);
		ListView listView = (ListView) findViewById(R.id.help_menu_list);
		listView.setAdapter(mHelpMenuListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's rows keep the id of the row they were first inflated for, so the
				// topic is taken from the position.
				mHelpMenuListAdapter.setmSelectedTag(HELP_TITLES[position]);
				mHelpMenuListAdapter.notifyDataSetChanged();
				mAboutLinearLayout.refreshWeb(HELP_PAGES[position]);
			}
		});
	}
}
