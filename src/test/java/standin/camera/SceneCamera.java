// Stand-in for the phone's camera (on Robolectric's camera shadow): a picture held before the lens goes out as NV21 preview frames.
package standin.camera;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Use with @Config(shadows = SceneCamera.class). The preview surface of a screen is made ready with
 * {@link #surfaceReady(SurfaceView)}; {@link #hold(BufferedImage)} then sends one frame of the picture,
 * centred on a white background at the camera's preview size, to the preview callback waiting.
 */
@Implements(Camera.class)
public class SceneCamera extends ShadowCamera {
	private static Camera lastOpened = null;

	@Implementation
	protected static Camera open() {
		lastOpened = ShadowCamera.open();
		return lastOpened;
	}

	@Resetter
	public static void resetScene() {
		lastOpened = null;
	}

	/** The screen's preview surface appears, as the window system reports it. */
	public static void surfaceReady(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
	}

	/** True when a camera is open and previewing. */
	public static boolean previewing() {
		return lastOpened != null && ((ShadowCamera) Shadow.extract(lastOpened)).isPreviewing();
	}

	/** One preview frame of the picture; false when no camera is previewing. */
	public static boolean hold(BufferedImage picture) {
		if (!previewing()) {
			return false;
		}
		Camera.Size size = lastOpened.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 0xFF);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		int scale = Math.max(1, Math.max((picture.getWidth() + w - 1) / w, (picture.getHeight() + h - 1) / h));
		int pw = picture.getWidth() / scale;
		int ph = picture.getHeight() / scale;
		int left = (w - pw) / 2;
		int top = (h - ph) / 2;
		for (int y = 0; y < ph; y++) {
			for (int x = 0; x < pw; x++) {
				int rgb = picture.getRGB(x * scale, y * scale);
				int luma = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
				nv21[(top + y) * w + left + x] = (byte) luma;
			}
		}
		((ShadowCamera) Shadow.extract(lastOpened)).invokePreviewCallback(nv21);
		return true;
	}
}
