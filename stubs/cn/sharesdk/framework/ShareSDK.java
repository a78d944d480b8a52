// Stand-in for ShareSDK: hands out the platforms and keeps the shares made, in order.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	/** One share made through a platform. */
	public static class Share {
		public final String platform;
		public final Platform.ShareParams params;

		Share(String platform, Platform.ShareParams params) {
			this.platform = platform;
			this.params = params;
		}
	}

	private static final List<Share> shares = new ArrayList<Share>();

	/**
	 * This is an empty body in this stub, whereas ShareSDK's own initSDK starts the SDK for the
	 * app.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (QZone.NAME.equals(name)) {
			return new QZone();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}

	static void record(Platform platform, Platform.ShareParams params) {
		synchronized (shares) {
			shares.add(new Share(platform.getName(), params));
		}
		Log.i("ShareSDK", "shared to " + platform.getName() + ": " + params.getImagePath());
	}

	/** The shares made so far, oldest first. */
	public static List<Share> getShares() {
		synchronized (shares) {
			return new ArrayList<Share>(shares);
		}
	}

	public static void clearShares() {
		synchronized (shares) {
			shares.clear();
		}
	}
}
