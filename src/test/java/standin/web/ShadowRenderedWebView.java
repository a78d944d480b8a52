// Stand-in for the WebView's renderer: Robolectric draws no web page, so capturePicture gives a blank page of the view's size.
package standin.web;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.webkit.WebView;

/** A WebView whose captured picture is the page area, blank (white), as wide and high as the view. */
@Implements(WebView.class)
public class ShadowRenderedWebView extends ShadowWebView {
	@RealObject
	private WebView realWebView;

	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(Math.max(1, realWebView.getWidth()), Math.max(1, realWebView.getHeight()));
		canvas.drawColor(Color.WHITE);
		picture.endRecording();
		return picture;
	}
}
