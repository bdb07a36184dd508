/*
 * Takes one photo through the camera app and shows it in a single image view. A click names a
 * source .jpg and a -ys.jpg after one random UUID and starts the camera writing to the source. The
 * result handler builds the bitmap with BitmapUtil.initPic from both files, shows it, hands the
 * -ys file to the host through PicInterface and deletes the source. Detaching frees the bitmap and
 * deletes the -ys file.
 */
package com.bririto.emp.activies.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririto.core.R;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.LogUtil;

import java.io.File;
import java.util.UUID;

/**
 * 拍照,只能拍一张照片
 *
 */
public class OnePicFragment extends Fragment {

	// 上层使用回调方法
	private PicInterface picInterface;
	/**
	 * Full-size photo path the camera writes to; null until the first click, then replaced by each
	 * click.
	 */
	private File file;// 源文件
	/**
	 * Same UUID as file with a -ys suffix; always assigned together with file, which lets the
	 * restore in onCreateView read its key without a null check.
	 */
	private File ysFile;// 压缩文件
	// 显示拍照界面
	private ImageView changeToPic;
	
	//用于显示缓存拍照图片
	private Bitmap bitmap = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof PicInterface)) {
			throw new RuntimeException("activity必须实现PicInterface接口");
		}
		picInterface = (PicInterface) activity;
	}

	@Override
	public void onDetach() {
		try {
			super.onDetach();
			//清除
			BitmapUtil.cleanBitMap(bitmap);
			// The host got this File through setPicPath; after the delete that path no longer
			// exists, so the host must use it before detach.
			if(ysFile != null && ysFile.exists()){
				ysFile.delete();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "销毁出错", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps this instance and its fields across activity recreation, so the restore below runs
		// only when the fields were lost.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.common_one_pic, container, false);

		final ImageView image = (ImageView) view
				.findViewById(R.id.onePicFragment);
		// A recreated view shows the photo the camera brings back. If the process was killed
		// meanwhile, the photo's paths come from the saved state.
		changeToPic = image;
		if (file == null && savedInstanceState != null && savedInstanceState.getString("file") != null) {
			file = new File(savedInstanceState.getString("file"));
			ysFile = new File(savedInstanceState.getString("ysFile"));
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initImageView(image);
				} catch (Exception e) {
					Log.e("初始化拍照失败。", e.toString(), e);
				}
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString("file", file.getAbsolutePath());
			outState.putString("ysFile", ysFile.getAbsolutePath());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			LogUtil.logDebug(getClass().toString(), "onePic==requestCode="+requestCode+",resultCode=="+resultCode);
				// resultCode is only logged; processing depends solely on whether a file exists at
				// the source path.
				if (requestCode == 1) {
					Log.e("返回结果1", "处理拍照图片");
					if (file.exists()) {
						Log.e("原图","原图");
						//处理图片
						BitmapUtil.cleanBitMap(bitmap);
						bitmap = BitmapUtil.initPic(file, ysFile);
						changeToPic.setImageBitmap(bitmap);
						picInterface.setPicPath(ysFile);
						if(file.exists()){
							//删除源文件
							file.delete();
						}else{
							// Reached only if the source no longer exists after initPic; resets
							// the view to the add-photo placeholder.
							changeToPic.setImageDrawable(getResources()
									.getDrawable(R.drawable.add_photo));
						}
						Log.e("设置图片", "设置图片成功");
					}
				}
		} catch (Exception e) {
			Log.e("保存图片失败", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 启动相机
	 * 
	 * @param image
	 */
	private void initImageView(final ImageView image) {
		// One UUID names both files, e.g. abc.jpg and abc-ys.jpg in /bririto/images/.
		String fileName = UUID.randomUUID().toString();

		// 源文件
		file = new File(Environment.getExternalStorageDirectory()
				+ "/bririto/images/" + fileName + ".jpg");
		// 压缩文件
		ysFile = new File(Environment.getExternalStorageDirectory()
				+ "/bririto/images/" + fileName + "-ys.jpg");
		// 创建文件
		Log.e("保存的图片", file.getAbsolutePath());
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		Uri outFileUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
		changeToPic = image;
		// Started from the fragment, so the result returns to this fragment's onActivityResult
		// with the code 1 checked there.
		startActivityForResult(intent, 1);
	}

	/**
	 * 回调方法
	 */
	public interface PicInterface {

		/** 一张照片路径 */
		public void setPicPath(File path);
	}
}
