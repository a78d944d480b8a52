/*
 * An EditText that draws a text title as a bitmap into its left compound drawable and can show a
 * clear icon in the right slot. init takes a right drawable from the layout, or builds a default
 * icon, and registers the view as its own focus and text listener. Those callbacks show the icon
 * only while the field has focus and holds text, and a tap on the icon area empties the field.
 * setTitle draws with the current title height and colours, so those setters must run before it.
 */
package fay.frame.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import fay.frame.service.S;

public class EditText_Title extends EditText implements View.OnFocusChangeListener,
        TextWatcher {
    private int colorText = 0xFFFF6600;
    private int  colorBg = Color.TRANSPARENT;
    private int height = 100;
    private Drawable titleDrawable;

    public EditText_Title(Context context) {
        this(context, null);
        init();
    }

    public EditText_Title(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        init();
    }

    /**
     * Forces single-line input. It does not call init itself; the one- and two-argument
     * constructors call it after delegating here.
     */
    public EditText_Title(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setSingleLine();
    }

    /**
     * When false, setClearIconVisible returns at once, so focus and text changes no longer touch
     * the compound drawables.
     */
    private boolean ifClearIconVisbile = true;
    public void setClearIcon(boolean _iftrue){ifClearIconVisbile=_iftrue;}

    private Drawable mClearDrawable;

    // 控件是否有焦点
    private boolean hasFoucs;

    /**
     * Rebuilds all four compound drawables: titleDrawable on the left, the current top and bottom
     * kept, and the clear icon or null on the right. Hiding the icon empties the right slot, which
     * also turns off the tap check in onTouchEvent.
     */
    private void setClearIconVisible(boolean visible) {
        if(ifClearIconVisbile == false)return ;
        
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(titleDrawable, getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

    /**
     * Moves the view along x by up to 10 px either side of its place over one second. The
     * CycleInterpolator repeats the swing CycleTimes times, so 5 cycles give five swings of 200 ms
     * each.
     */
    public static Animation shakeAnimation(int CycleTimes) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setShakeAnimation(){
        this.startAnimation(shakeAnimation(5));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void init() {
        // Index 2 is the right drawable, for example one set in the layout XML. When none is set,
        // an icon is built from the embedded base64 string through S.ImgService.
        mClearDrawable = getCompoundDrawables()[2];
        
        if(mClearDrawable==null){
            String base64 ="iVBORw0KGgoAAAANSUhEUgAAABkAAAAZCAIAAABLixI0AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAVISURBVEhLbdRvTBN3GAfw5373wojbG+MLTXjjMNk0uk2SZYsmRARieGFaGAO0YMG2lEr5Y+WfEOLLbZlbsuyN2eIW58w2FQxRUaqbFhDBAermEBUo/X+lLe39awuF3p67AiqzedrcXe8+9/099/sd8BzHc6woST6bbfLUKXd/f0ySOJblefk4h5+VbR73cFs5X5Ck2cFBd0cHMzIiJpXzOQ44NoKQ22p9rtE429omtdrnnV0KF+G4CH5YmYhgsRH8ZXFDkJLe3l6fVjvX2uotLHQODYlLS3gchMSi19Y3UfSpo6nJ0dLiam+f1mqnrvcoHCpYqSj4lXfxxsxdmwy1t4ebmliLxZ+f7x1/Ks4vAN7vSV6e3Wy219c7LRZXc7OnrW1Ko5m2WqOShOPC8S2XAvltfUx5ebitLdzYGGloYGtqBKPRlZXFCCIEp+0T2dl2o3GmpsZZV4ecp7HR29pqLymZuWt7ybGc3KN7g8yhQ+GTJ+VEDQ2c2cwbjVGdbvyjjx5NTwOePdzcPFNQMGMwOE0ml9nsrq/3WCwMHiwpdvTfS3FCUpodfsCUlkZaWiIWC1dfz9fUICTo9eGsrNMdHfHEIj5HHm94r7bOqVY7dTqX0egxHfPUmn11dX6LxaFWOUdGsXeBR4/9hQXsiRORujo5jsnEGQz8UR2Xk/P58eN4gsALisULyA0Zqz0qlauiwq3T+aqqmOpq5tixQG2tS612dHbOFhaytbWsycRXV3NVVdzRo5xWK+blfllt4haXREFER7ZSHItcebnv4EGPRuPVan2VlX6dLmgwzBmN4bKyiNHIGgycXo8Kq9WyZWWx3NwvyspD8wtRMZpCli2ZE8SIJD0oKWby833FxbOlpYHDh0NlZeEjRyKYQq9nsSoqIth7tVrcs+eros/88flYNLYqvLSwkJuTpFGVai4nJ6BShYqKwhpNGHczM4NbtgTWrfMDeAGCAF/n5jkFMR6Lv3r5axaWKEaDkvT4wIFIbm5o167A+vUBAKxZAIai3ISg9e3+/VOcMB+fX3PtWkuekAsJPy5PhQhQVIAQP017adpJ03aAx2+/9TA0l1hKrr3wDRY2UpLm0tNxIAGaRoWhaTdNz9D0c5r+l6LGAMYyMjicBCstX63XrRS0bZucSFFScaZoeoKQvwH+IqSfECvAwO7duJ6wv69e/oqFf0hS6L135e7QtE+JY6fpF4Q8wSwUdZ+QO4T8QcgtQq4D9O/bh0sCJ9OqsGIp0NwHH8o9VuI4aHqSkHEAhB5s2GADQOU2Ib2E3ECLkC7k1AVxXGErnGLhDkJ79zIAGMelxHmmxPkH4OLHn1wde2jbtKkX4CYhPYRcI6SbkCsU9SsOVm+YR+6lJUnh7GyEPITIcWj6KUU9Utp86f1dPWMPJUlyhsM9aWlXAa4qUBchlwn5naLOAQy2tiYUDuREBYU4azDOtBIHs4xS1BDA5R07uoeHk0n5vFhi0Tkb7E5L6wToJOQSIb8BYK5fAH4AGD59GtMBv5REaAYA44wrcYbxYQF0vbP1cv9ACkoVvlUc/tmLNI0K1gWEKOpnivoJ4HsAZzAE+IaYqqycAMBHjnEGCLkL0J2efsF6C4e2CmHhC3p+MTntciNxHuA8DlCBzgJ8k5k55WMAH2pIkka2b78PcIei/sSObN58rte6BkqVzC0l7W4PEj8qCtZ3O3f2jo4lFhJy78VozBeL3966FaFrGzee7bryRmi1kJt8MYltOoNQRkZ334CktGJ5fkVjcX8sfuPMmW7rLVxrwusX/79kbuLZBYvlZl//ck85/j9AVta1QUaMRgAAAABJRU5ErkJggg==";
            
            mClearDrawable = new BitmapDrawable(this.getResources(), S.ImgService.b64toBitmap(base64));
            mClearDrawable.setBounds(0, 0, 100, 100);
        }
        
        // Sets the bounds of both the layout icon and the built-in one to 50 by 50, overriding any
        // earlier bounds, including the 100 by 100 set above.
        mClearDrawable.setBounds(0, 0, 50, 50);
        // Starts hidden. The icon appears only once the field has focus and holds text.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Cached for onTextChanged, which gets no focus argument. Losing focus always hides the
        // icon.
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Text that changes while the field is unfocused, for example through setText, leaves the
        // icon as it was.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whenever a right drawable is set, every ACTION_UP is checked here, inside the icon or
        // not, and then passed on to the base handler.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {

            // The hit strip runs from where the right drawable area begins (width minus total
            // right padding, which includes the icon) to the plain right padding; y is not
            // checked. For example, with width 600, total right padding 70 and right padding 10,
            // taps with x between 530 and 590 clear the text.
            boolean touchable = event.getX() > (getWidth()
                    - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            if (touchable) {
                // Clearing fires onTextChanged with empty text, which hides the icon while the
                // field is focused.
                this.setText("");
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setTitle(String title){
        // The bitmap is as wide as the measured title and height pixels tall. The baseline sits at
        // two thirds of the height, using integer division: with height 100, 100 / 3 * 2 gives 66.
        // An empty title measures 0 wide, and Bitmap.createBitmap rejects a zero width.
        int titleWidth = (int)getPaint().measureText(title);

        Bitmap tempBitmap = Bitmap.createBitmap(titleWidth, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawColor(colorBg);
        // getPaint() is the view's own text paint, not a new one, so setColor here changes that
        // shared paint.
        Paint paint = getPaint();
        paint.setColor(colorText);
        canvas.drawText(title,0,height / 3 * 2,paint);
        
        titleDrawable = new BitmapDrawable(this.getResources(),tempBitmap);
        titleDrawable.setBounds(0,0, titleDrawable.getIntrinsicWidth(), titleDrawable.getIntrinsicHeight());
        
        // Sets only the left drawable and clears the right one, so a visible clear icon disappears
        // until the next focus or text change.
        setCompoundDrawables(titleDrawable, null, null, null);
         
    }
    /**
     * The title setters take effect only at the next setTitle call; the current title bitmap is
     * not redrawn.
     */
    public void setTitleHeight(int _height){
        this.height = _height;
    }
    public void setTitleTextColor(int _color){
        this.colorText = _color;
    }
    public void setTitleBgColor(int _color){
        this.colorBg = _color;
    }
}
