/*
 * Loads, draws on, downsizes, rotates and compresses bitmaps, and configures Universal Image
 * Loader display. initPic first reads only the image bounds and picks a sample size from the width
 * and a 480-pixel limit. It then decodes, rotates by the EXIF angle from readPictureDegree through
 * rotaingImageView, and writes a JPEG to the second file. getBitMap draws red text onto a mutable
 * copy of a resource image, placing it with the font measuring helpers.
 * AnimateFirstDisplayListener fades in an image URI only the first time it finishes loading.
 */
package com.bririto.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bririto.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片工具类
 */
public class BitmapUtil {

    /**
     * JPEG quality on the 0 to 100 scale that initPic passes to Bitmap.compress.
     */
    public static final Integer TU_PIAN_YA_SUO_ZHI_LIANG = 70;//质量
	
	/**清除资源**/
	public static void cleanBitMap(Bitmap bitmap){
		//清除资源
		if(bitmap!=null){
			// The isRecycled check prevents a second recycle; the bitmap must not be drawn after
			// this call.
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				System.gc();
				Log.e("清除图片资源","清除图片资源");
			}
		}
	}
	/* 在资源图片上绘制文字 */
	public static Bitmap getBitMap(Resources res,int resId,String drawText){
	    // decodeResource returns null when the resource cannot be decoded, and the copy call below
	    // then throws.
	    Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
	    // 创建一个bitmap
	    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
	    bitmap = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(),bitmap.getHeight());
	    //生成画布
	    Canvas canvasTemp = new Canvas(bitmap);
	    //建立画笔
	    TextPaint p = new TextPaint();
	    p.setTextSize(20);
	    p.setColor(Color.RED);
	    
	    //画面的宽度和高度
	    int w=20,h=50;
	    // Centers the text in a fixed 20 by 50 box, not in the bitmap's own size; text 60 pixels
	    // wide gives (20 - 60) / 2 = -20, which starts left of the edge.
	    float posX = (w - getFontlength(p, drawText)) / 2; 
	    // posY is a baseline, not a top edge. With ascent -19, descent 5 and leading 0, this gives
	    // (50 - 24) / 2 + 19 = 32.
	    float posY = (h - getFontHeight(p)) / 2 + getFontLeading(p); 
	    // 在canvas上绘制水印文字
        canvasTemp.drawText(drawText, posX, posY, p);
	    return bitmap;
	}
	
	/* 计算Paint 所绘制的 文字长度 */
	public static float getFontlength(Paint paint, String str) {
	    return paint.measureText(str);
	}
	
	/* 计算字体的高度 */

	public static float getFontHeight(Paint paint) {
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    // Ascent is negative, so subtracting it adds its size and yields the full glyph height.
	    return fm.descent - fm.ascent;
	}
	
	public static float getFontLeading(Paint paint) {
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    // Gives the distance from the top of the line to the baseline, plus any extra leading.
	    return fm.leading - fm.ascent;
	}
	
	/**初始化图片*/
	public static Bitmap initPic(File orgFile,File ysFile){
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
           
			BitmapFactory.Options faOptions = new BitmapFactory.Options();
			faOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth
			// and outHeight; if the file cannot be read they are -1, which falls into the
			// no-scaling branch.
			BitmapFactory.decodeFile(orgFile.getAbsolutePath(), faOptions);
			int imageWidth = faOptions.outWidth;
			int imageHeight = faOptions.outHeight;
			LogUtil.logDebug("拍照图片的原始宽度imageWidth="+imageWidth+",imageHeight="+imageHeight);
			final int defalutWidth = 480;
			//缩略图最大宽度480
			final int screenWidth = defalutWidth;
			int reSize = 0;
			// Rounds the ratio up: width 1000 gives 1000 / 480 = 2 with remainder 40, so
			// inSampleSize becomes 3, while width 960 gives exactly 2.
			if (imageWidth <= screenWidth) {
				faOptions.inSampleSize = 1;
			} 
			else {
				reSize = imageWidth / screenWidth;
				LogUtil.logDebug("imageWidth % defalutWidth ="+imageWidth % defalutWidth);
				if (imageWidth % defalutWidth != 0) {
					reSize += 1;
				}
				LogUtil.logDebug("图片inSampleSize="+reSize);
				faOptions.inSampleSize = reSize;
			}
			// Must be cleared before the second decode, or it would again return no pixels.
			faOptions.inJustDecodeBounds = false;
			faOptions.inTempStorage = new byte[5 * 1024];
			// A failed decode leaves bitmap null; compress then throws, and the catch returns
			// null.
			bitmap = BitmapFactory.decodeFile(orgFile.getAbsolutePath(),faOptions);
            
            int degree = readPictureDegree(orgFile.getAbsolutePath());
            bitmap = rotaingImageView(degree, bitmap);
            fos = new FileOutputStream(ysFile);
            // Returns the downsampled, rotated bitmap; ysFile receives its JPEG encoding at
            // quality 70.
            bitmap.compress(Bitmap.CompressFormat.JPEG, TU_PIAN_YA_SUO_ZHI_LIANG, fos);
            return bitmap;
        } 
        catch(Exception ex){
        	Log.e(BitmapUtil.class.toString(),"初始化图片失败",ex);
        	return null;
        }
        finally{
            // Closes the stream in every outcome, including when rotation or compression throws.
            if(fos!=null){
                try{
                    fos.close();
                } catch(Exception ex){
                	Log.e(BitmapUtil.class.toString(),"初始化图片失败",ex);
                }
            }
        }
	}

	 /**
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        //旋转图片 动作 
        try{
            // Zero or negative angles return the input unchanged, and on any failure the original
            // bitmap is returned as well.
            if( angle > 0 ) {
                Matrix matrix = new Matrix(); 
                matrix.postRotate(angle); 
                int w = bitmap.getWidth(); 
                int h = bitmap.getHeight(); 
                // Produces a new bitmap, with width and height swapped for 90 and 270 degrees;
                // filter=true smooths the rotated pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true); 
                Log.e("BitmapUtil", "旋转图片");
            }
        } catch(Exception ex){
        	Log.e("BitmapUtil", "旋转图片失败",ex);
        }
        
        return bitmap;
    }

    /**
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        String tag = ExifInterface.TAG_ORIENTATION;
        // A missing tag defaults to 1, the normal orientation, and it maps to 0 degrees, as do the
        // flipped and transposed values.
        int orientation = exif.getAttributeInt(tag,1);
        int degree = 0;
        switch(orientation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }
    
    
    /**
     * Uses the same settings as AppConstants.getDisplayImageOptions, but with drawables from
     * com.bririto.core.R.
     */
    public static DisplayImageOptions getDefaultDisplayImageOptions(){
		//图片显示配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.ic_stub) //设置图片加载期间显示的图片
		    .showImageForEmptyUri(R.drawable.ic_empty)//设置图片Uri为空或是错误的时候显示的图片
		    .showImageOnFail(R.drawable.ic_error) //设置图片加载/解码过程中错误时候显示的图片
		    .cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
	    return options;
	}
    
    /**
     * 图片显示默认动画
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    
        /**
         * Static, so all listener instances share it; nothing here clears it, so a URI fades in at
         * most once while the class stays loaded.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The cast requires the target view to be an ImageView; any other view throws
                // ClassCastException.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 milliseconds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
