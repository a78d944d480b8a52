/*
 * Plays a looping frame-by-frame animation, built from drawable resource ids, as the view's
 * background. Callers set the ids and the frame time, then call startGif. startGif appends one
 * frame per id and starts the animation on the next draw through a one-time pre-draw listener.
 */
package fay.frame.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/****
 * GIF动画 显示空间
 * 
 * 需要: int[] _drawableResIds=new int[]{R.drawable.img1,R.drawable.img2,...}
 * _imgview.setDrawableRes(_drawableResIds);
 * _imgview.setFrameTime(100);
 * _imgview.startGif();
 */
public class ImageView_Gif extends ImageView {
    private AnimationDrawable frameAnimation = null;
    private int[] drawableResIds = null;
    private int frameDelayTime = 100;
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // start() runs before the next draw, then the listener removes itself. It does nothing
            // while the animation is already running.
            getViewTreeObserver().removeOnPreDrawListener(this);
            frameAnimation.start();
            return true;
        }
    };

    /**
     * Private, so code creates instances through getInstance and layouts use the AttributeSet
     * constructor.
     */
    private ImageView_Gif(Context context) {
        super(context);
        frameAnimation = new AnimationDrawable();
    }

    public ImageView_Gif(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameAnimation = new AnimationDrawable();
    }

    public static ImageView_Gif getInstance(Context context) {
        return new ImageView_Gif(context);
    }

    @Override
    protected void finalize() throws Throwable {
        frameAnimation.stop();
        frameAnimation = null;
        super.finalize();
    }

    public void setDrawableRes(int[] drawableRess) {
        this.drawableResIds = drawableRess;
    }

    public void setFrameTime(int frameTime) {
        this.frameDelayTime = frameTime;
    }

    public void startGif() {
        // drawableResIds must be set first; a null array throws NullPointerException here. Frames
        // are appended to the same AnimationDrawable on every call, so two calls play each image
        // twice per loop. frameDelayTime is read as each frame is added, so setFrameTime affects
        // only later calls.
        for (int res : drawableResIds) {
            frameAnimation.addFrame(getResources().getDrawable(res), this.frameDelayTime);
        }
        frameAnimation.setOneShot(false);
        this.setBackgroundDrawable(frameAnimation);
        // Removing first keeps the listener registered at most once when startGif is called again.
        getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }

}
