/*
 * Shows the camera preview and scans frames for a barcode or QR code with zxing, finishing with
 * the decoded text once one is found. The camera is opened in onResume and released in onPause,
 * while the preview surface arrives through SurfaceHolder callbacks; the preview starts in
 * whichever of onResume and surfaceCreated runs second. Frames feed a background AsyncTask one at
 * a time, guarded by the decoding flag, and a failed decode clears the flag so the next frame is
 * tried. The intent extras title and name set the action bar title and the hint text.
 */
package com.bririto.core.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bririto.core.R;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.ToastUtil;
import com.bririto.core.zxing.camera.open.OpenCameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描条形码/二维码：预览帧交给zxing识别，识别成功返回RESULT_OK，extras中result为条码内容
 */
public class MipcaActivityCapture extends SherlockActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;

	/**
	 * Preview frame size read from the camera parameters; the decoder uses it to interpret each
	 * frame buffer.
	 */
	private int previewWidth;

	private int previewHeight;

	private SurfaceHolder surfaceHolder;

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume starts the preview only
	 * while it is true.
	 */
	private boolean hasSurface = false;

	/** 正在识别一帧时，后来的帧丢弃 */
	private boolean decoding = false;

	/**
	 * One reader serves every decode and is reset after each attempt; the decoding flag keeps
	 * attempts from overlapping.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mipca_capture);
		getSupportActionBar().setTitle(getIntent().getCharSequenceExtra("title"));
		((TextView) findViewById(R.id.captureHint)).setText(getIntent().getStringExtra("name"));
		surfaceHolder = ((SurfaceView) findViewById(R.id.captureSurface)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any failure opening or configuring the camera shows a toast and closes the screen.
			camera = OpenCameraManager.build().open();
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "打开摄像头失败", e);
			ToastUtil.show("打开摄像头失败");
			finish();
		}
	}

	private void startPreview() throws Exception {
		camera.setPreviewDisplay(surfaceHolder);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping and releasing the camera. camera is set to
			// null so surfaceCreated will not start a preview on the released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		try {
			if (camera != null) {
				startPreview();
			}
		} catch (Exception e) {
			LogUtil.logError(getClass().toString(), "打开预览失败", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while a decode is running are dropped, not queued.
		if (!decoding) {
			decoding = true;
			new DecodeAsyncTask().execute(data);
		}
	}

	private class DecodeAsyncTask extends AsyncTask<byte[], Void, Result> {

		@Override
		protected Result doInBackground(byte[]... params) {
			// Treats the first width × height bytes of the frame as the luminance plane and scans
			// the full frame with no crop; for a 640×480 preview that is 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(params[0], previewWidth, previewHeight,
					0, 0, previewWidth, previewHeight, false);
			try {
				return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// No code was found in this frame; returning null tells onPostExecute to let the
				// next frame through.
				return null;
			} finally {
				reader.reset();
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result == null) {
				decoding = false;
				return;
			}
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", result.getText());
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The back item closes without setting a result, so the caller sees RESULT_CANCELED.
		if (item.getItemId() == R.id.menuBack) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
