// Stand-in for the platform's text toast as apps targeting API < 30 get it: a toast with its default view.
package standin.toast;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Robolectric's toast keeps only the text; the platform gives a text toast of an app targeting
 * API 22 (as this one does) the view ToastPresenter inflates, which callers may change.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		try {
			Method view = Class.forName("android.widget.ToastPresenter").getMethod("getTextToastView", Context.class, CharSequence.class);
			toast.setView((View) view.invoke(null, context, text));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return toast;
	}
}
