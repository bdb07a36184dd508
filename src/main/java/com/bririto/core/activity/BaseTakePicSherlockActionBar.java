/*
 * Gives an abstract activity two photo features: a grid of attached pictures and a single avatar
 * picture, each taken with the camera or picked from the gallery and then uploaded with the
 * screen's form. For attachments, initFileList or initPaiZhaoFileList inflates the grid and first
 * shows server images from fileListHas, so setHasFiles must run before them. It then adds any
 * local paths passed in the "fileList" extra, and the add button starts the camera or picker.
 * onActivityResult compresses each returned picture with BitmapUtil.initPic and places a
 * thumbnail, using parallel lists that always move together. For the avatar, initTouXiang wires an
 * image view, sends camera or gallery results through the system crop screen and keeps the
 * compressed crop in TX_ysTakePicFile. setFiles and setTouXiangFiles add the stored files to an
 * HttpPostUtil request.
 */
package com.bririto.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.R;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.ActivityUtil;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.FileUtil;
import com.bririto.core.util.HttpPostUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.core.view.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTakePicSherlockActionBar extends BaseSherlockActionBar {

	/********************** 列表显示图片 ***************************/
    private static final Integer CHOOSE_IMG = 0;// 选择图片标识
    /**
     * Request codes for onActivityResult: gallery pick, camera shot, local deletion from the
     * viewer and server deletion from the viewer. The avatar codes 4 to 7 follow further down so
     * that no two flows share a code. These Integer constants unbox when compared with the int
     * request code.
     */
    private static final Integer TAKE_IMG = 1;// 拍照图片标识
    private static final Integer DELETE_IMG = 2;// 删除图片标识
    private static final Integer DELETE_WEB_IMG = 3;// 删除远程图片标识
    
    /**
     * Full-screen popup created by ShowSearchPopuWindow and dismissed by CloaseSearchPopuWindow.
     */
    private PopupWindow searchPop;
	
	/**
	 * Raw camera target or picked source file. Only the camera branch deletes it once compressed;
	 * a picked gallery original is left in place.
	 */
	private File takePicFile;
	
	/**
	 * Kept beside the File so that onSaveInstanceState can carry the camera target across
	 * recreation of the activity.
	 */
	private String takePicFilePath;
	
	/**
	 * Compressed output for the picture in progress. newPic records its path, so it must be set
	 * before newPic runs.
	 */
	private File ysTakePicFile;

	/**
	 * picToBitmaps and picPathList are parallel. The same index names the same local picture, and
	 * the DELETE_IMG branch removes both entries at the index the viewer returns.
	 */
	private List<Bitmap> picToBitmaps = new ArrayList<Bitmap>();
	protected ArrayList<String> picPathList = new ArrayList<String>();

	/**
	 * Set by startActionCrop. It is true when the crop source is a camera shot, so the raw shot is
	 * deleted after cropping, and false for a gallery original, which is kept.
	 */
	private Boolean mIsDeletePic=false;
	
	/**
	 * One JSON string per server file, with keys id, fileName, filePath and yuanPath. setHasFiles
	 * fills it and LoadUrlImages reads it once while the view is built.
	 */
	protected ArrayList<String> fileListHas=new ArrayList<String>();
	
	/**
	 * imgList holds the first three thumbnails and imgListTwo holds the rest. imgListLayout and
	 * imgListTwoLayout are the rows that host the add button, which moves to the second row once
	 * three pictures exist.
	 */
	private TableRow imgList,imgListTwo,imgListLayout,imgListTwoLayout;
	private ImageView takePic;
	
	private LinearLayout fileListLayout;
	
	/**
	 * Position of the server image chosen for deletion. ImgDeleteAsynTask reads it after the
	 * response to remove that entry, then resets it to -1.
	 */
	private int webImgIndex;
	
	/**
	 * mId, mNames, mUrls and ysUrls are parallel and follow fileListHas order: ids, titles,
	 * original image paths and thumbnail paths.
	 */
	private List<String> mId=new ArrayList<String>();;
	private List<String> mNames=new ArrayList<String>();;
	private List<String> mUrls=new ArrayList<String>();;
	private List<String> ysUrls=new ArrayList<String>();;
	
	/**
	 * The context is needed to build the camera-or-gallery action sheet shown by the add button.
	 */
	protected void initFileList(Context context) {
		initPaiZhaoButton(context,true);
	}
	
	/**
	 * Reads an optional list of local image paths from the launching intent, builds the attachment
	 * view and appends it. The activity layout must contain fileListLayout.
	 */
	private void initPaiZhaoButton(Context context,Boolean isShowXuanZe) {
		
		fileListLayout= (LinearLayout) findViewById(R.id.fileListLayout);

		List<String> fileList = new ArrayList<String>();
		if(getIntent().hasExtra("fileList")){
			fileList = getIntent().getStringArrayListExtra("fileList");
		}
		
		// getStringArrayListExtra can return null, so the list is checked before use.
		// initFuJianListView guards against null again.
		if (fileList!=null&&!fileList.isEmpty()) {
			for (int i = 0; i < fileList.size(); i++) {
				System.out.println("initPaiZhaoButton--------"+fileList.get(i));
			}
		}
		
		View viewFuJianParent = initFuJianListView(context, fileList,isShowXuanZe);
		fileListLayout.addView(viewFuJianParent);
	}
	
	
	/**
	 * Passes a null context and false, so the add button opens the camera directly without
	 * offering the gallery.
	 */
	protected void initPaiZhaoFileList() {
		initPaiZhaoButton(null,false);

	}
	
	/**
	 * Wires the add button. With isShowXuanZe true and a context, it shows a sheet offering camera
	 * or gallery. With true but a null context, a click does nothing. With false, it goes straight
	 * to the camera.
	 */
	private void chuShiHuaButton(Context context, View viewFuJianParent,Boolean isShowXuanZe) {
        takePic = (ImageView) viewFuJianParent.findViewById(R.id.takePic);
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                try {
                	if (isShowXuanZe) {
                		if (context!=null) {
                			new ActionSheetDialog(context).builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false)
                            .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
        						@Override
        						public void onClick(int which) {
        							try {
    									takePic();
        							} catch (Exception e) {
                                        LogUtil.logError(getClass().toString(), "初始化拍照失败",e);
                                        ToastUtil.show("初始化拍照失败");
                                    }
        						}
        					}).addSheetItem("去相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
        						@Override
        						public void onClick(int which) {
        							try {
        								// The picker answers with CHOOSE_IMG, and onActivityResult
        								// resolves the returned content URI to a file path.
        								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                               	        intent.addCategory(Intent.CATEGORY_OPENABLE);
                               	        intent.setType("image/*");
                               	        intent.putExtra("return-data", true);
                               	        startActivityForResult(intent,CHOOSE_IMG);
        							} catch (Exception e) {
                                        LogUtil.logError(getClass().toString(), "初始失败",e);
                                        ToastUtil.show("初始失败");
                                    }
        						}
        					}).show();
						}
					}else{
						takePic();
					}
    	                
                } catch (Exception e) {
                    String msg = "添加失败。";
                    LogUtil.logError(getClass().toString(), msg, e);
                    ToastUtil.show(msg);
                }
            }
        });
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// 处理结果
			LogUtil.logDebug("requestCode=" + requestCode + ",resultCode=="
					+ resultCode);
            if (requestCode == TAKE_IMG) {// 拍照图片
                Log.e("返回结果1","处理拍照图片");
				// A result code of 0 is Activity.RESULT_CANCELED.
				if (resultCode == 0) {
					LogUtil.logDebug(getClass().toString(), "取消拍照");
					return;
				}
				// takePic created this file empty, so it is found here only when the file object
				// survived. The camera's output is compressed into ysTakePicFile, shown as a new
				// thumbnail, and the raw shot is deleted.
				if (takePicFile != null && takePicFile.exists()) {
					LogUtil.logDebug(getClass().toString(), "图片存在处理拍照图片");
					Bitmap bitmap = BitmapUtil.initPic(takePicFile,ysTakePicFile);
					newPic(bitmap);
					takePicFile.delete();
					Log.e("压缩后的图片=",ysTakePicFile.getAbsolutePath());
				} else if (StringUtils.isEmpty(takePicFilePath)) {
					LogUtil.logDebug(getClass().toString(), "takePicFilePath empty 为空");
					return;
				} else {
					takePicFile = new File(takePicFilePath);
					if (!takePicFile.exists()) {
						LogUtil.logDebug(getClass().toString(), "takePicFile拍照图片不存在");
						return;
					}
					LogUtil.logDebug(getClass().toString(), "拍照图片不存在");
				}
			} else if(requestCode == CHOOSE_IMG){
				
				Uri uri = data.getData();
				if(data.getData()!=null){
					LogUtil.logDebug(" data.getData().getPath()=",data.getData().toString());
				}
				// FileUtil.getPath turns the content URI into a filesystem path. An empty result
				// means no local file could be found, and the pick is dropped with a toast.
				String path = FileUtil.getPath(this, uri);
				if (StringUtils.isEmpty(path)) {
					ToastUtil.show("不存在的文件");
					return;
				}
				takePicFile = new File(path);
				if (!takePicFile.exists()) {
					ToastUtil.show("不存在的文件");
					return;
				}
				// The compressed copy gets a random name with a "ys-" prefix and the source's
				// extension. For example, a picked a.png is compressed to ys-<uuid>.png, and the
				// directory is created if missing.
				ysTakePicFile = new File(Environment.getExternalStorageDirectory()+ "/bririto/images/ys-"+ UUID.randomUUID().toString()+"."+ FileUtil.getFileTypeFromFile(path));
				ysTakePicFile.getParentFile().mkdirs();
				Bitmap bitmap = BitmapUtil.initPic(takePicFile,ysTakePicFile);

				newPic(bitmap);	
				LogUtil.logDebug(" data.getData().getPath()=",data.getData().getPath()+"--"+ysTakePicFile.getAbsolutePath());
			} else if (requestCode == DELETE_IMG) {
				// The viewer returns the deleted position in extra_image. A missing extra gives
				// -2, which the range check skips. The file, both list entries and the bitmap go,
				// and the rows are rebuilt.
				int index = data.getIntExtra("extra_image", -2);
				LogUtil.logDebug("删除图片=" + index);
				if (index >= 0 && index <= picPathList.size()) {
					File delFile = new File(picPathList.get(index));
					if (delFile.exists()) {
						delFile.delete();
					}
					picPathList.remove(index);
					picToBitmaps.get(index).recycle();
					picToBitmaps.remove(index);
					chongXinPaiXuTuPian();
				}
			}else if(requestCode == DELETE_WEB_IMG) {
				if (webImgIndex>=0) {
					webImgIndex=-1;
				}
				// The position indexes mId, which supplies the server id. A waiting dialog is
				// shown until ImgDeleteAsynTask finishes, and the task removes the entry from
				// every list on success.
				webImgIndex = data.getIntExtra("extra_image", -2);
				
					if (webImgIndex==-1) {
						ToastUtil.show("ID为空");
						return;
					}
					String id=mId.get(webImgIndex);
					ActivityUtil.showAlertDialog(BaseTakePicSherlockActionBar.this);
					new ImgDeleteAsynTask().execute(id);
			}
			
			
			 if (requestCode == TX_TAKE_IMG) {// 拍照图片
					System.out.println("拍照头像------");
					if (resultCode == 0) {
						return;
					}
					if (TX_takePicFile != null && TX_takePicFile.exists()) {
						// A camera avatar is sent to cropping with deletion enabled, so the raw
						// shot is removed once the crop is compressed.
						startActionCrop(origUri, true);// 拍照裁切
					} else if(StringUtils.isEmpty(TX_takePicFilePath)){
						LogUtil.logDebug(getClass().toString(), "拍照 头像路径 为空");
						return;
					}else{
						TX_takePicFile = new File(TX_takePicFilePath);
						if (!TX_takePicFile.exists()) {
							LogUtil.logDebug(getClass().toString(), "头像拍照图片不存在");
							return;
						}
					}
				} else if(requestCode == TX_CHOOSE_IMG){
					System.out.println("选择头像------");
					if (data != null) {
						Uri uri = data.getData();
						String path = FileUtil.getPath(this, uri);
						if (StringUtils.isEmpty(path)) {
							ToastUtil.show("不存在的文件路径");
							return;
						}
						TX_takePicFile = new File(path);
						if (!TX_takePicFile.exists()) {
							ToastUtil.show("不存在的文件");
							return;
						}
						
						// Compressed target for a picked avatar, named like the attachment copies.
						// origUri is pointed at the picked file before cropping starts.
						TX_ysTakePicFile = new File(Environment.getExternalStorageDirectory()+ "/bririto/images/ys-"+ UUID.randomUUID().toString()+"."+ FileUtil.getFileTypeFromFile(path));
					
						Uri uriTXChoose = Uri.fromFile(TX_takePicFile);
						origUri = uriTXChoose;
						startActionCrop(uriTXChoose, false);
					} 
				}  else if(requestCode == TX_DELETE_IMG){// 删除头像
					System.out.println("删除头像------");
					if(data != null && data.hasExtra("extra_image")){
						int index = data.getIntExtra("extra_image", -2);
						// The avatar viewer shows a single image, so only position 0 is handled.
						// The local compressed avatar is deleted and the placeholder restored, and
						// the server avatar is reloaded when one is known.
						if(index == 0 && TX_newPicurl != null){
							File file = new File(TX_newPicurl);
							if(file.exists()){
								file.delete();
								TouXiangView.setImageResource(R.drawable.test_tou_xian);
							}
							TX_newPicurl = null;
							//显示已上传的头像
							if(!StringUtils.isEmpty(TX_picurl)){
								LoadTouXiangImage();
							}
							
						}
					}
				} else if(requestCode == TX_CROP){// 裁切头像
					System.out.println("裁切头像------");
					if (resultCode == 0) {
						return;
					}
					
					//设置头像
					if (TX_Crop_takePicFilePath != null && TX_Crop_takePicFile.exists()) {
						Bitmap bitmap = BitmapUtil.initPic(TX_Crop_takePicFile,TX_ysTakePicFile);
						TouXiangView.setImageBitmap(bitmap);
						TX_newPicurl = TX_ysTakePicFile.getAbsolutePath().toString();
						LogUtil.logDebug(getClass().toString(),"裁切图片成功bitmap路径："+TX_newPicurl);
						if (mIsDeletePic) {
							LogUtil.logDebug(getClass().toString(),"删除图片。。。。");
							TX_takePicFile.delete();
						}
						
						// The temporary crop output is no longer needed once compressed.
						TX_Crop_takePicFile.delete();
					} else if (StringUtils.isEmpty(TX_Crop_takePicFilePath)) {
						LogUtil.logDebug(getClass().toString(), "裁切头像路径 为空");
						return;
					} else {
						TX_Crop_takePicFile = new File(TX_Crop_takePicFilePath);
						if (!TX_Crop_takePicFile.exists()) {
							LogUtil.logDebug(getClass().toString(), "裁切的图片不存在");
							return;
						}
					}
				}
			
			
			
			
		} catch (Exception e) {
			Log.e(getClass().toString(),"保存图片失败",e);
		}
	}
	
	
	/**
	 * Relative address that HttpPostUtil posts to. Subclasses may override it; for id 42 it yields
	 * ...file-delete.action?id=42.
	 */
	protected String getDeleteWebImgUrl(String id){
		return "/app/common/common/file-delete.action?id="+id;
	}

	/**
	 * Places the row from the count taken before adding. A count of 0 or 1 goes to the first row,
	 * and 2 goes to the first row and moves the button to the second. A count of 3 or more goes to
	 * the second row, and 5 also removes the button. The click index is picPathList.size(), which
	 * matches this picture's index once it is appended below.
	 */
	private void newPic(Bitmap bitmap) {
		Integer curentPos = picPathList.size();
		View view = addImageView(curentPos, bitmap);
		if (picToBitmaps.size()+mUrls.size() == 5) {
			imgListTwoLayout.removeView(takePic);
		}
		if (picToBitmaps.size()+mUrls.size() == 0 || picToBitmaps.size()+mUrls.size() == 1) {
			imgList.addView(view);
		} else if (picToBitmaps.size()+mUrls.size() == 2) {
			imgListLayout.removeView(takePic);
			imgList.addView(view);
			imgListTwoLayout.addView(takePic);
		} else {
			imgListTwo.addView(view);
		}
		
		System.out.println("拍照顺序大小"+(picToBitmaps.size()+mUrls.size()));
		picToBitmaps.add(bitmap);
		picPathList.add(ysTakePicFile.getAbsolutePath().toString());
	}
	
	/**
	 * Clears and refills both rows: server thumbnails first, then local ones, and a picture's
	 * combined position of 0 to 2 selects the first row. For example, 2 server and 2 local
	 * pictures put both server images and local 0 in row one and local 1 in row two. The total of
	 * 4 puts the button in the second row.
	 */
	private void chongXinPaiXuTuPian() {
		//回收图片
		shiFangImgList();
		imgList.removeAllViews();//清空布局
		imgListTwo.removeAllViews();
		imgListLayout.removeView(takePic);
		imgListTwoLayout.removeView(takePic);
		if (!picToBitmaps.isEmpty()) {
			int pos=0;
			
			for (pos = 0; pos < ysUrls.size(); pos++) {
				if (pos<=2) {
					imgList.addView(addImageView(pos, ysUrls.get(pos)));
				}else{
					imgListTwo.addView(addImageView(pos, ysUrls.get(pos)));
				}
				System.out.println("当前大小"+pos);
			}
			
			for (int i = 0; i < picToBitmaps.size(); i++) {
				if ((ysUrls.size()+i) <= 2) {
					// Local thumbnails receive their own list index i, not the combined position,
					// because their click handler indexes picPathList.
					imgList.addView(addImageView(i, picToBitmaps.get(i)));
				} else {
					imgListTwo.addView(addImageView(i, picToBitmaps.get(i)));
				}
			}
			
			if((picToBitmaps.size()+ysUrls.size())<3){
				LogUtil.logDebug("imgListLayout添加takePic");
				imgListLayout.addView(takePic);
			}else{
				LogUtil.logDebug("imgListTwoLayout添加takePic");
				imgListTwoLayout.addView(takePic);
			}
			
		} else {
			
			// No local pictures are left, so only server thumbnails decide where the button goes.
			// With none at all, it returns to the first row.
			if (ysUrls.size()!=0) {
				int pos=0;
				for (pos = 0; pos < ysUrls.size(); pos++) {
					if (pos<=2) {
						imgList.addView(addImageView(pos, ysUrls.get(pos)));
					}else{
						imgListTwo.addView(addImageView(pos, ysUrls.get(pos)));
					}
					System.out.println("当前大小"+pos);
				}
				
				if(ysUrls.size()<3){
					LogUtil.logDebug("imgListLayout添加takePic");
					imgListLayout.addView(takePic);
				}else{
					LogUtil.logDebug("imgListTwoLayout添加takePic"+(takePic==null));
					imgListTwoLayout.addView(takePic);
				}
				
			}else{
				imgListLayout.addView(takePic);
			}
			
		}
	}
	
	//加载远程图片
	private void LoadUrlImages() {
		// A missing key makes getString throw, and the catch only logs it. Later entries and the
		// layout step are then skipped.
		try {
			for (int i = 0; i < fileListHas.size(); i++) {
				JSONObject json=new JSONObject(fileListHas.get(i));
				mId.add(json.getString("id"));
				mNames.add(json.getString("fileName"));
				ysUrls.add(json.getString("filePath"));//缩略图地址
				mUrls.add(json.getString("yuanPath"));//原图地址
			}

		
			int pos=0;
			for (pos = 0; pos < ysUrls.size(); pos++) {
				if (pos<=2) {
					imgList.addView(addImageView(pos, ysUrls.get(pos)));
				}else{
					imgListTwo.addView(addImageView(pos, ysUrls.get(pos)));
				}
				LogUtil.logDebug("当前大小"+pos);
			}
			
			// More than two server images fill the first row, so the add button moves to the
			// second row.
			if (ysUrls.size()>2) {
				LogUtil.logDebug("imgListTwoLayout添加takePic");
				imgListLayout.removeView(takePic);
				imgListTwoLayout.addView(takePic);
			}
			
			
			
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化原有图片失败", e);
		}
	}
	
	/**
	 * Must run before initFileList or initPaiZhaoFileList, because the server images are read
	 * while the view is built. It appends, and duplicates are not filtered.
	 */
	protected void setHasFiles(JSONArray fileJsonHas) throws JSONException {
		for (int i = 0; i < fileJsonHas.length(); i++) {
			String data=fileJsonHas.getJSONObject(i).toString();
			fileListHas.add(data);
		}
	}
	
	/**
	 * 添加图片到imageview
	 * 
	 * @param i
	 * @param bitmap
	 * @return
	 */
	private View addImageView(int i, Bitmap bitmap) {
		// The click handler publishes all local paths through the static Images arrays before
		// opening the viewer at this position with deletion enabled. The viewer reports back under
		// DELETE_IMG.
		final View view = getLayoutInflater().inflate(R.layout.common_one_pic,
				null);

		final ImageView mImageView = (ImageView) view
				.findViewById(R.id.onePicFragment);

		mImageView.setImageBitmap(bitmap);
		
		final Integer curentPos = i;
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				try {
					String[] urls=new String[picPathList.size()];
					// 传递图片路径
					for (int i = 0; i < urls.length; i++) {
						urls[i] = picPathList.get(i);
					}
					Images.imageUrls = urls;
					
					
					String[] imageTitles = new String[picPathList.size()];
					// 传递标题
					for (int i = 0; i < imageTitles.length; i++) {
						imageTitles[i] = "";
					}
					Images.imageTitles = imageTitles;

					Intent intent = new Intent(BaseTakePicSherlockActionBar.this,
							ImageDetailActivity.class);
					intent.putExtra("extra_image", curentPos);
					intent.putExtra("SHOW_DELETE", true);
					startActivityForResult(intent, DELETE_IMG);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "初始化失败",e);
                    ToastUtil.show("初始化失败");
                }
			}
		});
		return view;
	}
	
	
	

	/**
	 * 添加原有图片到imageview
	 * 
	 * @param i
	 * @param dangQianUrl
	 * @return
	 */
	private View addImageView(int i, String dangQianUrl) {
		final View view = getLayoutInflater().inflate(R.layout.common_one_pic,
				null);

		final ImageView mImageView = (ImageView) view
				.findViewById(R.id.onePicFragment);

		ImageLoader imageLoader=ImageLoader.getInstance();
		DisplayImageOptions options=BitmapUtil.getDefaultDisplayImageOptions();
		imageLoader.displayImage((dangQianUrl.startsWith("http://")?dangQianUrl:("http://"+CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+"/bririto"+dangQianUrl+"?JSESSIONID="+CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", ""))),mImageView,options,new BitmapUtil.AnimateFirstDisplayListener());
		
		
		final Integer curentPos = i;
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				try {
					// The viewer receives the original images (mUrls), not the thumbnails, with
					// their file names as titles. A deletion comes back under DELETE_WEB_IMG.
					String[] urls=new String[mUrls.size()];
					// 传递原图url
					for (int i = 0; i < urls.length; i++) {
						String urlShow=mUrls.get(i);
						if (!urlShow.startsWith("http://")) {
							urlShow="http://"+CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+"/bririto"+urlShow+"?JSESSIONID="+CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", "");
						}
						urls[i] = urlShow;
					}
					Images.imageUrls = urls;
					
					
					String[] imageTitles = new String[mNames.size()];
					// 传递标题
					for (int i = 0; i < imageTitles.length; i++) {
						imageTitles[i] = mNames.get(i);
					}
					Images.imageTitles = imageTitles;

					Intent intent = new Intent(BaseTakePicSherlockActionBar.this,
							ImageDetailActivity.class);
					intent.putExtra("extra_image", curentPos);
					intent.putExtra("SHOW_DELETE", true);
					startActivityForResult(intent, DELETE_WEB_IMG);
				} catch (Exception e) {
					LogUtil.logError(getClass().toString(), "初始化失败",e);
                    ToastUtil.show("初始化失败");
                }
			}
		});
		return view;
	}

	/**
	 * The order matters. The button is wired and the rows are looked up before LoadUrlImages and
	 * the local files use them. Paths that no longer exist are skipped.
	 */
	protected View initFuJianListView(Context context, List<String> fileList,Boolean isShowXuanZe) {
		View viewFuJianParent = getLayoutInflater().inflate(
				R.layout.view_fu_jian_show_add, null);
		chuShiHuaButton(context, viewFuJianParent,isShowXuanZe);
		
		// 图片
		imgList = (TableRow) viewFuJianParent.findViewById(R.id.imgList);
		imgListTwo = (TableRow) viewFuJianParent.findViewById(R.id.imgListTwo);
		imgListLayout = (TableRow) viewFuJianParent.findViewById(R.id.imgListLayout);
		imgListTwoLayout = (TableRow) viewFuJianParent.findViewById(R.id.imgListTwoLayout);
		
		//加载远程原有图片
		LoadUrlImages();
		
		if (fileList != null && !fileList.isEmpty()) {
			for (int i = 0; i < fileList.size(); i++) {
				String filePath = (String) fileList.get(i);
				File file = new File(filePath);
				if (!file.exists()) {
					System.out.println("文件不存在--------------");
					continue;
				}
				// decodeFile loads the whole image, and this full-size bitmap is the one shown and
				// later recycled.
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				picToBitmaps.add(bitmap);
				picPathList.add(filePath);
				// The rows are rebuilt after every added file, so n files cause n full rebuilds.
				chongXinPaiXuTuPian();
			}
		}
		return viewFuJianParent;
	}
	
	private void takePic() {
		try {
			String uuid = UUID.randomUUID().toString();
			// One UUID names both files, for example <uuid>.jpg for the raw shot and <uuid>-ys.jpg
			// for the compressed copy.
			takePicFilePath = Environment.getExternalStorageDirectory()+ "/bririto/images/"+ uuid + ".jpg";
			takePicFile = new File(takePicFilePath);
			LogUtil.logDebug("拍照的图片="+ takePicFile.getAbsolutePath());
			ysTakePicFile = new File(Environment.getExternalStorageDirectory()+ "/bririto/images/"+ uuid + "-ys.jpg");
			Log.e("保存的图片",takePicFile.getAbsolutePath());
			// The empty file and its directories are created before the camera starts, so the path
			// passed as EXTRA_OUTPUT already exists.
			if (!takePicFile.exists()) {
				takePicFile.getParentFile().mkdirs();
				takePicFile.createNewFile();
			}
			Uri data = Uri.fromFile(takePicFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, data);
			startActivityForResult(intent, TAKE_IMG);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化拍照失败",e);
            ToastUtil.show("初始化拍照失败");
		}
	}

	/**
	 * The camera or the crop screen may outlive this screen (a rotation, or the process killed
	 * meanwhile): the paths of the photo being taken go with the saved state, so that
	 * onActivityResult of the recreated screen still finds the photo.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picFilePath", takePicFilePath);
		// Guarded because the compressed file is null until a photo has been started.
		outState.putString("ysPicFilePath", ysTakePicFile == null ? null : ysTakePicFile.getAbsolutePath());
		outState.putString("touXiangPicFilePath", TX_takePicFilePath);
		outState.putString("touXiangYsPicFilePath", TX_ysTakePicFile == null ? null : TX_ysTakePicFile.getAbsolutePath());
		outState.putString("touXiangCropPicFilePath", TX_Crop_takePicFilePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		takePicFilePath = savedInstanceState.getString("picFilePath");
		if (!StringUtils.isEmpty(takePicFilePath)) {
			takePicFile = new File(takePicFilePath);
		}
		if (!StringUtils.isEmpty(savedInstanceState.getString("ysPicFilePath"))) {
			ysTakePicFile = new File(savedInstanceState.getString("ysPicFilePath"));
		}
		TX_takePicFilePath = savedInstanceState.getString("touXiangPicFilePath");
		if (!StringUtils.isEmpty(TX_takePicFilePath)) {
			TX_takePicFile = new File(TX_takePicFilePath);
			// origUri is rebuilt because the TX_TAKE_IMG branch crops from it after the camera
			// returns.
			origUri = Uri.fromFile(TX_takePicFile);
		}
		if (!StringUtils.isEmpty(savedInstanceState.getString("touXiangYsPicFilePath"))) {
			TX_ysTakePicFile = new File(savedInstanceState.getString("touXiangYsPicFilePath"));
		}
		TX_Crop_takePicFilePath = savedInstanceState.getString("touXiangCropPicFilePath");
		if (!StringUtils.isEmpty(TX_Crop_takePicFilePath)) {
			TX_Crop_takePicFile = new File(TX_Crop_takePicFilePath);
		}
	}

    @Override
	protected void onDestroy() { 
		try {
			super.onDestroy();
			System.out.println("销毁图片====");
			LogUtil.logDebug("销毁图片====");
			shiFangImgList();
			
			if(picToBitmaps != null&&picToBitmaps.size()>0){
				for (Bitmap b : picToBitmaps) {
					LogUtil.logDebug("销毁图片====1");
					if(b != null && !b.isRecycled()){
						b.recycle();
					}
				}
			}
			
			for (String path : picPathList) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
			//回收bitMap资源 
			takePicFilePath = null;
			takePicFile = null;
			ysTakePicFile = null;
			picToBitmaps = null;
			picPathList = null;
			imgList = null;
			imgListTwo = null;
			imgListLayout = null;
			imgListTwoLayout = null;
			takePic = null;
			fileListHas = null;
			mId = null;
			mNames = null;
			mUrls = null;
			ysUrls = null;
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁bitMap出错", e);
		}
	}

	/**
	 * Each child of both rows is cast to FrameLayout, so the root of common_one_pic must be a
	 * FrameLayout. The drawing cache of the first inner view is recycled and dropped.
	 */
	private void shiFangImgList() {
		if (imgList != null) {
			for (int i = 0; i < imgList.getChildCount(); i++) {
				FrameLayout viewC = (FrameLayout) imgList.getChildAt(i);
				View imgView = viewC.getChildAt(0);
				Bitmap bitmap = imgView.getDrawingCache();
				if (bitmap != null && !bitmap.isRecycled()) {
					LogUtil.logDebug("销毁图片==imgList==1");
					bitmap.recycle();
				}
				imgView.destroyDrawingCache();
				imgView.invalidate();
			}
		}

		if (imgListTwo != null) {
			for (int i = 0; i < imgListTwo.getChildCount(); i++) {
				FrameLayout viewC = (FrameLayout) imgListTwo.getChildAt(i);
				View imgView = viewC.getChildAt(0);
				Bitmap bitmap = imgView.getDrawingCache();
				if (bitmap != null && !bitmap.isRecycled()) {
					LogUtil.logDebug("销毁图片==imgList==1");
					bitmap.recycle();
				}
				imgView.destroyDrawingCache();
				imgView.invalidate();
			}
		}
	}
	
	
	/**
	 * Each local file that still exists adds a "files" part plus a text field named UrlFileName
	 * that holds its file name. Deleted files are skipped silently.
	 */
	protected void setFiles(HttpPostUtil httpPostUtil,String UrlFileName) {
		for (String path : picPathList) {
			File file = new File(path);
			if (file.exists()) {
				httpPostUtil.addFileParameter("files", file,FileUtil.getFileNameFromFile(path));
				httpPostUtil.addTextParameter(UrlFileName,FileUtil.getFileNameFromFile(path));
			}
		}
	}
	
	
	/******************************头像管理**************************/
    private static final int CROP = 200;// 裁切输出尺寸
    /**
     * CROP is the square crop output size in pixels (200 by 200).
     */
    private static final Integer TX_CROP = 4;// 裁切图片标识
    private ImageView TouXiangView;
    private static final Integer TX_CHOOSE_IMG = 5;// 选择图片标识
    private static final Integer TX_TAKE_IMG = 6;// 拍照图片标识
    private static final Integer TX_DELETE_IMG = 7;// 删除图片标识
    
    
    private File TX_takePicFile;
    /**
     * Stays null until an avatar is started. It is the file uploaded by setTouXiangFiles.
     */
    protected File TX_ysTakePicFile;
    private File TX_Crop_takePicFile;
    
    private String TX_takePicFilePath;
    private String TX_Crop_takePicFilePath;
    
    /**
     * Source URI for the crop screen, set when a camera shot starts or a gallery pick returns.
     */
    private Uri origUri;
    protected String TX_newPicurl;//头像保存的bitmap路径
    private String TX_picurl;//头像路径

	/**
	 * Same as the four-argument form with no server avatar to show.
	 */
	protected void initTouXiang(final Activity context,final ImageView picView,final View showView) {
		initTouXiang(context, picView, showView, "");
	}
	
	/**
	 * A null view only shows a toast. A non-empty Urlpath is kept in TX_picurl and loaded at once.
	 * A click offers camera, gallery or viewing the current avatar.
	 */
	protected void initTouXiang(final Activity context,final ImageView picView,final View showView,String Urlpath) {
		if(picView==null){
			ToastUtil.show("imageView为空!");
			return;
		}else{
			TouXiangView=picView;
			
			if(!StringUtils.isEmpty(Urlpath)){
				TX_picurl = Urlpath;
				LoadTouXiangImage();
			}
			
			TouXiangView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						new ActionSheetDialog(context).builder().setTitle("请选择操作").setCancelable(false).setCanceledOnTouchOutside(false)
			            .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								try {
									TX_takePic();
								} catch (Exception e) {
			                        LogUtil.logError(getClass().toString(), "初始化拍照失败",e);
			                        ToastUtil.show("初始化拍照失败");
			                    }
							}
						}).addSheetItem("去相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								try {
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									intent.putExtra("return-data", true);
									startActivityForResult(intent,TX_CHOOSE_IMG);
								} catch (Exception e) {
			                        LogUtil.logError(getClass().toString(), "初始失败",e);
			                        ToastUtil.show("初始失败");
			                    }
							}
						}).addSheetItem("查看照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								try {
									// Without a new local avatar, the server avatar is shown
									// read-only. Otherwise the local file is shown with deletion
									// enabled, and the result comes back as TX_DELETE_IMG.
									if(StringUtils.isEmpty(TX_newPicurl)){
										// 设置浏览的列表
										String imgUrl="http://"+CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+"/bririto"+TX_picurl+"?JSESSIONID="+CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY","");
										Images.imageUrls=new String[]{imgUrl};
										// 传递标题
										Images.imageTitles=new String[]{""};
										// 跳转到ImageDetailActivity页面
										Intent intent = new Intent(BaseTakePicSherlockActionBar.this, ImageDetailActivity.class);
										intent.putExtra("extra_image", 0);
										startActivity(intent);
									}else{
										// 设置浏览的列表
										Images.imageUrls=new String[]{TX_newPicurl};
										// 传递标题
										Images.imageTitles=new String[]{"1"};
										Intent intent = new Intent(BaseTakePicSherlockActionBar.this, ImageDetailActivity.class);
										intent.putExtra("extra_image", 0);
										intent.putExtra("SHOW_DELETE",true);
										startActivityForResult(intent,TX_DELETE_IMG);
									}
									
								} catch (Exception e) {
			                        LogUtil.logError(getClass().toString(), "查看失败",e);
			                        ToastUtil.show("查看失败");
			                    }
							}
						}).show();
					} catch (Exception e) {
                        LogUtil.logError(getClass().toString(), "初始化失败",e);
                        ToastUtil.show(BaseTakePicSherlockActionBar.this,"初始化失败");
                    }
				}
			});
		}
	}
	
	/**
	 * Same file naming as takePic. origUri is also set here so that the TX_TAKE_IMG result can be
	 * cropped.
	 */
	private void TX_takePic() {
		try {
			String uuid = UUID.randomUUID().toString();
			TX_takePicFilePath = Environment.getExternalStorageDirectory()+ "/bririto/images/"+ uuid + ".jpg";
			TX_takePicFile = new File(TX_takePicFilePath);
			LogUtil.logDebug("创建头像图片路径="+ TX_takePicFile.getAbsolutePath());
			TX_ysTakePicFile = new File(Environment.getExternalStorageDirectory()+ "/bririto/images/"+ uuid + "-ys.jpg");
			LogUtil.logDebug("创建头像压缩图片路径",TX_ysTakePicFile.getAbsolutePath());
			if (!TX_takePicFile.exists()) {
				TX_takePicFile.getParentFile().mkdirs();
				TX_takePicFile.createNewFile();
			}
			Uri data = Uri.fromFile(TX_takePicFile);
			origUri = data;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, data);
			startActivityForResult(intent, TX_TAKE_IMG);
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化拍照失败",e);
            ToastUtil.show("初始化拍照失败");
		}
	}

	/**
	 * 裁切照片
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data,Boolean isDeletePic) {
		// Requests a 1:1 crop scaled to CROP by CROP, written to a new temporary file from
		// getUploadTempFile. mIsDeletePic records whether the source may be deleted afterwards.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);  
		intent.putExtra("scaleUpIfNeeded", true);
		
		if (isDeletePic) {
			mIsDeletePic=true;
		}else{
			mIsDeletePic=false;
		}
		startActivityForResult(intent, TX_CROP);
	}

	/**
	  * 临时文件，裁切生成
	  * @return
	  */
	 private Uri getUploadTempFile(Uri uri) {
		 // Creates an empty <uuid>.jpg and stores its path in the TX_Crop fields, which the
		 // TX_CROP branch reads. It returns null if creation fails. The media-state check only
		 // logs.
		 Uri crop_uri=null;
		try {
			String uuid = UUID.randomUUID().toString();
			TX_Crop_takePicFilePath = Environment.getExternalStorageDirectory()+ "/bririto/images/"+ uuid + ".jpg";
			TX_Crop_takePicFile = new File(TX_Crop_takePicFilePath);
			LogUtil.logDebug("创建裁切的图片路径="+ TX_Crop_takePicFile.getAbsolutePath());
			if (!TX_Crop_takePicFile.exists()) {
				TX_Crop_takePicFile.getParentFile().mkdirs();
				TX_Crop_takePicFile.createNewFile();
			}
			crop_uri=Uri.fromFile(TX_Crop_takePicFile);
			String storageState = Environment.getExternalStorageState();
			if (!storageState.equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
				LogUtil.logDebug("没有SD卡.............");
			}
				 
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "初始化失败",e);
			crop_uri=null;
		}
		return crop_uri;
	 }
	
	
	protected void setTouXiangFiles(HttpPostUtil httpPostUtil,String UrlFileName) {
		// The exists check means nothing is added until a crop has been compressed into this file.
		// The part is named "file", unlike the "files" parts of setFiles.
		if (TX_ysTakePicFile!=null) {
			String path=TX_ysTakePicFile.getAbsolutePath().toString();
			
			File file = new File(path);
			if (file.exists()) {
				httpPostUtil.addFileParameter("file", file,FileUtil.getFileNameFromFile(path));
				httpPostUtil.addTextParameter(UrlFileName,FileUtil.getFileNameFromFile(path));
			}
		}
	}
	
	
	protected void LoadTouXiangImage(){
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = BitmapUtil.getDefaultDisplayImageOptions();
		// Always prefixes host, context path and session id, so TX_picurl is expected to be a
		// relative server path.
		imageLoader.displayImage("http://"+CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+"/bririto"+TX_picurl+"?JSESSIONID="+CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY",""),this.TouXiangView,options,new BitmapUtil.AnimateFirstDisplayListener());
	}
	
	protected void LoadWebImage(ImageView imageView,String webUrl) {
		// An empty path leaves the view unchanged.
		if(!StringUtils.isEmpty(webUrl)){
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = BitmapUtil.getDefaultDisplayImageOptions();
			imageLoader.displayImage("http://"+CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+"/bririto"+webUrl+"?JSESSIONID="+CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY",""),imageView,options,new BitmapUtil.AnimateFirstDisplayListener());
		}
	}

    protected void ShowSearchPopuWindow(Activity context,View contentView) {
        try {
        	DisplayMetrics metric = new DisplayMetrics();
		    context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		    
		    // The size from the display metrics is replaced by MATCH_PARENT on the next lines. The
		    // empty BitmapDrawable background together with outside-touchable lets a touch outside
		    // dismiss the popup.
		    searchPop = new PopupWindow(contentView,metric.widthPixels,metric.heightPixels);
        	searchPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        	searchPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        	searchPop.setTouchable(true);
        	searchPop.setFocusable(true);
        	searchPop.setOutsideTouchable(true);
        	searchPop.setBackgroundDrawable(new BitmapDrawable());
        	searchPop.setAnimationStyle(R.style.PopupAnimation);
        	searchPop.showAsDropDown(defalutCustomerView);
		} catch (Exception e) {
            LogUtil.logError(getClass().toString(), "初始化搜索失败",e);
            ToastUtil.show("初始化拍照失败");
        }
    }
    
    
    protected void CloaseSearchPopuWindow() {
		if (searchPop!=null) {
			searchPop.dismiss();
		}
	}
    

    private int dpToPx(Context context, int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5 px.
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
    
    /**
     * 把DIP为单位的尺寸值转为PX为单位的屏幕尺寸
     * 
     * @param context
     * @param dipValue dip
     * @return pixel
     */
    public int dip2px(Context context, float dipValue) {
        // For example, 10 dip at density 2.0 gives 20.5, which truncates to 20 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    
    //宽高都大于60时视为大图
    public boolean bitmapIsLarge(Bitmap bitmap) {
    	// A null bitmap yields a null bundle and so false. The test is strict in both sides: 61 by
    	// 61 is large, and 61 by 60 is not.
    	Bundle bundle = getBitmapWidthAndHeight(bitmap);
    	if(bundle != null){
    		int w = bundle.getInt("width");
    		int h = bundle.getInt("height");
    		
    		if (w > 60 && h > 60) {
    			return true;
    		}
    	}
    	
		return false;
	}
    /**
     * 获取bitmap 图像宽 高
     * @param bitmap
     * @return
     */
    public Bundle getBitmapWidthAndHeight(Bitmap bitmap){
    	// Returns null for a null bitmap, so callers must check for null before reading "width" or
    	// "height".
    	Bundle bundle = null;
    	
    	if (bitmap!=null) {
			bundle = new Bundle();
			bundle.putInt("width",bitmap.getWidth());
			bundle.putInt("height", bitmap.getHeight());
		}
    	
    	return bundle;
    }
    
	/**
	 * Posts the delete request for one server file. On a valid reply it removes that position from
	 * all five server lists and rebuilds the rows.
	 */
	private class ImgDeleteAsynTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String id = params[0];
				String loadUrl = BaseTakePicSherlockActionBar.this.getDeleteWebImgUrl(id);
				HttpPostUtil httpPostUtil = new HttpPostUtil(loadUrl);
				// Any failure, including a network error, leaves result null, and getJSONObject
				// then reports that the server returned no data.
				result = httpPostUtil.send();
				Log.e("删除图片==", result);
			} catch (Exception e) {
				LogUtil.logError(getClass().toString(), "删除失败",e);
				result = null;
			}
			return result;
		}

		 @Override
		    protected void onPostExecute(String result) {
		        try {
		        	 super.onPostExecute(result);
		             // The early returns still reach the finally block, so the waiting dialog is
		             // always closed.
		             JSONObject json = getJSONObject(BaseTakePicSherlockActionBar.this, result);
		             if (json == null) {
		                 return;
		             }
		             //返回数据是否正确
		             if (!isReturnRight(BaseTakePicSherlockActionBar.this, json)) {
		                 return;
		             }
		             String msg = json.getString("msg");
		        	
		        	ActivityUtil.closeAlertDialog();
		        	
					// All five lists are removed at the same index to stay parallel, using the
					// webImgIndex stored before the task started.
					BaseTakePicSherlockActionBar.this.fileListHas.remove(webImgIndex);
					BaseTakePicSherlockActionBar.this.mId.remove(webImgIndex);
					BaseTakePicSherlockActionBar.this.mNames.remove(webImgIndex);
					BaseTakePicSherlockActionBar.this.mUrls.remove(webImgIndex);
					BaseTakePicSherlockActionBar.this.ysUrls.remove(webImgIndex);
					webImgIndex=-1;
					chongXinPaiXuTuPian();
		            ToastUtil.show(BaseTakePicSherlockActionBar.this, msg);
		        } catch (Exception e) {
		            LogUtil.logError(BaseTakePicSherlockActionBar.class.toString(), "删除失败", e);
		        }finally{
					ActivityUtil.closeAlertDialog();
				}
		    }

		    /**
			 * 是否是返回格式正确的json数据
			 * 
			 * @param context
			 * @param json
			 * @return
			 */
			private Boolean isReturnRight(Activity context, JSONObject json) {
				// True only when "result" is present and is neither "failure" nor "false". For
				// example, {"result":"ok"} passes, while {"msg":"x"} fails and shows x.
				Boolean isReturnRight = false;
				try {
					// 是否是错误代码
					if (json.has("result") && (!json.getString("result").equals("failure")) && (!json.getString("result").equals("false"))) {
						isReturnRight = true;
					} else {
						if (json.has("msg")) {
							ToastUtil.show(context, json.getString("msg"));
						} else {
							ToastUtil.show(context, "返回数据错误");
						}
					}
				} catch (Exception e) {
					ToastUtil.show(context, "不正确的返回数据格式。");
				}
				return isReturnRight;
			}

		    /**
			 * 获取json数据
			 * 
			 * @param context
			 * @param json
			 * @return
			 */
			private JSONObject getJSONObject(Activity context, String json) {
				// Returns null with a toast for an empty reply, unparsable text or a "noNet" key.
				// A not-logged-in failure only shows its toast and returns the object, which
				// isReturnRight then rejects.
				JSONObject returnJSON = null;
				if (StringUtils.isEmpty(json)) {
					ToastUtil.show(CrashApplication.getInstance(), "服务器无返回数据。");
				} else {
					try {
						returnJSON = new JSONObject(json);
						// 是否是未登录错误
						if (returnJSON.has("result") && returnJSON.getString("result").equals("failure")
								&& returnJSON.has("msg") && returnJSON.getString("msg").equals("您还没有登录，没有权限访问。")) {
							ToastUtil.show("您还没有登录，没有权限访问。");
						}else if (returnJSON.has("noNet")) {
							ToastUtil.show(CrashApplication.getInstance(),"网络连接失败，请稍候再试。");
							returnJSON = null;
						}
					} catch (JSONException e) {
						ToastUtil.show(CrashApplication.getInstance(),"服务器返回错误数据。");
						returnJSON = null;
					}
				}
				return returnJSON;
			}
	}
}
