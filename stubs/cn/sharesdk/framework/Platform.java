// Stand-in for ShareSDK's Platform: a share is recorded in ShareSDK and answered through the listener.
package cn.sharesdk.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener = null;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Records the share; the listener hears onComplete, or onError when the image to share is
	 * named but not there.
	 */
	public void share(ShareParams params) {
		String imagePath = params.getImagePath();
		if (imagePath != null && !new File(imagePath).isFile()) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new FileNotFoundException(imagePath));
			}
			return;
		}
		// The listener is called before share returns, on the caller's thread, whereas the real
		// ShareSDK shares in the background and answers the listener later.
		ShareSDK.record(this, params);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("platform", name);
			listener.onComplete(this, ACTION_SHARE, res);
		}
	}

	public static class ShareParams {
		private String text;
		private String title;
		private String titleUrl;
		private String imagePath;
		private String site;
		private String siteUrl;
		private int shareType = 0;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
