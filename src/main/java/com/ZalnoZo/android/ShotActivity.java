/*
 * Lets the user capture a photo with the camera preview or pick one from the media store, and
 * returns it to the caller as JPEG bytes. The surface callbacks own the Camera: surfaceCreated
 * opens it and starts the preview, and surfaceDestroyed stops and releases it, so the capture
 * button does nothing while camera is null. The camera callback and the album result both pass a
 * decoded Bitmap to returnPhoto, which shrinks it to fit RecordActivity.PHOTOMAXSIZE, compresses
 * it and finishes with RESULT_OK.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the album, and hands it back to RecordActivity
 * as JPEG bytes under IMAGEDATA, scaled down to fit RecordActivity.PHOTOMAXSIZE.
 */
public class ShotActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
	/**
	 * Extra key under which the caller reads the JPEG bytes back.
	 */
	public static final String IMAGEDATA = "IMAGEDATA";
	/**
	 * Request code that lets onActivityResult tell the album pick apart from other results.
	 */
	private static final int PICK_ALBUM = 1;

	private Camera camera = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shot);

		SurfaceView surface = (SurfaceView)findViewById(R.id.cameraSurface);
		surface.getHolder().addCallback(this);
		surface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		findViewById(R.id.cancelShotButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.albumButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_ALBUM);
			}
		});
		findViewById(R.id.captureButton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (camera != null) {
					// Shutter and raw callbacks are null, so only the JPEG data reaches
					// onPictureTaken.
					camera.takePicture(null, null, ShotActivity.this);
				}
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			// If the preview cannot be attached, the camera is released and nulled, which turns
			// the capture button into a no-op.
			e.printStackTrace();
			camera.release();
			camera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		// Decoding can yield null for data that is not an image; returnPhoto handles that case.
		returnPhoto(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI is ignored and the screen stays open.
		if (requestCode == PICK_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream stream = getContentResolver().openInputStream(data.getData());
				returnPhoto(BitmapFactory.decodeStream(stream));
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Data that decodes to no image returns nothing, and the screen stays open.
	 */
	private void returnPhoto(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// The smaller of the two ratios wins and is capped at 1, so small photos are never
		// enlarged; with limits {640, 480} a 1600x1000 image gives min(0.4, 0.48) = 0.4.
		float rate = Math.min(Math.min(RecordActivity.PHOTOMAXSIZE[0] / (float)width,
				RecordActivity.PHOTOMAXSIZE[1] / (float)height), 1f);
		if (rate < 1f) {
			// Math.max keeps each side at least one pixel when scaling rounds down to zero;
			// 1600x1000 at 0.4 becomes 640x400.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int)(width * rate)), Math.max(1, (int)(height * rate)), true);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// JPEG quality 85 out of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		Intent result = new Intent();
		result.putExtra(IMAGEDATA, jpeg.toByteArray());
		setResult(RESULT_OK, result);
		finish();
	}
}
