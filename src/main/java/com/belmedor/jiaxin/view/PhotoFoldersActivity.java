/*
 * Lists the device's image folders, headed by an "所有图片" entry holding every image, and opens a
 * tapped folder in PickUpPhotosActivity. A background thread builds the folder list through
 * FileUtils and then sends MSG_GET_IMG to PickPhotoHandler, which sets the ListView adapter. The
 * selected URI list comes in as the "uris" extra and goes back out as "sel_uris", and it is kept
 * in the saved state across recreation. Each child screen (picker, preview) returns an updated
 * selection, and setPtoTask then syncs each photo's isSelected flag. When the caller's request
 * code is PersonalProfileActivity.REQUEST_CODE_GET_PHOTO, this screen runs in head-photo mode: the
 * bottom bar is hidden, folders open in crop mode and the crop result goes straight back to the
 * caller.
 */
package com.belmedor.jiaxin.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.jiaxin.R;
import com.belmedor.jiaxin.adapter.ImgFolderListViewAdapter;
import com.belmedor.jiaxin.bean.ImgFolder;
import com.belmedor.jiaxin.bean.PhotoInfo;
import com.belmedor.jiaxin.utils.FileUtils;
import com.belmedor.jiaxin.widget.AppTitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 描述： 相册文件夹列表页面
 */
public class PhotoFoldersActivity extends BaseActivity implements AdapterView.OnItemClickListener{
  /**
   * The "what" value the scan thread sends once allImgFolderArray is ready.
   */
  public static final int MSG_GET_IMG = 101;
  /**
   * Also sent to the picker as the "REQUEST_CODE_CROP_PHOTO" extra, which switches that screen
   * into crop mode.
   */
  public static final int REQUEST_CODE_CROP_PHOTO = 50011;
  public static final int REQUEST_CODE_PICK_PTO = 50012;
  public static final int REQUEST_CODE_EIDT_PHOTO = 50013;

  private Context mContext;
  private Handler mHandler;
  private DisplayImageOptions options;

  private ArrayList<PhotoInfo> allImgsArray;// 所有图片
  private ArrayList<ImgFolder> allImgFolderArray;
  private ArrayList<String> mSelImgUriArray;// 当前选中的照片
  private ImgFolderListViewAdapter mAdapter;

  private AppTitleBar mAtb;
  private ListView lvFolder;
  private TextView tvSelectNum;
  private Button btnPreview;
  private RelativeLayout mRlButOpation;

  /**
   * Holds the caller's request code. It selects head-photo mode when it equals
   * PersonalProfileActivity.REQUEST_CODE_GET_PHOTO, and 0 means normal multi-select.
   */
  private int request_get_head;

  /**
   * The views must exist first, because initData writes tvSelectNum.
   */
  @Override protected void init(Bundle savedInstanceState) {
    initView(savedInstanceState);
    initData(savedInstanceState);
    initAction();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // On recreation only the selection and request code are read back; the photo lists are rebuilt
    // by a fresh scan.
    outState.putParcelableArrayList("allImgsArray",allImgsArray);
    outState.putParcelableArrayList("allImgFolderArray",allImgFolderArray);
    outState.putStringArrayList("mSelImgUriArray",mSelImgUriArray);
    outState.putInt("request_get_head",request_get_head);
  }

  private void initView(Bundle savedInstanceState) {
    if(savedInstanceState !=null){
      request_get_head = savedInstanceState.getInt("request_get_head");
    }else{
      request_get_head = getIntent().getIntExtra("REQUEST_CODE_GET_PHOTO", 0);

    }
    setContentView(R.layout.activity_photo_folders);
    tvSelectNum = (TextView) findViewById(R.id.tv_selected_num);
    lvFolder = (ListView) findViewById(R.id.lv_folder);
    btnPreview = (Button) findViewById(R.id.btn_preview);
    mAtb = (AppTitleBar) findViewById(R.id.atb);
    mRlButOpation = (RelativeLayout) findViewById(R.id.rl_but_opation);

    mAtb.setTitle("选取相册").setLeftBtn(mLeftListener,"发布信息");
    // A single photo gets cropped here, so the count and preview bar has no use.
    if (request_get_head == PersonalProfileActivity.REQUEST_CODE_GET_PHOTO) {// 请求头像
      mRlButOpation.setVisibility(View.GONE);
    }
  }

  private void initData(Bundle savedInstanceState) {
    mContext = this;
    mHandler = new PickPhotoHandler();
    options =
        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)          // resource or drawable
        .showImageForEmptyUri(R.drawable.ic_empty)               // resource or drawable
        .showImageOnFail(R.drawable.ic_error)                    // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    // The list may be null when the caller sent no "uris"; the count then reads 0.
    if (savedInstanceState != null) {
      mSelImgUriArray = savedInstanceState.getStringArrayList("mSelImgUriArray");
    }else{
      mSelImgUriArray = getIntent().getStringArrayListExtra("uris");
    }
    tvSelectNum.setText(""+(mSelImgUriArray==null ?0:mSelImgUriArray.size()));
    // Storage is scanned off the main thread. The list stays empty until PickPhotoHandler sets the
    // adapter.
    new Thread(getAllImgTask).start();
  }

  private void initAction() {
    lvFolder.setOnItemClickListener(this);
    btnPreview.setOnClickListener(photoListener);
  }


  /**
   * The position indexes allImgFolderArray, where 0 is the "所有图片" entry and the folders from
   * FileUtils follow it.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(mContext, PickUpPhotosActivity.class);
    ArrayList<PhotoInfo> photoInfos = allImgFolderArray.get(position).getPhotoInfos();
    intent.putParcelableArrayListExtra("photoInfos",photoInfos);
    // Head-photo mode passes only the crop flag. Otherwise the current selection goes along so the
    // picker can extend it.
    if(request_get_head == PersonalProfileActivity.REQUEST_CODE_GET_PHOTO){
      intent.putExtra("REQUEST_CODE_CROP_PHOTO",REQUEST_CODE_CROP_PHOTO);
      startActForResult(intent,REQUEST_CODE_CROP_PHOTO);
    }else{
      intent.putStringArrayListExtra("uris",mSelImgUriArray);
      startActForResult(intent,REQUEST_CODE_PICK_PTO);
    }
  }

  /**
   * Back returns the selection with RESULT_OK instead of cancelling; other keys keep their default
   * handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        finishWithData();
        break;
      default:
        result = super.onKeyDown(keyCode, event);
        break;
    }
    return result;
  }

  /**
   * The "sel_uris" extra may be null if no selection ever arrived.
   */
  private void finishWithData() {
    Intent intent = new Intent();
    intent.putStringArrayListExtra("sel_uris",mSelImgUriArray);
    setResult(RESULT_OK, intent);
    finishWithAnim(this);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_PICK_PTO && resultCode == RESULT_OK) {
      // The picker returns the full updated selection, which replaces this list outright.
      mSelImgUriArray = data.getStringArrayListExtra("sel_uris");
      new Thread(setPtoTask).start();
      tvSelectNum.setText(""+(mSelImgUriArray==null ?0:mSelImgUriArray.size()));
    }else if(requestCode == REQUEST_CODE_EIDT_PHOTO && resultCode == RESULT_OK){
      // The preview returns the positions to drop. Each int goes to remove(int), so it removes by
      // position; for example, [a,b,c] with [1] leaves [a,c].
      ArrayList<Integer> del_indexses = data.getIntegerArrayListExtra("del_indexs");
      if(del_indexses ==null || del_indexses.size()==0){
        return;
      }
      for(int index:del_indexses){
        mSelImgUriArray.remove(index);
      }
      new Thread(setPtoTask).start();
      tvSelectNum.setText(""+(mSelImgUriArray==null ?0:mSelImgUriArray.size()));
    }else if(requestCode == REQUEST_CODE_CROP_PHOTO && resultCode == RESULT_OK){
      if (data != null) {
        // The crop data is forwarded unchanged. The screen finishes even when data is null.
        setResult(RESULT_OK, data);
      }
      finishWithAnim(this);
    }
  }

  /**
   * Keeps the isSelected flag of every loaded photo in line with mSelImgUriArray, so folders
   * opened next show the selection. Before the scan has finished there are no photos yet; the
   * scan itself reads the selection.
   */
  private Runnable setPtoTask = new Runnable() {
    @Override public void run() {
      if (allImgsArray == null) {
        return;
      }
      for(PhotoInfo ptoInfo:allImgsArray){
        // The URI strings are matched with equals through contains.
        ptoInfo.setIsSelected(mSelImgUriArray.contains(ptoInfo.getUri()));
      }
    }
  };

  View.OnClickListener photoListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Intent intent = new Intent(PhotoFoldersActivity.this,PhotoDetailsActivity.class);
      intent.putStringArrayListExtra("img_path",mSelImgUriArray);
      // The preview starts at the first selected photo.
      intent.putExtra("index",0);
      startActForResult(intent,REQUEST_CODE_EIDT_PHOTO);
    }
  };
  View.OnClickListener mLeftListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
        finishWithData();
    }
  };

  /**
   * Created in initData, so it runs on the thread that ran init, where it can touch the ListView.
   */
  private class PickPhotoHandler extends Handler {

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_GET_IMG:
          mAdapter = new ImgFolderListViewAdapter(mContext, allImgFolderArray);
          lvFolder.setAdapter(mAdapter);
          break;
      }
    }
  }

  private Runnable getAllImgTask = new Runnable() {
    @Override public void run() {
      allImgsArray = FileUtils.getAllImgInSD(mContext,mSelImgUriArray);
      // A synthetic folder, inserted at index 0 so it lists first, that shares allImgsArray with
      // no copy.
      ImgFolder totalImgFolder = new ImgFolder();
      totalImgFolder.setName("所有图片");
      totalImgFolder.setPhotoInfos(allImgsArray);
      allImgFolderArray = FileUtils.getAllImgFolder(allImgsArray);
      // 没有图片时不设置封面
      if (!allImgsArray.isEmpty()) {
        // The first scanned image serves as this folder's cover.
        totalImgFolder.setPageUrl(allImgsArray.get(0).getUri());
      }
      allImgFolderArray.add(0,totalImgFolder);
      // Hands off to the handler, because views may only be changed on the main thread.
      mHandler.sendEmptyMessage(MSG_GET_IMG);
    }
  };
}
