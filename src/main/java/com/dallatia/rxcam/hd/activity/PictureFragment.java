/*
 * Shows stored snapshots as an expandable list of groups and children, a thumbnail grid for the
 * chosen child, and a swipeable full-screen gallery, and deletes pictures from any of these views.
 * The list, grid and pager all read shared lists: listGroups feeds the list, and mMediaInfoList, a
 * copy of the chosen child's media, feeds both the grid and the pager. Delete buttons open a
 * PromptDialog that carries mHandler; the handler's 502 branch calls progressDialogOperation,
 * which picks one of three delete paths. Each path changes the in-memory lists on the main thread,
 * refreshes the adapters, then deletes database rows and files, mostly on a background thread that
 * posts back 0 or 176 to refresh again. onActivityCreated must find the views before onResume
 * builds the grid and gallery and loads the data.
 */
package com.dallatia.rxcam.hd.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuExpandableListView;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.photoview.PhotoView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.hd.customadapter.CustomExpandableAdapter;
import com.dallatia.rxcam.hd.customadapter.ImgVideoAdapter;
import com.dallatia.rxcam.hd.customwigdet.PromptDialog;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle state is rebuilt per start: onStop detaches the content views and clears isResume, so
 * the next onResume reattaches the grid, reloads groups and makes a fresh handler and progress
 * dialog.
 */
public class PictureFragment extends Fragment {

    private static final String TAG = "PictureFragment";

    /**
     * This same instance is given to the expandable adapter at creation, so getAllPictures clears
     * and refills it in place rather than assigning a new list.
     */
    private List<GroupInfo> listGroups = new ArrayList<GroupInfo>();

    private DevicesManager mDevicesManager;
    private DBhelper mDBhelper;
    private SCDevice mScDevice;

    private FrameLayout mDeviceListLayout;
    private SwipeMenuExpandableListView mPictureExpandableListView = null;
    private CustomExpandableAdapter mPictureExpandableAdapter = null;

    private LinearLayout mPictureContentLayout;
    private LinearLayout mPictureTool;
    private View mPicturesView;
    private GridView mPictureGridView;
    private ImgVideoAdapter mImageAdapter;


    private ButtonIconText mDeleteBtn;
    private ButtonIconText mClearBtn;
    private ButtonIconText mCancelBtn;

    private View mPicturesGalleryView;
    private RelativeLayout mPictureGalleryTitle;
    private TextView mShowPictureInfoTextView;
    private ButtonIcon mGobackImageView;
    private ViewPager mViewPager;
    private LinearLayout mDeleteToolLayout;
    private ButtonIconText mDeletePageViewerBtn;
    private PictureViewPageAdapter mPictureViewPageAdapter = null;

    /**
     * Must stay index-aligned with the selected child's own media list, because the delete paths
     * remove the same index from both lists.
     */
    private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
    /**
     * -1 means no child has been chosen yet; a child click sets both positions together.
     */
    private int mCurrGroupPos = -1;
    private int mCurrChildPos = -1;

    /**
     * Lets a repeated onResume without an onStop in between skip rebuilding views and reloading
     * data.
     */
    private boolean isResume = false;

    /**
     * Built in onResume on the main thread, so its messages, including those posted by the delete
     * threads, run on the main thread.
     */
    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    private PromptDialog mPromptDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.picture_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both must run before onResume, which uses mDBhelper, mDeviceListLayout and the buttons
        // found here.
        initDevice();
        initPictureListView();
    }

    @Override
    public void onResume() {
        // Already set up since the last onStop, so only the superclass call is needed.
        if (isResume) {
            super.onResume();
            return;
        }
        // The grid is placed in the content area now; the gallery is only inflated and given a new
        // pager adapter, and is shown later by a grid tap.
        showPicturesViews();
        mDeviceListLayout.setVisibility(View.VISIBLE);
        showPictureGalleryView();
        getAllPictures();
        mPictureExpandableAdapter.notifyDataSetChanged();
        // A new handler each time; dialogs set up earlier keep whatever handler they were given,
        // and mHandler is reassigned before any new dialog is shown.
        mHandler = new ProcessHandler(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMsgText(R.string.deleting_files);
        super.onResume();
        isResume = true;
    }

    /**
     * A null result from the database leaves the group list empty rather than failing.
     */
    private void getAllPictures() {
        listGroups.clear();
        List<GroupInfo> listInfos = mDBhelper.loadPictureData();
        if (listInfos != null) {
            listGroups.addAll(listInfos);
        }
    }

    /**
     * Reloads the grid from the selected child when returning from the gallery. If the positions
     * are unset or the group index is past the end, for example mCurrGroupPos 2 with only 2 groups
     * left, both positions reset to -1 and the grid keeps its current contents.
     */
    private void reShowPictureView() {
        if (mMediaInfoList.size() <= 0)
            return;
        if (listGroups == null || listGroups.size() <= mCurrGroupPos || mCurrGroupPos == -1
                || mCurrChildPos == -1) {
            mCurrGroupPos = -1;
            mCurrChildPos = -1;
        } else {
            ChildInfo childInfo = (ChildInfo) mPictureExpandableAdapter.getChild(mCurrGroupPos,
                    mCurrChildPos);
            showSelectPictureView(childInfo.getMediaInfoList());
        }
        mDeviceListLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStop() {
        // Detaches the pager pages and the grid or gallery; isResume cleared below makes the next
        // onResume put the grid back.
        mViewPager.removeAllViews();
        mPictureContentLayout.removeAllViews();
        super.onStop();
        isResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each singleton is fetched only once per fragment instance, so mScDevice.init runs only the
     * first time this fragment gets the device.
     */
    private void initDevice() {
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
    }

    private void initPictureListView() {
        // Looked up through the activity, so this only works once the fragment's layout is
        // attached, which onActivityCreated guarantees.
        mDeviceListLayout = (FrameLayout) getActivity().findViewById(R.id.picture_list_layout);
        mPictureExpandableListView = (SwipeMenuExpandableListView) getActivity().findViewById(R.id.picture_list_expandble);
        mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(), listGroups, 0);
        mPictureExpandableListView.setAdapter(mPictureExpandableAdapter);
        initSwipeMenuListView();
        mPictureExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Selection flags are cleared on the old grid list before it is replaced, and the
            // delete label loses any count. Returning false leaves the click unconsumed.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                ChildInfo childInfo = (ChildInfo) mPictureExpandableAdapter.getChild(groupPosition, childPosition);
                mCurrGroupPos = groupPosition;
                mCurrChildPos = childPosition;
                cancelSel();
                mDeleteBtn.getTextView().setText(R.string.bt_delete);
                showSelectPictureView(childInfo.getMediaInfoList());
                return false;
            }
        });
        mPictureContentLayout = (LinearLayout) getActivity().findViewById(R.id.picture_items_content);
        mPictureTool = (LinearLayout) getActivity().findViewById(R.id.picture_tool);
        // Hidden until a long press; its visibility is the flag that tells the grid it is in
        // selection mode.
        mPictureTool.setVisibility(View.GONE);
        mDeleteBtn = (ButtonIconText) getActivity().findViewById(R.id.delete_picture);
        mDeleteBtn.setOnClickListener(btnOnClickListener);
        mClearBtn = (ButtonIconText) getActivity().findViewById(R.id.clear_picture);
        mClearBtn.setOnClickListener(btnOnClickListener);
        mCancelBtn = (ButtonIconText) getActivity().findViewById(R.id.cancel_picture);
        mCancelBtn.setOnClickListener(btnOnClickListener);
        mPromptDialog = new PromptDialog(getActivity());
    }

    /**
     * Called with the confirmed dialog's message id and flag. The single-delete id with true
     * deletes the grid selection, the same id with false deletes the current gallery page, and the
     * delete-all id removes the whole selected child.
     */
    private void progressDialogOperation(int msg_id, boolean isdelet_item) {    //删除图片
        if (msg_id == R.string.msg_confirm_delete_images) {
            if (isdelet_item) {
                deleteSelPicture();
                mDeleteBtn.getTextView().setText(R.string.bt_delete);
            } else {
                deleteSelPictureInCurrPage();
            }
        } else if (msg_id == R.string.msg_confirm_delete_images_all) {
            deleteSelListChild();
            mPictureTool.setVisibility(View.GONE);
        }
    }

    View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Needs at least one selected thumbnail; with none, no dialog is shown.
            if (v.getId() == R.id.delete_picture) {
                if (mMediaInfoList.size() <= 0)
                    return;
                if (getAllSelViews() > 0) {
                    mPromptDialog.setDialogInfo(R.string.title_delete_image,
                            R.string.msg_confirm_delete_images,
                            R.string.bt_delete, R.string.bt_cancel, 502, true, mHandler);
                    mPromptDialog.show();
                }
            } else if (v.getId() == R.id.clear_picture) {
                if (mMediaInfoList.size() <= 0)
                    return;
                // Clearing the child needs no selection, only a non-empty grid; the flag false is
                // ignored on this path.
                mPromptDialog.setDialogInfo(R.string.title_delete_image,
                        R.string.msg_confirm_delete_images_all,
                        R.string.bt_delete, R.string.bt_cancel, 502, false, mHandler);
                mPromptDialog.show();
            } else if (v.getId() == R.id.cancel_picture) {
                // Leaves selection mode: flags cleared, then the toolbar is hidden so grid taps
                // open the gallery again.
                cancelSel();
                mPictureTool.setVisibility(View.GONE);
            } else if (v.getId() == R.id.goback_btn) {
                gobackShowPictures();
            } else if (v.getId() == R.id.delete_gallery_picture) {
                if (mMediaInfoList.size() <= 0)
                    return;
                // Same message id as the grid delete but with false, which routes to deleting only
                // the page on screen.
                mPromptDialog.setDialogInfo(R.string.title_delete_image,
                        R.string.msg_confirm_delete_images,
                        R.string.bt_delete, R.string.bt_cancel, 502, false, mHandler);
                mPromptDialog.show();
            }
        }

    };

    // 显示图片选择图片界面
    private void showPicturesViews() {
        // Inflated and wired once per fragment instance; later calls only reattach the existing
        // view.
        if (mPicturesView == null) {
            mPicturesView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.sel_picture_views, null, true);
            mPictureGridView = (GridView) mPicturesView
                    .findViewById(R.id.picture_gridview);
            // The grid adapter reads mMediaInfoList directly, so filling or clearing that list
            // plus notifyDataSetChanged is how the grid changes.
            mImageAdapter = new ImgVideoAdapter(getActivity(), mMediaInfoList, 0);
            mPictureGridView.setAdapter(mImageAdapter);
            mPictureGridView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, int position, long id) {
                            // Enters selection mode by showing the toolbar and resetting the
                            // delete label.
                            mPictureTool.setVisibility(View.VISIBLE);
                            mDeleteBtn.getTextView().setText(R.string.bt_delete);
                            return false;
                        }
                    });

            mPictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // While the toolbar is visible a tap toggles that item's selection and
                    // background. The label then shows the count, for example three selected gives
                    // the delete text followed by "(3)".
                    if (mPictureTool.isShown()) {
                        MediaInfo mediaInfo = mMediaInfoList.get(position);
                        if (mediaInfo.isSelect()) {
                            mediaInfo.setSelect(false);
                            view.setBackgroundResource(R.color.white);
                        } else {
                            mediaInfo.setSelect(true);
                            view.setBackgroundResource(R.color.sel_picture_color);
                        }
                        int selViews = getAllSelViews();
                        if (selViews > 0) {
                            mDeleteBtn
                                    .getTextView()
                                    .setText(
                                            getString(R.string.bt_delete)
                                                    + "("
                                                    + selViews
                                                    + ")");
                        } else {
                            mDeleteBtn
                                    .getTextView()
                                    .setText(
                                            getString(R.string.bt_delete));
                        }
                    } else {
                        // Outside selection mode a tap opens the gallery at the tapped index and
                        // hides the group list.
                        addPictureGalleryView(position);
                        mDeviceListLayout.setVisibility(View.GONE);
                    }

                }
            });

        }
        // The content area holds one view at a time, either this grid or the gallery.
        mPictureContentLayout.removeAllViews();
        mPictureContentLayout.addView(mPicturesView);
    }

    /**
     * Counts flagged items in one pass; zero when the list is empty.
     */
    private int getAllSelViews() {
        int selViews = 0;
        for (MediaInfo mediaInfo : mMediaInfoList) {
            if (mediaInfo.isSelect()) {
                selViews++;
            }
        }
        return selViews;
    }

    // 显示对应选中的图片列表
    private void showSelectPictureView(List<MediaInfo> listMedia) {
        // The grid list is cleared and refilled with the child's items rather than replaced,
        // because both adapters hold this instance. A null or empty source just leaves it empty.
        mMediaInfoList.clear();
        if (listMedia != null && listMedia.size() > 0) {
            mMediaInfoList.addAll(listMedia);
        }
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Clears flags on the current grid list only; the grid is redrawn so highlighted backgrounds
     * reset.
     */
    private void cancelSel() {
        for (MediaInfo mediaInfo : mMediaInfoList) {
            if (mediaInfo.isSelect()) {
                mediaInfo.setSelect(false);
            }
        }
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every image of the current child from the database and the snapshot directory. It
     * also removes the child, and the group too if that leaves it empty. The lists change and the
     * adapters are notified on the main thread before the background delete starts.
     */
    private void deleteSelListChild() {
        mProgressDialog.show();
        // A copy is taken so the background thread keeps the items after mMediaInfoList is cleared
        // below. Requires mCurrGroupPos and mCurrChildPos to point at the child on screen.
        final List<MediaInfo> delList = new ArrayList<MediaInfo>(mMediaInfoList);
        GroupInfo groupInfo = listGroups.get(mCurrGroupPos);
        List<ChildInfo> list = groupInfo.getListChilds();
        list.remove(mCurrChildPos);
        if (list.size() == 0) {
            listGroups.remove(mCurrGroupPos);
        }
        mMediaInfoList.clear();
        refreshUIAfterDel();
        new Thread() {
            public void run() {
                for (MediaInfo mediaInfo : delList) {
                    mDBhelper.deletePicture(mediaInfo.getDeviceName(),
                            mediaInfo.getImageName());
                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() +
                            mediaInfo.getImageName());
                }
                if (mHandler != null) {
                    // Message 0 dismisses the progress dialog and refreshes the list and grid on
                    // the main thread.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    // 删除图片
    private void deleteSelPicture() {
        // Deletes only the flagged thumbnails of the selected child, removing each from the grid
        // list and the child's list at the same index.
        mProgressDialog.show();
        final List<MediaInfo> delList = new ArrayList<MediaInfo>();
        GroupInfo groupInfo = listGroups.get(mCurrGroupPos);
        List<ChildInfo> list = groupInfo.getListChilds();
        ChildInfo childInfo = list.get(mCurrChildPos);
        List<MediaInfo> listItems = childInfo.getMediaInfoList();
        int size = mMediaInfoList.size();
        boolean seleToFirst = false;
        // After a removal, i and size step back so the item that shifted into slot i is checked
        // next. For example [A,B,C] with A and B selected: A is removed at 0, i returns to 0, B
        // now at 0 is removed, and C stays.
        for (int i = 0; i < size; i++) {
            MediaInfo mediaInfo = mMediaInfoList.get(i);
            if (mediaInfo.isSelect()) {
                if (i == 0) {
                    seleToFirst = true;
                }
                delList.add(mediaInfo);
                mMediaInfoList.remove(i);
                listItems.remove(i);
                i--;
                size--;
            }
        }
        // When index 0 was removed, the child's image name moves to the new first item so its
        // entry keeps a picture that still exists.
        if (seleToFirst && mMediaInfoList.size() > 0) {
            MediaInfo mediaInfo = mMediaInfoList.get(0);
            childInfo.setImageName(mediaInfo.getImageName());
        }
        // A child with no pictures left is dropped, and then a group with no children left.
        if (listItems.size() == 0) {
            list.remove(mCurrChildPos);
        }
        if (list.size() == 0) {
            listGroups.remove(mCurrGroupPos);
        }
        refreshUIAfterDel();
        new Thread() {
            public void run() {
                for (MediaInfo mediaInfo : delList) {
                    mDBhelper.deletePicture(mediaInfo.getDeviceName(),
                            mediaInfo.getImageName());
                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
                            + mediaInfo.getImageName());
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    // 删除当前分页中的图片
    private void deleteSelPictureInCurrPage() {
        // Deletes only the page on screen, synchronously on the main thread, with no progress
        // dialog.
        if (mMediaInfoList.size() <= 0)
            return;
        GroupInfo groupInfo = listGroups.get(mCurrGroupPos);
        List<ChildInfo> list = groupInfo.getListChilds();
        ChildInfo childInfo = list.get(mCurrChildPos);
        List<MediaInfo> listItems = childInfo.getMediaInfoList();
        // The pager index equals the index in both mMediaInfoList and the child's list, since the
        // pager is built from the former.
        int currItem = mViewPager.getCurrentItem();
        MediaInfo mediaInfo = mMediaInfoList.get(currItem);
        mDBhelper.deletePicture(mediaInfo.getDeviceName(),
                mediaInfo.getImageName());
        AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
        mMediaInfoList.remove(currItem);
        listItems.remove(currItem);
        if (listItems.size() == 0) {
            list.remove(mCurrChildPos);
        }
        if (list.size() == 0) {
            listGroups.remove(mCurrGroupPos);
        }
        mImageAdapter.notifyDataSetChanged();
        mPictureViewPageAdapter.notifyDataSetChanged();
        // Steps back when the last page was deleted. With 3 items and page 2 deleted, 2 is past
        // the new last index 1, so the pager moves to 1 and shows "2/2". Deleting the only item
        // leaves "0/0".
        if (currItem > mMediaInfoList.size() - 1) {
            currItem -= 1;
        }
        mViewPager.setCurrentItem(currItem);
        mShowPictureInfoTextView.setText((currItem + 1) + "/"
                + mMediaInfoList.size());
        // Whenever page 0 is current, the child's image name is reset to the first remaining item;
        // this covers the case where the old first picture was deleted.
        if (currItem == 0 && mMediaInfoList.size() > 0) {
            MediaInfo mediaInfo_temp = mMediaInfoList.get(0);
            childInfo.setImageName(mediaInfo_temp.getImageName());
        }
        mPictureExpandableAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the list and the grid only; the pager is notified separately where its pages
     * change.
     */
    private void refreshUIAfterDel() {
        mPictureExpandableAdapter.notifyDataSetChanged();
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * The gallery is inflated and wired once, but a new pager adapter is made on every call so the
     * pager starts over after each full resume.
     */
    private void showPictureGalleryView() {
        if (mPicturesGalleryView == null) {
            mPicturesGalleryView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.picture_gallery_view, null, true);
            mPictureGalleryTitle = (RelativeLayout) mPicturesGalleryView
                    .findViewById(R.id.picture_gallery_title);
            mShowPictureInfoTextView = (TextView) mPicturesGalleryView
                    .findViewById(R.id.picture_index);
            mGobackImageView = (ButtonIcon) mPicturesGalleryView
                    .findViewById(R.id.goback_btn);
            mViewPager = (ViewPager) mPicturesGalleryView
                    .findViewById(R.id.image_viewpager);
            mDeleteToolLayout = (LinearLayout) mPicturesGalleryView
                    .findViewById(R.id.delete_tool);
            mDeletePageViewerBtn = (ButtonIconText) mPicturesGalleryView
                    .findViewById(R.id.delete_gallery_picture);

            // Replace the ViewPager's scroller through reflection
            try {
                // The pager's private scroller field is swapped for a FixedScroller with
                // accelerate-decelerate easing. Any reflection failure is ignored, leaving the
                // default scroller.
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);
                AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();
                FixedScroller scroller = new FixedScroller(getActivity(), sInterpolator);
                mField.set(mViewPager, scroller);
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }

            mViewPager.removeAllViews();
            mViewPager.setOnPageChangeListener(new PicturePageChangeListener());
            mGobackImageView.setOnClickListener(btnOnClickListener);

            mDeletePageViewerBtn.setOnClickListener(btnOnClickListener);

        }
        mPictureViewPageAdapter = new PictureViewPageAdapter();
        mViewPager.setAdapter(mPictureViewPageAdapter);
    }

    /**
     * Swaps the grid for the gallery, has the pager re-read the list before jumping to the tapped
     * index, and sets the label, for example index 4 of 10 shows "5/10".
     */
    private void addPictureGalleryView(int position) {
        mPictureContentLayout.removeAllViews();
        mPictureContentLayout.addView(mPicturesGalleryView);
        mPictureViewPageAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position);
        mShowPictureInfoTextView.setText((position + 1) + "/"
                + mMediaInfoList.size());
    }

    /**
     * Each page reads mMediaInfoList at call time, so the page count and images follow the shared
     * list as it changes.
     */
    class PictureViewPageAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        /**
         * Builds display options for the shared ImageLoader and keeps the activity's inflater for
         * pages.
         */
        public PictureViewPageAdapter() {
            //构造函数初始化图片加载选项
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.defaultimage)
                    .showImageForEmptyUri(R.drawable.defaultimage)
                    .showImageOnFail(R.drawable.defaultimage)
                    .resetViewBeforeLoading(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
                    false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPictureGalleryTitle.isShown()) {
                        mPictureGalleryTitle.setVisibility(View.GONE);
                        mDeleteToolLayout.setVisibility(View.GONE);
                    } else {
                        mPictureGalleryTitle.setVisibility(View.VISIBLE);
                        mDeleteToolLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            MediaInfo mediaInfo = mMediaInfoList.get(position);
            // Builds a file URI from the snapshot directory and the stored image name.
            String imageUrl = "file:///" + ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName();
            // Glide shows the default image while loading and if the file cannot be read, for
            // example after it has been deleted.
            Glide.with(getActivity()).load(imageUrl).asBitmap().placeholder(R.drawable.defaultimage)
                    .error(R.drawable.defaultimage).into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                }
            });
            // The page is attached before it is returned, as the adapter contract expects.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return mMediaInfoList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mMediaInfoList.size() >= 0) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }

    /**
     * Only page selection matters; it keeps the "current/total" label in step while swiping.
     */
    class PicturePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mShowPictureInfoTextView.setText((position + 1) + "/"
                    + mMediaInfoList.size());
        }
    }

    /**
     * Leaves the gallery: shows the list again, reloads the grid from the selected child, then
     * puts the grid back in the content area.
     */
    private void gobackShowPictures() {
        mDeviceListLayout.setVisibility(View.VISIBLE);
        mPictureContentLayout.removeAllViews();
        reShowPictureView();
        mPictureContentLayout.addView(mPicturesView);
    }

    /**
     * 滑动菜单设置
     */
    private void initSwipeMenuListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(R.color.del_btn_bg_color);
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
                deleteItem.setTitle(R.string.bt_delete);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                deleteItem.setTitleSize(15);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mPictureExpandableListView.setMenuCreator(creator);
        mPictureExpandableListView
                .setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(final int groupPosition, final int childPosition,
                                                SwipeMenu menu, final boolean isgroup, int index) {
                        switch (index) {
                            case 0:
                                // The device name is read before the group may be removed below,
                                // because the background delete for a whole group looks images up
                                // by this name.
                                GroupInfo groupInfo = listGroups.get(groupPosition);
                                final String groupDeviceName = groupInfo.getDeviceName();
                                final List<MediaInfo> childMediaList;
                                // For a group only the list entry is removed here; its pictures
                                // are found in the database later. For a child its media list is
                                // kept and the child is removed, and the group too if it becomes
                                // empty.
                                if (isgroup) {
                                    childMediaList = null;
                                    // The swiped group is removed and the views refreshed on the
                                    // main thread before its files and rows are deleted.
                                    listGroups.remove(groupPosition);
                                } else {
                                    List<ChildInfo> list = groupInfo.getListChilds();
                                    childMediaList = list.get(childPosition).getMediaInfoList();
                                    list.remove(childPosition);
                                    if (list.size() == 0) {
                                        listGroups.remove(groupPosition);
                                    }
                                }
                                // The grid is emptied, since the swiped entry may be the one on
                                // screen.
                                mMediaInfoList.clear();
                                refreshUIAfterDel();
                                new Thread() {
                                    public void run() {
                                        if (isgroup) {
                                            List<MediaInfo> girdList = new ArrayList<MediaInfo>();
                                            // The lookup is skipped when the database or its
                                            // connection is missing or the name is empty, leaving
                                            // nothing to delete.
                                            if (mDBhelper != null && mDBhelper.getSqlDB() != null && !groupDeviceName.equals("")) {
                                                girdList = mDBhelper.getImageMediaInfos(getActivity(), groupDeviceName);
                                            }
                                            for (MediaInfo mediaInfo : girdList) {
                                                mDBhelper.deletePicture(mediaInfo.getDeviceName(),
                                                        mediaInfo.getImageName());
                                                AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                                            }
                                            girdList.clear();
                                            // Clears the list returned by getAllImageMediaInfo
                                            // after deleting, then message 176 refreshes the views
                                            // without touching the progress dialog, which this
                                            // path never shows.
                                            mDBhelper.getAllImageMediaInfo().clear();
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(176);
                                            }
                                        } else {
                                            for (MediaInfo mediaInfo : childMediaList) {
                                                mDBhelper.deletePicture(mediaInfo.getDeviceName(),
                                                        mediaInfo.getImageName());
                                                AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
                                                        + mediaInfo.getImageName());
                                            }
                                            mDBhelper.getAllImageMediaInfo().clear();
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(176);
                                            }
                                        }
                                    }
                                }.start();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Message 0 ends a delete
     * that showed the progress dialog, 502 carries a confirmed prompt, and 176 only refreshes the
     * list and grid.
     */
    static class ProcessHandler extends Handler {
        WeakReference<PictureFragment> mWeakReference;

        public ProcessHandler(PictureFragment activity) {
            mWeakReference = new WeakReference<PictureFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PictureFragment video = mWeakReference.get();
            switch (msg.what) {
                case 0:
                    if (video.mProgressDialog.isShowing()) {
                        video.mProgressDialog.dismiss();
                    }
                    video.refreshUIAfterDel();
                    break;
                case 502:
                    // progressDialogOperation treats arg1 as the confirmed message string id and
                    // obj as the Boolean flag.
                    video.progressDialogOperation(msg.arg1, (Boolean) msg.obj);
                    break;
                case 176:
                    video.refreshUIAfterDel();
                    break;
            }
        }
    }

}
