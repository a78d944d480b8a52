/*
 * Finishes the camera scan screen with the decoded text of a QR code. The code comes either from
 * the camera through onScanResult or from a picture the user picks. A picked picture is loaded at
 * reduced size, handed to decodeBitmap, and on success goes through the same onScanResult path, so
 * both sources return the same result. A picture without a code only shows a toast and leaves the
 * screen open.
 */
package com.ralvaria.xinxiao.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaria.xinxiao.R;
import com.ralvaria.xinxiao.util.LogPrinter;
import com.ralvaria.xinxiao.zxing.CaptureActivity;

import java.io.InputStream;

/**
 * 扫码关注：扫描对方的二维码（或从相册选一张二维码图片），以 resultCode 1、extra "result" 返回码中的文字
 */
public class FriendCodeScanActivity extends CaptureActivity {
	private static final int REQ_SELECT_IMG = 2;

	private LinearLayout ll_usertitle_leftimg = null;
	private TextView tv_usertitle_title = null;
	private TextView tv_usertitle_btn = null;
	private Button bt_select_img = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_add_follow_scan);

		ll_usertitle_leftimg = (LinearLayout) findViewById(R.id.ll_usertitle_leftimg);
		tv_usertitle_title = (TextView) findViewById(R.id.tv_usertitle_title);
		tv_usertitle_btn = (TextView) findViewById(R.id.tv_usertitle_btn);
		bt_select_img = (Button) findViewById(R.id.bt_select_img);

		tv_usertitle_title.setText("扫一扫");
		tv_usertitle_btn.setVisibility(View.GONE);

		ll_usertitle_leftimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_select_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQ_SELECT_IMG);
			}
		});
	}

	@Override
	protected void onScanResult(String text) {
		Intent intent = new Intent();
		intent.putExtra("result", text);
		// Result code 1, not RESULT_OK; the caller reads the text from "result".
		setResult(1, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries a content Uri is handled; a cancelled pick does
		// nothing.
		if (requestCode == REQ_SELECT_IMG && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = decodeBitmap(loadImage(data.getData()));
			if (text != null) {
				onScanResult(text);
			} else {
				Toast.makeText(this, "图片中未发现二维码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Bitmap loadImage(Uri uri) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// First pass reads only the size; no pixels are decoded.
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			opts.inSampleSize = 1;
			// Doubles the sample size until the longer side fits the screen: a 4000×3000 picture
			// on a 1920 px screen gives 4000, 2000, then 1000, so inSampleSize is 4.
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > maxSide) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			LogPrinter.print("FriendCodeScanActivity loadImage exp:", e);
			// Any failure, such as an unreadable Uri, is logged and gives null.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
