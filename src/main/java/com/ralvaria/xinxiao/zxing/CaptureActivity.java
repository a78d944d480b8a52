/*
 * Runs a QR scan screen. onResume makes a CameraManager and, once the preview surface exists,
 * opens the camera and starts a CaptureActivityHandler, which drives frame capture and decoding.
 * onPause stops the handler, then closes the camera and releases the beep player. hasSurface is
 * shared by the lifecycle methods and the SurfaceHolder callbacks, so the camera is opened either
 * in onResume or in surfaceCreated, never both for the same surface. The handler reports a decoded
 * code through handleDecode, which shows the result, beeps, vibrates and passes the text to
 * onScanResult. decodeBitmap is a separate static path for still pictures.
 */
package com.ralvaria.xinxiao.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralvaria.xinxiao.BaseActivity;
import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.util.LogPrinter;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Base of the QR scan screens. The subclass sets a layout holding the SurfaceView preview_view and
 * the ViewfinderView viewfinder_view; while the screen is shown the camera preview is decoded, and
 * a code found is handed to onScanResult after a beep and a short vibration.
 */
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	private CameraManager cameraManager = null;
	private CaptureActivityHandler handler = null;
	private ViewfinderView viewfinderView = null;
	/**
	 * True from surfaceCreated until surfaceDestroyed; it tells onResume whether the camera can be
	 * opened at once or must wait for the callback.
	 */
	private boolean hasSurface = false;
	private MediaPlayer mediaPlayer = null;

	/** The text of a decoded code. */
	protected abstract void onScanResult(String text);

	@Override
	protected void onResume() {
		super.onResume();
		// A new manager on every resume, since onPause closed the previous one's camera.
		cameraManager = new CameraManager();
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// An existing surface will not fire surfaceCreated again, so the camera is opened here;
		// otherwise surfaceCreated opens it.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
		initBeep();
	}

	@Override
	protected void onPause() {
		// The handler stops first, so the decode thread and its pending messages end before the
		// camera they read from is released.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if (cameraManager != null) {
			cameraManager.closeDriver();
		}
		// While no surface has arrived, the callback added in onResume is removed, so a late
		// surfaceCreated cannot open the camera on a paused screen.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onPause();
	}

	/**
	 * On failure this logs, shows a toast and leaves handler null, so no scanning starts. The
	 * handler's constructor starts the preview and asks for the first frame.
	 */
	private void initCamera(SurfaceHolder holder) {
		try {
			cameraManager.openDriver(holder);
		} catch (IOException e) {
			cameraFailed(e);
			return;
		} catch (RuntimeException e) {
			cameraFailed(e);
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, cameraManager);
		}
	}

	private void cameraFailed(Exception e) {
		LogPrinter.print("CaptureActivity open camera exp:", e);
		Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getHandler() {
		return handler;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		if (viewfinderView != null) {
			viewfinderView.drawViewfinder();
		}
	}

	/**
	 * Called by the handler on the main thread for each decode_succeeded message that arrives
	 * before quitting.
	 */
	void handleDecode(Result result) {
		if (viewfinderView != null) {
			viewfinderView.drawResult();
		}
		playBeepSoundAndVibrate();
		onScanResult(result.getText());
	}

	/**
	 * Created once per resume and released in onPause; if creation fails the player stays null,
	 * which only silences the beep.
	 */
	private void initBeep() {
		if (mediaPlayer == null) {
			try {
				mediaPlayer = MediaPlayer.create(this, R.raw.beep);
			} catch (RuntimeException e) {
				mediaPlayer = null;
			}
			if (mediaPlayer != null) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setVolume(0.1f, 0.1f);
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The beep plays only in normal ringer mode, while the vibration below happens whenever a
		// Vibrator service is returned.
		if (mediaPlayer != null && audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			try {
				// Rewinding lets each scan play the sound from its start.
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			} catch (RuntimeException e) {
				LogPrinter.print("CaptureActivity beep exp:", e);
			}
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200L);
		}
	}

	/** The text of the QR code in a picture, or null when it holds none. */
	public static String decodeBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row by row; a 640×480 picture needs 307200 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER spends extra time on the single picture, unlike the live frames in
		// DecodeThread.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}
}
