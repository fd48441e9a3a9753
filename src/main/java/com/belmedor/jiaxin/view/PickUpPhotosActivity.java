/*
 * Shows one folder's photos in a grid and works in one of two modes, chosen by the
 * "REQUEST_CODE_CROP_PHOTO" extra. In selection mode the adapter reports checks through
 * ChangeSelectedPtoCallBack, which edits mSelPtoUriArray and the count label. In crop mode a tap
 * sends the photo to the system crop action, and the crop result is passed back up unchanged.
 * Photos and the prior selection arrive as "photoInfos" and "uris". The back key or the title bar
 * button returns the selection as "sel_uris". When the preview screen returns deletions, the
 * selection shrinks and the flags are recomputed off the main thread, then pushed to the adapter.
 */
package com.belmedor.jiaxin.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.PhotosGridViewAdapter;
import com.belmedor.jiaxin.bean.PhotoInfo;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 描述： 选择照片页面
 */
public class PickUpPhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * These request codes are local to this screen. PhotoFoldersActivity's constant is only
     * compared with the incoming extra.
     */
    public static final int REQUEST_CODE_CROP_PHOTO = 52012;
    public static final int REQUEST_CODE_EIDT_PHOTO = 52011;
    private AppTitleBar mAtb;
    private GridView mGvPhoto;
    private TextView mTvSelectedNum;
    private Button mBtnPreview;
    private RelativeLayout mRlOption;

    private ArrayList<PhotoInfo> photoInfos;
    private ArrayList<String> mSelPtoUriArray;
    private PhotosGridViewAdapter mAdapter;
    /**
     * Equals PhotoFoldersActivity.REQUEST_CODE_CROP_PHOTO in crop mode and 0 otherwise.
     */
    private int request_set_head;


    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
        initAction();
    }

    private void initView() {
        setContentView(R.layout.activity_pick_up_photos);
        mAtb = (AppTitleBar) findViewById(R.id.atb);
        mGvPhoto = (GridView) findViewById(R.id.gv_photo);
        mTvSelectedNum = (TextView) findViewById(R.id.tv_selected_ptonum);
        mBtnPreview = (Button) findViewById(R.id.btn_preview);
        mRlOption = (RelativeLayout) findViewById(R.id.rl_but_opation);
        mAtb.setLeftBtn(mLeftClickListener,"相册").setTitle("选取照片");

    }

    private void initData() {
        // The two false flags keep Universal Image Loader loading images during both scroll and
        // fling.
        mGvPhoto.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),false,false));
        request_set_head = getIntent().getIntExtra("REQUEST_CODE_CROP_PHOTO",0);
        photoInfos = getIntent().getParcelableArrayListExtra("photoInfos");
        mSelPtoUriArray = getIntent().getStringArrayListExtra("uris");
        if(request_set_head == PhotoFoldersActivity.REQUEST_CODE_CROP_PHOTO){
            mRlOption.setVisibility(View.GONE);
        }

        // A missing selection becomes an empty list, so the callback and finishWithData never deal
        // with null.
        if(mSelPtoUriArray ==null){
            mSelPtoUriArray = new ArrayList<String>();
        }

        mTvSelectedNum.setText(""+(mSelPtoUriArray.size()));
        // With no photos no adapter is created, and resetPhotoInfosTask relies on this to do
        // nothing.
        if(photoInfos != null && photoInfos.size()>0){
            mAdapter = new PhotosGridViewAdapter(photoInfos, this,callBack,request_set_head);
            mGvPhoto.setAdapter(mAdapter);
        }

    }

    private void initAction() {
        mBtnPreview.setOnClickListener(previewListener);
        // Item taps are wired only in crop mode; in selection mode changes come through the
        // callback instead.
        if(request_set_head == PhotoFoldersActivity.REQUEST_CODE_CROP_PHOTO){
            mGvPhoto.setOnItemClickListener(this);
        }

    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //启动裁剪页面
        Uri mUri = Uri.parse(photoInfos.get(position).getUri());
        if (mUri != null) {
            Intent intent = new Intent();
            // An implicit intent to the system crop action. The extras ask for a 1:1 aspect and a
            // 150x150 result returned inside the result intent.
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(mUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back returns the current selection with RESULT_OK rather than cancelling.
                finishWithData();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    private void finishWithData() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("sel_uris",mSelPtoUriArray);
        setResult(RESULT_OK, intent);
        finishWithAnim(this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(REQUEST_CODE_EIDT_PHOTO == requestCode && RESULT_OK == resultCode){
            // These are deletions by position, as in PhotoFoldersActivity; for example, [a,b,c]
            // with [0] leaves [b,c].
            ArrayList<Integer> del_indexses = data.getIntegerArrayListExtra("del_indexs");
            if(del_indexses == null ||del_indexses.size() ==0){
                return;
            }
            for(int index : del_indexses){
                mSelPtoUriArray.remove(index);
            }
            mTvSelectedNum.setText(""+(mSelPtoUriArray==null ? 0:mSelPtoUriArray.size()));
            new Thread(resetPhotoInfosTask).start();
        }else if(REQUEST_CODE_CROP_PHOTO == requestCode && RESULT_OK == resultCode) {
            // The crop data goes up to PhotoFoldersActivity, which forwards it to its own caller.
            setResult(RESULT_OK,data);
            finishWithAnim(this);
        }
    }

    /**
     * Flags are recomputed off the main thread. The adapter is updated through runOnUiThread
     * because views may only be touched there. With no photos there is no adapter and nothing to
     * update.
     */
    private Runnable resetPhotoInfosTask = new Runnable() {
        @Override public void run() {
            if (mAdapter == null) {
                return;
            }
            for(PhotoInfo photoInfo:photoInfos){
                photoInfo.setIsSelected(mSelPtoUriArray.contains(photoInfo.getUri()));
            }
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mAdapter.setData(photoInfos);
                }
            });
        }
    };



    View.OnClickListener mLeftClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            finishWithData();
        }
    };
    View.OnClickListener previewListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Intent intent = new Intent(PickUpPhotosActivity.this,PhotoDetailsActivity.class);
            intent.putStringArrayListExtra("img_path",mSelPtoUriArray);
            intent.putExtra("index",0);
            startActForResult(intent,REQUEST_CODE_EIDT_PHOTO);
        }
    };
    /**
     * The adapter reaches the selection only through this callback.
     */
    ChangeSelectedPtoCallBack callBack = new ChangeSelectedPtoCallBack() {
        @Override public void addPto(PhotoInfo ptoInfo) {
            // Appends the URI and refreshes the count, for example 2 becomes 3.
            mSelPtoUriArray.add(ptoInfo.getUri());
            mTvSelectedNum.setText(""+mSelPtoUriArray.size());
        }

        @Override public void delPto(PhotoInfo ptoInfo) {
            // Removes by value through the String overload, which drops the first equal URI.
            mSelPtoUriArray.remove(ptoInfo.getUri());
            mTvSelectedNum.setText(""+mSelPtoUriArray.size());
        }

        @Override public ArrayList<String> getSelPtos() {
            // Returns the live list itself, so the adapter sees each add and delete at once.
            return mSelPtoUriArray;
        }
    };

    /**
     * 添加和删除照片回调
     */
    public interface ChangeSelectedPtoCallBack{
        void addPto(PhotoInfo ptoInfo);
        void delPto(PhotoInfo ptoInfo);
        ArrayList<String> getSelPtos();
    }
}
