/*
 * A ListView that tries to keep its parent from intercepting vertical drags while handing
 * horizontal drags back to it. dispatchTouchEvent records the down point in mInterceptPosX/Y and
 * blocks parent interception. On a move where vertical travel exceeds horizontal, it routes
 * straight into onInterceptTouchEvent, which on the same test calls onTouchEvent. onTouchEvent
 * measures from its own down point in mDownPosX/Y, and when horizontal travel dominates it
 * re-allows parent interception and skips the list's scrolling for that move. An up event
 * re-allows parent interception.
 */
package com.ralvaria.xinxiao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewParent;
import android.widget.ListView;

public class WeekListView extends ListView {

	 /**
	  * The tracker is obtained lazily in onTouchEvent and recycled in onDetachedFromWindow.
	  */
	 private VelocityTracker mTracker;  
	 
	public WeekListView(Context context) {
		super(context);
	}

	public WeekListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	
	
	public WeekListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	private boolean isDown = false;
	
	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}
	
	/**
	 * Starts true and is overwritten each time a child calls this method.
	 */
	private boolean mDisallowIntercept = true;
	
	/**
	 * 记录禁止拦截标志后交给父类处理
	 */
	@Override
    public void requestDisallowInterceptTouchEvent (boolean disallowIntercept)   
    {   
        mDisallowIntercept = disallowIntercept;
        Log.d("WeekListView", "requestDisallowInterceptTouchEvent=" + mDisallowIntercept); 
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }  
	

	/**
	 * These are set only when onTouchEvent sees ACTION_DOWN; mInterceptPosX/Y are set on down by
	 * both dispatchTouchEvent and onInterceptTouchEvent.
	 */
	float mDownPosX ;
	float mDownPosY ;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d("WeekListView", "dispatchTouchEvent:rawx="+ ev.getRawX() + "x=" +  getX() );
        ViewParent parent = getParent();
        float x = ev.getX();
		float y = ev.getY();
        // getAction is not masked, so second-finger pointer actions match no case and go straight
        // to super.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	mInterceptPosX = x;
        	mInterceptPosY = y;
            if(parent != null){
               parent.requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_UP:
            if(parent != null){
                parent.requestDisallowInterceptTouchEvent(false);
            }
            break;
        case MotionEvent.ACTION_MOVE:
        	if (parent != null) {  
				// With a down at (100,100) and a move to (110,140), deltaX 10 is less than deltaY
				// 40, so the vertical path runs. Equal deltas such as 20 and 20 fall through to
				// normal dispatch.
				float deltaX = Math.abs(x - mInterceptPosX);
				float deltaY = Math.abs(y - mInterceptPosY);
				// 上下移动时判定：x方向移动的长度小于y方向移动的长度
				if (deltaX < deltaY
						) {
					if(parent != null){
						parent.requestDisallowInterceptTouchEvent(true);
					}
					Log.d("WeekListView", "dispatchTouchEvent:ACTION=" + ev.getAction() + ":true");          
					// This skips super.dispatchTouchEvent, so child views do not get this move,
					// and the return value is whatever onInterceptTouchEvent returns.
					return onInterceptTouchEvent(ev);  
				}
			}
        	break;
        }
        
		Log.d("WeekListView", "dispatchTouchEvent:ACTION=" + ev.getAction() + ":false");          
        return super.dispatchTouchEvent(ev);
    }

    float mInterceptPosX ;
	float mInterceptPosY ;
	// 此函数主要是请父类不要对不需要的功能进行拦截
	   @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
		   Log.d("WeekListView", "onInterceptTouchEvent:action="+ev.getAction()+",mDisallowIntercept=" + mDisallowIntercept);
		   ViewParent parent = getParent();
			float x = ev.getX();
			float y = ev.getY();
	        switch (ev.getAction()) { 
	        case MotionEvent.ACTION_DOWN:
	        	// 记录下按下时的坐标
	        	mInterceptPosX = x;
	        	mInterceptPosY = y;
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	{
					float deltaX = Math.abs(x - mInterceptPosX);
					float deltaY = Math.abs(y - mInterceptPosY);
					// 上下移动时判定：x方向移动的长度小于y方向移动的长度
					if (deltaX < deltaY
							) {
						if(parent != null){
							parent.requestDisallowInterceptTouchEvent(true);
						}
						Log.d("WeekListView", "onInterceptTouchEvent:ACTION=" + ev.getAction() + ":true");          
						// The result of onTouchEvent becomes the intercept result for this move.
						return onTouchEvent(ev);  
					}
				}
	        	break;
	        default:
	        	break;
	        }
	        
	        // Down events and moves that are not mainly vertical are decided by ListView's own
	        // intercept logic.
	        boolean supResult = super.onInterceptTouchEvent(ev);
			Log.d("WeekListView",
							"onInterceptTouchEvent:supResult=" + supResult);
	        return supResult;
	    }
	   
	   // 是否可以滚动
	   @Override  
	    public boolean onTouchEvent(MotionEvent ev) {

			Log.d("WeekListView", "onTouchEvent:action="+ev.getAction());
			ViewParent parent = getParent();
			// The tracker is cleared on every call, so it only holds the current event when
			// velocity is computed.
			if (null == mTracker)
				mTracker = VelocityTracker.obtain();
			else
				mTracker.clear();

			float x = ev.getX();
			float y = ev.getY();
			int action = ev.getAction();
			boolean supReturn = false;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDownPosX = x;
				mDownPosY = y;
				mTracker.addMovement(ev);
				supReturn = super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				mTracker.addMovement(ev);
				mTracker.computeCurrentVelocity(1000);

				// A move from a down at (0,0) to (50,10) has deltaX greater than deltaY, so parent
				// interception is allowed again and false is returned without calling super.
				float deltaX = Math.abs(x - mDownPosX);
				float deltaY = Math.abs(y - mDownPosY);
				// 只有在上下滑动时才有效
				if (deltaX > deltaY) {
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
					break;
				}
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}

				supReturn = super.onTouchEvent(ev);
				break;
			default:
				supReturn = super.onTouchEvent(ev);
				break;
			}
			return supReturn;
	    }

	   @Override
	    protected void onDetachedFromWindow() {
			// Setting the field to null lets onTouchEvent obtain a fresh tracker if the view is
			// attached again.
			if (null != mTracker) {
				mTracker.recycle();
				mTracker = null;
			}
			super.onDetachedFromWindow();
	    }

}
