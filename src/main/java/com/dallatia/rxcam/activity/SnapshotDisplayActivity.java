/*
 * Shows one device's snapshots full screen in a swipeable pager, with buttons to run a slide show,
 * share and delete the current image. onCreate reads the device name, image name and start index
 * from the intent extras before building ImagePagerAdapter, whose constructor loads and sorts
 * mGirdList from the database; the pager, the page-change listener and deleteImage all index into
 * that list. The play button starts a Timer whose task posts message 701 to ProcessHandler, which
 * advances the pager on the main thread and wraps to the first image. Taps away from the buttons,
 * detected in dispatchTouchEvent, toggle the menu overlay.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ViewPagerFixed;
import com.dallatia.rxcam.customwidget.photoview.PhotoView;
import com.dallatia.rxcam.customwidget.stickygridheaders.YMComparator;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.ShareUtil;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SnapshotDisplayActivity extends AppBaseActivity {
    
    private ViewPagerFixed mViewPager;
    private String mDevName;
    private ImagePagerAdapter imagePagerAdapter;
    private TextView image_name;
    private TextView image_channel;
    private TextView image_devicename;

    private TextView image_position_text;

    private ButtonIcon mImagePlayBtn;
    private ButtonIcon mImageSendBtn;
    private ButtonIcon mImageDelBtn;
    private RelativeLayout snapshotMenuLayout;
    private LinearLayout snapshotMenuLayoutBottom;
    
    /**
     * Index of the image to open, from the "position" extra; it indexes mGirdList after sorting.
     */
    private int imagePostion = 0;
    private String imageDIR;
    private String imageName;
    private Timer playTimer;
    private boolean isImagePlaying;
    private Handler mHanlder;
    
    private float rawX,rawY;
    /**
     * Horizontal movement in pixels below which a released touch counts as a tap rather than a
     * swipe.
     */
    private final int FLING_MIN_DISTANCE = 10;
    
    /**
     * Images of mDevName in YMComparator order; the pager's page index is the index into this
     * list.
     */
    private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.snapshotdisplay);
        imageDIR=ApplicationAttr.getSnapshotImageDir();
        
        image_name = (TextView) findViewById(R.id.image_name_text);
        image_channel=(TextView)findViewById(R.id.image_channel_text);
        image_devicename=(TextView)findViewById(R.id.image_device_text);

        image_position_text = (TextView) findViewById(R.id.image_position_text);
        
		snapshotMenuLayout = (RelativeLayout) findViewById(R.id.snapshot_menu_layout);
		snapshotMenuLayoutBottom = (LinearLayout) findViewById(R.id.snapshot_menu_bottom_layout);
		
        initButtons();
        setHeadListener();
        
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            mDevName = bundle.getString("devicename");
            imageName=bundle.getString("imagename");
            imagePostion=bundle.getInt("position");
            
            image_devicename.setText(mDevName);
            image_name.setText(imageName);
        }

        mViewPager = (ViewPagerFixed) findViewById(R.id.snapshot_viewpager);
        // The adapter constructor fills mGirdList using mDevName, so the extras must be read
        // before this line.
        imagePagerAdapter = new ImagePagerAdapter(this);
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(imagePagerAdapter);
        // Set by hand because setCurrentItem to the index the pager is already on, which is 0,
        // does not fire onPageSelected; opening index 3 of 10 images shows "4/10".
        if (mGirdList.size() > 0 ) {
        	image_position_text.setText(imagePostion+1 + "/" + mGirdList.size());
		}
        mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
        mViewPager.setCurrentItem(imagePostion);
        
        if (bundle != null && mGirdList.size() > imagePostion) {
        	// Channels are stored zero-based and shown one-based, so stored channel 0 appears
        	// after the label as 1.
        	image_channel.setText(getString(R.string.channel)+(mGirdList.get(imagePostion).getChannel()+1));
		}
        
        // Created in onCreate on the main thread, so the handler uses the main looper and timer
        // messages are handled on the UI thread.
        mHanlder = new ProcessHandler(this);
    }
        
    @Override
	protected void onResume() {
    	application.addActivity(this);
    	initBroadcastReceiver(); 
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// Cancelling stops further 701 messages once the activity is gone.
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		super.onDestroy();
	}
	
	private void setHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.undo, R.string.title_menu_image, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
	
	View.OnClickListener imageBtnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.image_play_btn:
				autoPlayImage();
				break;
				
			case R.id.image_delete_btn:
				delImage();
				break;
				
			case R.id.image_send_btn:
				sendImage();
				break;
	
			default:
				break;
			}
		}
	};
	
	private void initButtons() {
        mImagePlayBtn = (ButtonIcon) findViewById(R.id.image_play_btn);
        mImageSendBtn = (ButtonIcon) findViewById(R.id.image_send_btn);
        mImageDelBtn = (ButtonIcon) findViewById(R.id.image_delete_btn);

        mImagePlayBtn.setOnClickListener(imageBtnListener);
        mImageSendBtn.setOnClickListener(imageBtnListener);
        mImageDelBtn.setOnClickListener(imageBtnListener);

    }
	
	/**
	 * Remembers where a touch went down; on release, a nearly stationary touch between the bottom
	 * of the delete button and the top of the bottom menu toggles the overlay, e.g. down at x=100
	 * and up at x=105 moves 5 pixels, under FLING_MIN_DISTANCE. The overlay is only hidden if the
	 * touch did not start inside the bottom menu's hit rectangle. The event is always passed on,
	 * so the pager still receives swipes and zooms.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawX=ev.getX();
			rawY=ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (ev.getY() > mImageDelBtn.getBottom()
					&& ev.getY() < snapshotMenuLayoutBottom.getTop()
					&& Math.abs(ev.getX()-rawX) < FLING_MIN_DISTANCE ) {
				if (snapshotMenuLayout.isShown()) {
					Rect rect = new Rect();
					snapshotMenuLayoutBottom.getHitRect(rect);
					if ( !rect.contains((int)rawX, (int)rawY) ) {
						snapshotMenuLayout.setVisibility(View.GONE);
					}
				}else {
					snapshotMenuLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
    
	/**
	 * Toggles the slide show: starting schedules the task after 500 ms and then every 2500 ms,
	 * stopping cancels it and restores the play icon.
	 */
	private void autoPlayImage(){
		if (isImagePlaying) {
			isImagePlaying=false;
			if(playTimer!=null){
				playTimer.cancel();
			    // A cancelled Timer cannot schedule again, so it is dropped and a fresh one is
			    // created on the next start.
			    playTimer=null;
			}
		    mImagePlayBtn.getIcon().setImageResource(R.drawable.img_play_1);
		}else {
			isImagePlaying=true;
			mImagePlayBtn.getIcon().setImageResource(R.drawable.img_play_pause);
			TimerTask task=new TimerTask() {
				
				@Override
				public void run() {
					// The timer runs on its own thread, so the task only posts a message and the
					// handler changes the pager on the UI thread.
					if (mHanlder != null) {
						mHanlder.sendEmptyMessage(701);
					}
				}
			};
			if(playTimer==null){
			     playTimer=new Timer();
			}
			playTimer.schedule(task, 500,2500);
		}
	}
	
	 /**
	  * Shares the current page's file with the device name and one-based channel in the body; it
	  * returns silently if the pager index is out of range or the file is missing or not a regular
	  * file.
	  */
	 private void sendImage() {
	    	
	        int item_position = mViewPager.getCurrentItem();
	        if (item_position < 0 || item_position >= mGirdList.size())
	            return;
	        String imagePath = imageDIR + mGirdList.get(item_position).getImageName();
	        File pictureFile = new File(imagePath);
	        if (!(pictureFile.exists() && pictureFile.isFile()))
	            return;

	        String subject = getString(R.string.subject) + " " + getString(R.string.app_name);
	        String body = "\n" + getString(R.string.device) + " : " + mDevName + "\n\n"
	                + getString(R.string.channel) + " : " + (mGirdList.get(item_position).getChannel() + 1);
	        ShareUtil.sharePicture(getString(R.string.choose_email_sender), subject, body,
	                pictureFile);
	        
	  }

    /**
     * Only the accept button deletes; cancel just lets the dialog close.
     */
    private void delImage() {
        Dialog dialog = new Dialog(this, getString(R.string.title_delete_image),
                getString(R.string.msg_confirm_delete_images), getString(R.string.bt_cancel),
                getString(R.string.confirm));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	deleteImage();
            }
        });
        dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	
            }
        });
        dialog.show();

    }
    
    /**
     * Advances one page with animation and wraps from the last image to the first, e.g. with 5
     * images index 4 goes to 0; with an empty list it also asks for 0.
     */
    private void playNextImage(){
		int currentNum = mViewPager.getCurrentItem();
		int newNum;
		if (currentNum < mGirdList.size()-1) {
			newNum = currentNum + 1;
		}else {
			newNum=0;
		}
		mViewPager.setCurrentItem(newNum,true);
	}
	
	/**
	 * Removes the current image's database row first, then the file if it exists, then the list
	 * entry; when nothing is left the screen is closed through onBackPressed.
	 */
	private void deleteImage() {
    	int item_position = mViewPager.getCurrentItem();
    	if (item_position == -1 || item_position >=mGirdList.size()) return;
    	String imagePath = imageDIR+mGirdList.get(item_position).getImageName();
    	File pictureFile = new File(imagePath);
    	deleteImageDB(mDevName, mGirdList.get(item_position).getImageName());
        if(pictureFile.exists()){
        	pictureFile.delete();
        }

        mGirdList.remove(item_position);
        if ( imagePagerAdapter.getCount()==0) {
			onBackPressed();
		}
        // The pager calls onPageSelected only when the current index changes (the last image
        // deleted), so the labels are set here when the next image takes the same index.
        if (item_position < mGirdList.size()) {
        	new ImagePageChangeListener().onPageSelected(item_position);
		}
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page,
        // so later images shift into the freed index.
        imagePagerAdapter.notifyDataSetChanged();
    }
    
    private void deleteImageDB(String DevcieName, String imageName) {
        DBhelper helper = DBhelper.getInstance(this);
        helper.deletePicture(DevcieName, imageName);
    }
    
    /**
     * Leaves mGirdList empty when the database helper or its database is unavailable or the device
     * name is empty; the sort fixes the order that the intent's position and the pager indexes
     * refer to.
     */
    private void getImagesFromDB() {
        mGirdList.clear();
        DBhelper helper = DBhelper.getInstance(this);
        if (helper == null || (helper != null && helper.getSqlDB() == null)) {
            return;
        }
        
        String DeviceName = mDevName;
        if (DeviceName.equals("")) return;
        List<MediaInfo> tmplist = helper.getImageMediaInfos(this, DeviceName);
        if (tmplist != null && tmplist.size() > 0) {
            mGirdList.addAll(tmplist);
            Collections.sort(mGirdList, new YMComparator());
        }
    }
    
    /**
     * Builds each page's view on demand from mGirdList; its constructor is where the list is first
     * loaded.
     */
    class ImagePagerAdapter extends PagerAdapter {
    	   
        private Context mContext;
        private LayoutInflater inflater;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
   
        public ImagePagerAdapter(Context ctx) {
        	getImagesFromDB();
            
            mContext = ctx;
            options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defaultimage)
            .showImageForEmptyUri(R.drawable.defaultimage)
            .showImageOnFail(R.drawable.defaultimage)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
            
            inflater = getLayoutInflater();
        }
       
        @Override
        public int getCount() {
            return mGirdList.size();
        }
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            
        	View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            
            String path = "file:///"+imageDIR+mGirdList.get(position).getImageName();
            Glide.with(mContext).load(path).asBitmap()
            .placeholder(R.drawable.defaultimage)
            .error(R.drawable.defaultimage).into(new BitmapImageViewTarget(imageView) {
            
            protected void setResource(Bitmap resource) {
                  super.setResource(resource);
              }

            @Override
              public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                  super.onResourceReady(resource, glideAnimation);
              }
            });
            
            view.addView(imageLayout, 0);
         
            return imageLayout;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager viewPager = (ViewPager) container;
            View view = (View) object;
            viewPager.removeView(view);
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the pager to destroy and recreate all pages on
            // notifyDataSetChanged, which keeps pages aligned with the list after a deletion
            // shifts indexes.
            return PagerAdapter.POSITION_NONE;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout as the page key, so an identity
            // comparison is enough.
            return view == object;
        }
       
    }
    
    class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    	@Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Updates the name, one-based channel and "position/total" labels for the selected index;
         * deleteImage also calls it directly.
         */
        @Override
        public void onPageSelected(int position) {
            image_name.setText(mGirdList.get(position).getImageName());
            image_channel.setText(getString(R.string.channel)+(mGirdList.get(position).getChannel()+1));
            image_position_text.setText(position + 1 + "/" + mGirdList.size());
        }
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Holds the activity only weakly so queued timer messages do not keep a destroyed activity
     * reachable; messages arriving after it is collected are dropped.
     */
    static class ProcessHandler extends Handler{

		WeakReference<SnapshotDisplayActivity> mWeakReference;

		public ProcessHandler(SnapshotDisplayActivity activity) {
			super();
			mWeakReference = new WeakReference<SnapshotDisplayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SnapshotDisplayActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			// 701 is the code posted by the slide-show timer task.
			case 701:
				activity.playNextImage();
				break;
			default:
				break;
			}

		}
	}
}
