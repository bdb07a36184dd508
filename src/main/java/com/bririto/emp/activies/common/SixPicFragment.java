/*
 * Lets the user fill six image slots with camera photos, each slot tied to request code 1 to 6. A
 * click on a slot names a source .jpg and a -ys.jpg after one random UUID, remembers the clicked
 * view and starts the camera with the slot's code. The result handler picks the slot by request
 * code, builds its bitmap with BitmapUtil.initPic, shows it, hands the -ys file to the matching
 * PicInterface method and deletes the source. The path and view fields are shared by all slots, so
 * they describe only the most recently started capture, and they are kept only by the retained
 * instance, not by saved state.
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

import java.io.File;
import java.util.UUID;

/**
 * 拍照,这里只能拍出6张.但其实是拍出N张 只是界面上必须用6张来显示
 *
 */
public class SixPicFragment extends Fragment {

	// 上层使用回调方法
	private PicInterface picInterface;
	/**
	 * Source path of the latest capture; shared by all six slots, so a second click before the
	 * result arrives replaces it.
	 */
	private File file;// 源文件
	private File ysFile;// 压缩文件
	// 显示拍照界面
	private ImageView changeToPic;
	
	/**
	 * Slot ids used as request codes; comparing them with the int requestCode unboxes them, so
	 * requestCode 3 == PIC_THREE is 3 == 3.
	 */
	public final static Integer PIC_ONE = new Integer(1);
	public final static Integer PIC_TWO = new Integer(2);
	public final static Integer PIC_THREE = new Integer(3);
	public final static Integer PIC_FOUR = new Integer(4);
	public final static Integer PIC_FINE = new Integer(5);
	public final static Integer PIC_SIX = new Integer(6);
	
	//用于显示缓存拍照图片
	private Bitmap bitmap = null;
	/**
	 * One bitmap per slot, so retaking a slot frees only that slot's old bitmap.
	 */
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;
	private Bitmap bitmap4 = null;
	private Bitmap bitmap5 = null;
	private Bitmap bitmap6 = null;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Fails fast so picInterface is never null once attached; the host must implement all six
		// setters.
		if (!(activity instanceof PicInterface)) {
			throw new RuntimeException("activity必须实现PicInterface接口");
		}
		picInterface = (PicInterface) activity;
	}

	@Override
	public void onDetach() {
		// Frees the first slot's bitmap; no file is deleted here, so -ys files handed to the host
		// stay on disk.
		super.onDetach();
		//清除
		BitmapUtil.cleanBitMap(bitmap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the instance and its shared fields across activity recreation, the only way a
		// pending capture's paths survive it.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.common_six_pic, container, false);

		// 一
		final ImageView image = (ImageView) view
				.findViewById(R.id.onePicFragment);
		// Each of the six listeners differs only in the view it captures into and the code it
		// passes; exceptions are logged, not thrown.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initImageView(image,PIC_ONE);
				} catch (Exception e) {
					Log.e("初始化拍照失败。", e.toString(), e);
				}
			}
		});
		// 二
		final ImageView twoPicFragment = (ImageView) view
				.findViewById(R.id.twoPicFragment);
		twoPicFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initImageView(twoPicFragment,PIC_TWO);
				} catch (Exception e) {
					Log.e("初始化拍照失败。", e.toString(), e);
				}
			}
		});
		
		// 三
		final ImageView threePicFragment = (ImageView) view
				.findViewById(R.id.threePicFragment);
		threePicFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initImageView(threePicFragment,PIC_THREE);
				} catch (Exception e) {
					Log.e("初始化拍照失败。", e.toString(), e);
				}
			}
		});
		
		// 四
		final ImageView fourPicFragment = (ImageView) view
				.findViewById(R.id.fourPicFragment);
		fourPicFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initImageView(fourPicFragment,PIC_FOUR);
				} catch (Exception e) {
					Log.e("初始化拍照失败。", e.toString(), e);
				}
			}
		});
		
		// 五
		final ImageView fivePicFragment = (ImageView) view
				.findViewById(R.id.fivePicFragment);
		fivePicFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initImageView(fivePicFragment,PIC_FINE);
				} catch (Exception e) {
					Log.e("初始化拍照失败。", e.toString(), e);
				}
			}
		});
		
		// 六
		final ImageView sixPicFragment = (ImageView) view
				.findViewById(R.id.sixPicFragment);
		sixPicFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					initImageView(sixPicFragment,PIC_SIX);
				} catch (Exception e) {
					Log.e("初始化拍照失败。", e.toString(), e);
				}
			}
		});
		
		
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
				// The file check comes before the slot dispatch; if no capture was started, file
				// is null and the catch logs the exception.
				if (file.exists()) {
					// Dispatch on request code; a code outside 1 to 6 skips every branch but still
					// reaches the source deletion below.
					if(requestCode == PIC_ONE){
						//处理图片
						BitmapUtil.cleanBitMap(bitmap);
						bitmap = BitmapUtil.initPic(file, ysFile);
						changeToPic.setImageBitmap(bitmap);
						picInterface.setPic1Path(ysFile);
					}else if(requestCode == PIC_TWO){
						BitmapUtil.cleanBitMap(bitmap2);
						bitmap2 = BitmapUtil.initPic(file, ysFile);
						changeToPic.setImageBitmap(bitmap2);
						picInterface.setPic2Path(ysFile);
					}else if(requestCode == PIC_THREE){
						BitmapUtil.cleanBitMap(bitmap3);
						bitmap3 = BitmapUtil.initPic(file, ysFile);
						changeToPic.setImageBitmap(bitmap3);
						picInterface.setPic3Path(ysFile);
					}else if(requestCode == PIC_FOUR){
						BitmapUtil.cleanBitMap(bitmap4);
						bitmap4 = BitmapUtil.initPic(file, ysFile);
						changeToPic.setImageBitmap(bitmap4);
						picInterface.setPic4Path(ysFile);
					}else if(requestCode == PIC_FINE){
						BitmapUtil.cleanBitMap(bitmap5);
						bitmap5 = BitmapUtil.initPic(file, ysFile);
						changeToPic.setImageBitmap(bitmap5);
						picInterface.setPic5Path(ysFile);
					}else if(requestCode == PIC_SIX){
						BitmapUtil.cleanBitMap(bitmap6);
						bitmap6 = BitmapUtil.initPic(file, ysFile);
						changeToPic.setImageBitmap(bitmap6);
						picInterface.setPic6Path(ysFile);
					}
					// Reached only if the source disappeared during initPic; the else resets the
					// clicked slot to the add-photo placeholder.
					if(file.exists()){
						//删除源文件
						file.delete();
					}else{
						changeToPic.setImageDrawable(getResources()
								.getDrawable(R.drawable.add_photo));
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
	 * @param paiZhaoType 1是一个图像，2表示第二个图像
	 */
	private void initImageView(ImageView image,Integer paiZhaoType) {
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
		// paiZhaoType unboxes to the int request code, so slot 2's result returns here with
		// requestCode 2.
		startActivityForResult(intent, paiZhaoType);

	}

	/**
	 * 回调方法
	 */
	public interface PicInterface {

		/**设置照片 */
		public void setPic1Path(File ysFile);

		public void setPic2Path(File ysFile);
		
		public void setPic3Path(File ysFile);
		
		public void setPic4Path(File ysFile);
		
		public void setPic5Path(File ysFile);
		
		public void setPic6Path(File ysFile);
	}
}
