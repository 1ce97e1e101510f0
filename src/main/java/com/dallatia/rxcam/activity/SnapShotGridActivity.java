/*
 * Shows one device's snapshots in a grid. mMediaInfoList is handed to the adapter and indexed by
 * grid position; loadImages refills it in place on every resume. Each MediaInfo holds its own
 * selection flag. isSelecting decides whether a tap toggles that flag or opens the picture.
 * setSelecting(false) clears every flag and hides the bar, and deleteSelected removes each
 * selected picture's database row and file.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.stickygridheaders.YMComparator;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.hd.customadapter.ImgVideoAdapter;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The snapshots of one device ("devicename") in a grid, in SnapshotDisplayActivity's order
 * (YMComparator), so a tapped position opens the same picture full screen. A long press starts
 * selecting; the bar's delete removes the selected pictures and their files.
 */
public class SnapShotGridActivity extends AppBaseActivity {

    private String mDevName;
    /**
     * Refilled and trimmed in place rather than replaced, since the adapter was built on it and
     * positions index into it.
     */
    private final List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
    private ImgVideoAdapter mAdapter;
    private View mSelectBar;
    /**
     * While true, a tap toggles the picture's selection instead of opening it.
     */
    private boolean isSelecting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snap_shot_grid_activity);
        mDevName = getIntent().getStringExtra("devicename");

        mHead = (HeadLayout) findViewById(R.id.snapshot_grid_head);
        mHead.setTitle(R.string.undo, R.string.title_menu_image, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mSelectBar = findViewById(R.id.snapshot_grid_select_bar);
        findViewById(R.id.snapshot_grid_delete_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSelected();
            }
        });
        findViewById(R.id.snapshot_grid_cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSelecting(false);
            }
        });

        mAdapter = new ImgVideoAdapter(this, mMediaInfoList, 0);
        GridView gridView = (GridView) findViewById(R.id.snapshot_gridview);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaInfo mediaInfo = mMediaInfoList.get(position);
                // In select mode a tap only toggles the flag and redraws; it does not open the
                // picture.
                if (isSelecting) {
                    mediaInfo.setSelect(!mediaInfo.isSelect());
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                Intent intent = new Intent(SnapShotGridActivity.this, SnapshotDisplayActivity.class);
                intent.putExtra("devicename", mDevName);
                intent.putExtra("imagename", mediaInfo.getImageName());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters select mode and selects the pressed picture; returning true
                // stops a click from following.
                setSelecting(true);
                mMediaInfoList.get(position).setSelect(true);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        initBroadcastReceiver();
        super.onResume();
        // The pictures are reloaded before selection is reset, so the reset clears the flags on
        // the fresh list and hides the bar after any return from the full-screen view.
        loadImages();
        setSelecting(false);
    }

    private void loadImages() {
        mMediaInfoList.clear();
        List<MediaInfo> list = DBhelper.getInstance(this).getImageMediaInfos(this, mDevName);
        // A null result from the helper leaves the grid empty.
        if (list != null) {
            mMediaInfoList.addAll(list);
            // The list is sorted with YMComparator so positions match the full-screen viewer's
            // order.
            Collections.sort(mMediaInfoList, new YMComparator());
        }
    }

    private void setSelecting(boolean selecting) {
        isSelecting = selecting;
        // Leaving select mode clears every flag; entering it keeps the flags as they are.
        if (!selecting) {
            for (MediaInfo mediaInfo : mMediaInfoList) {
                mediaInfo.setSelect(false);
            }
        }
        mSelectBar.setVisibility(selecting ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        DBhelper helper = DBhelper.getInstance(this);
        // The loop walks backwards so that remove(i) shifts only items already visited. For
        // example, with four items and items 1 and 2 selected: i = 3 is kept, then 2 and 1 are
        // removed. Walking forwards, removing index 1 would move item 2 into slot 1 and skip it.
        for (int i = mMediaInfoList.size() - 1; i >= 0; i--) {
            MediaInfo mediaInfo = mMediaInfoList.get(i);
            if (mediaInfo.isSelect()) {
                // Both the database row and the image file under the snapshot directory are
                // removed for each selected picture.
                helper.deletePicture(mediaInfo.getDeviceName(), mediaInfo.getImageName());
                AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                mMediaInfoList.remove(i);
            }
        }
        setSelecting(false);
        // When no pictures remain, the grid closes instead of showing an empty screen.
        if (mMediaInfoList.isEmpty()) {
            finish();
        }
    }
}
