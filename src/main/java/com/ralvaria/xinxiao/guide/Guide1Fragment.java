/*
 * Plays a staged intro for a guide page in which four views start invisible and then slide in from
 * the left one after another. onCreateView posts the first message to uiHandle, and each show step
 * reveals its view, starts a 250 ms slide and posts the next message with the same 250 ms delay,
 * so each view starts moving as the previous one lands. show_4 posts nothing, which ends the
 * chain.
 */
package com.ralvaria.xinxiao.guide;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.xinxiao.R;

public class Guide1Fragment extends Fragment{
	private ImageView left					= null;
	private LinearLayout mid				= null;
	private LinearLayout right				= null;
	private TextView text					= null;
	
	/**
	 * Message codes for uiHandle, one per step, each dispatched to the matching show method.
	 */
	private final int CMD_BOOT_TIMEOUT_1											= 0x0001;
	private final int CMD_BOOT_TIMEOUT_2											= 0x0002;
	private final int CMD_BOOT_TIMEOUT_3											= 0x0003;
	private final int CMD_BOOT_TIMEOUT_4											= 0x0004;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.guide1, null);
		left = (ImageView) view.findViewById(R.id.iv_image_left_up);
		mid = (LinearLayout) view.findViewById(R.id.ll_image_middle_up);
		right = (LinearLayout) view.findViewById(R.id.ll_image_right_up);
		text = (TextView) view.findViewById(R.id.tv_title_dl);
		left.setVisibility(View.INVISIBLE);
		mid.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		text.setVisibility(View.INVISIBLE);
		// The views are hidden first so that none appears before its slide, and the 10 ms delay
		// lets the first step run after onCreateView has returned.
		uiHandle.sendEmptyMessageDelayed(CMD_BOOT_TIMEOUT_1, 10);
		return view;
	}
	private void show_1(){
		left.setVisibility(View.VISIBLE);
		AnimationSet  animationSet = new AnimationSet(true);
		// Start X is minus one of the view's own widths, end X is 0 and Y does not change, so a
		// 200 px wide image starts 200 px left of its place and slides back over 250 ms.
		Animation translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(250);
		animationSet.addAnimation(translateAnimation);
		// The delay equals the duration, so the next view starts as this slide ends; posting
		// before startAnimation makes no difference because the message is delayed.
		uiHandle.sendEmptyMessageDelayed(CMD_BOOT_TIMEOUT_2, 250);
		left.startAnimation(animationSet);
	}
	
	private void show_2(){
		mid.setVisibility(View.VISIBLE);
		AnimationSet  animationSet = new AnimationSet(true);
		// Two of its own widths, so a 150 px block starts 300 px to the left and covers twice the
		// distance in the same 250 ms.
		Animation translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -2f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(250);
		uiHandle.sendEmptyMessageDelayed(CMD_BOOT_TIMEOUT_3, 250);
		animationSet.addAnimation(translateAnimation);
		mid.startAnimation(animationSet);
	}
	
	private void show_3(){
		right.setVisibility(View.VISIBLE);
		AnimationSet  animationSet = new AnimationSet(true);
		Animation translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -2f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(250);
		uiHandle.sendEmptyMessageDelayed(CMD_BOOT_TIMEOUT_4, 250);
		animationSet.addAnimation(translateAnimation);
		right.startAnimation(animationSet);
	}
	
	private void show_4(){
		text.setVisibility(View.VISIBLE);
		AnimationSet  animationSet = new AnimationSet(true);
		// 1.5 of its own widths, e.g. 400 px of text starts 600 px to the left; no message is
		// posted after this step.
		Animation translateAnimation =  new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.5f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(250);
		animationSet.addAnimation(translateAnimation);
		text.startAnimation(animationSet);
	}
	
	/**
	 * Runs each step on the looper of the thread that built the fragment, so the views are changed
	 * from that thread.
	 */
	private Handler uiHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case CMD_BOOT_TIMEOUT_1:{
					show_1();
					}break;
				case CMD_BOOT_TIMEOUT_2:{
					show_2();
					}break;
				case CMD_BOOT_TIMEOUT_3:{
					show_3();
					}break;
				case CMD_BOOT_TIMEOUT_4:{
					show_4();
					}break;
				default:{
					}
			}
		}
	};
}
