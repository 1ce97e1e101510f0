package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.mediamanager.DualTalkManager;

/**
 * One video cell of the grids. Its viewer shows the stream state (loading text, playing frames,
 * stopped), the cell carries the snapshot flash, the PTZ direction marks, the talk button and,
 * on the phone, the add-channel button and the per-cell snapshot/record button.
 */
public class VideoViewerLayout extends FrameLayout {
	private static final int[] ARROW_IDS = { R.id.arrow_left, R.id.arrow_left_up, R.id.arrow_left_down,
			R.id.arrow_right, R.id.arrow_right_up, R.id.arrow_right_down, R.id.arrow_up, R.id.arrow_down };

	private VideoViewer mVideoViewer;
	private ImageView mShowImageView;
	private ButtonIcon mOperationBtn;
	private ImageView mDualTalkBtn;
	private Handler mHandler;
	private int mItemId;
	private int mOldPageIndex = 0;

	/**
	 * itemId is the cell's fixed id, kept as the add button's tag and sent with message 153 from
	 * the operation button. The add-button listeners and the handler are null on the tablet.
	 */
	public VideoViewerLayout(Context context, int itemId, Handler handler,
			View.OnTouchListener plusTouchListener, View.OnClickListener plusClickListener) {
		super(context);
		mItemId = itemId;
		mHandler = handler;
		LayoutInflater.from(context).inflate(R.layout.video_viewer_layout, this, true);
		int border = getResources().getDimensionPixelSize(R.dimen.cell_border);
		setPadding(border, border, border, border);
		setBgColor(true);

		mVideoViewer = new VideoViewer(plusTouchListener, plusClickListener);
		mShowImageView = (ImageView) findViewById(R.id.video_viewer_flash);
		mOperationBtn = (ButtonIcon) findViewById(R.id.video_viewer_operation_btn);
		mOperationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.obtainMessage(153, mItemId, 0).sendToTarget();
				}
			}
		});
		mDualTalkBtn = (ImageView) findViewById(R.id.video_viewer_talk_btn);
		mDualTalkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoViewer.mDvrId > 0) {
					DualTalkManager.getInstance().doDualtalk(mVideoViewer.mDvrId);
				}
			}
		});
	}

	public VideoViewer getVideoViewer() {
		return mVideoViewer;
	}

	/**
	 * Draws the current frame when the cell is playing.
	 */
	public void videoViewerDraw() {
		if (mVideoViewer.isPlaying) {
			mVideoViewer.mGLView.DrawFrame();
		}
	}

	/**
	 * true gives the normal border, false the selected one.
	 */
	public void setBgColor(boolean isNormal) {
		setBackgroundColor(getResources().getColor(isNormal ? R.color.cell_normal : R.color.cell_selected));
	}

	public void showImage() {
		mShowImageView.setVisibility(View.VISIBLE);
	}

	public void hideImage() {
		mShowImageView.setVisibility(View.GONE);
	}

	public View getShowImageView() {
		return mShowImageView;
	}

	/**
	 * Page the cell was on before the grid last changed its number of cells.
	 */
	public int getOldPageIndex() {
		return mOldPageIndex;
	}

	public void setOldPageIndex(int oldPageIndex) {
		mOldPageIndex = oldPageIndex;
	}

	/**
	 * Puts the viewer back to its plain look: no flash, no PTZ marks.
	 */
	public void pushVideoViewer() {
		hideImage();
		hidePTZArrowTool();
	}

	public void showDualTalkBtn() {
		mDualTalkBtn.setVisibility(View.VISIBLE);
	}

	public void hideDualTalkBtn() {
		mDualTalkBtn.setVisibility(View.GONE);
	}

	public void hidePTZArrowTool() {
		for (int id : ARROW_IDS) {
			findViewById(id).setVisibility(View.GONE);
		}
	}

	public ButtonIcon getmOperationBtn() {
		return mOperationBtn;
	}

	/**
	 * The stream state of the cell and the views that show it.
	 */
	public class VideoViewer {
		private OpenGLSurfaceView mGLView;
		private ProgressBar mLoadingBar;
		private TextView mInfoText;
		private ImageView mLivePlusImageBtn;
		private boolean hasPlusBtn;
		private boolean isPlaying = false;
		private int mDvrId = -1;

		VideoViewer(View.OnTouchListener plusTouchListener, View.OnClickListener plusClickListener) {
			mGLView = (OpenGLSurfaceView) findViewById(R.id.video_viewer_surface);
			mLoadingBar = (ProgressBar) findViewById(R.id.video_viewer_loading);
			mInfoText = (TextView) findViewById(R.id.video_viewer_text);
			mLivePlusImageBtn = (ImageView) findViewById(R.id.video_viewer_plus);
			mLivePlusImageBtn.setTag(Integer.valueOf(mItemId));
			hasPlusBtn = plusClickListener != null;
			if (hasPlusBtn) {
				mLivePlusImageBtn.setOnTouchListener(plusTouchListener);
				mLivePlusImageBtn.setOnClickListener(plusClickListener);
			}
			stopRefresh(-1, -1);
		}

		public OpenGLSurfaceView getGLView() {
			return mGLView;
		}

		public ImageView getmLivePlusImageBtn() {
			return mLivePlusImageBtn;
		}

		/**
		 * A stream is being opened: frames stop, the spinner and the text (if any) show.
		 */
		public void loadingRefresh(int dvrId, int channel, String text) {
			isPlaying = false;
			mGLView.setClearFlag(true);
			mLoadingBar.setVisibility(View.VISIBLE);
			showText(text);
			mLivePlusImageBtn.setVisibility(View.GONE);
		}

		/**
		 * The stream of (dvrId, channel) plays in this cell from now on.
		 */
		public void playRefresh(int dvrId, int channel, String name) {
			mDvrId = dvrId;
			mLoadingBar.setVisibility(View.GONE);
			mInfoText.setVisibility(View.GONE);
			mLivePlusImageBtn.setVisibility(View.GONE);
			mGLView.setRenderDevice(dvrId, channel);
			mGLView.setClearFlag(false);
			isPlaying = true;
			mGLView.DrawFrame();
		}

		/**
		 * The cell shows no stream any more.
		 */
		public void stopRefresh(int dvrId, int channel) {
			isPlaying = false;
			mDvrId = -1;
			mGLView.setClearFlag(true);
			mGLView.setRenderDevice(-1, -1);
			mLoadingBar.setVisibility(View.GONE);
			mInfoText.setVisibility(View.GONE);
			mLivePlusImageBtn.setVisibility(hasPlusBtn ? View.VISIBLE : View.GONE);
		}

		private void showText(String text) {
			if (text == null || text.length() == 0) {
				mInfoText.setVisibility(View.GONE);
			} else {
				mInfoText.setText(text);
				mInfoText.setVisibility(View.VISIBLE);
			}
		}
	}
}
