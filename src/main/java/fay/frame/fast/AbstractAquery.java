/*
 * Chaining base for the framework's view and request helpers; each constructor passes its argument
 * to android-query's AbstractAQuery, which does all the work.
 */
package fay.frame.fast;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;

/**
 * 框架的链式 View/ajax 操作基类，由 android-query 完成全部工作
 */
public abstract class AbstractAquery<T extends AbstractAquery<T>> extends AbstractAQuery<T> {

	public AbstractAquery(Activity act) {
		super(act);
	}

	public AbstractAquery(Activity act, View root) {
		super(act, root);
	}

	public AbstractAquery(Context context) {
		super(context);
	}

	public AbstractAquery(View view) {
		super(view);
	}
}
