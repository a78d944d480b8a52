// Stand-in for the xUtils 2 view injection: fills each @ViewInject field with its view.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {
	public static void inject(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null) {
				try {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
