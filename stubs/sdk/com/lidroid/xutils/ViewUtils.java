// Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: fills @ViewInject fields and binds @OnClick methods
// declared in the handler's own class. Injecting again simply sets the same fields and listeners again.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View root) {
		Class<?> cls = handler.getClass();
		try {
			for (Field f : cls.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = root.findViewById(vi.value());
				if (v != null) {
					f.setAccessible(true);
					f.set(handler, v);
				}
			}
			for (final Method m : cls.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				// One id per method here, whereas the @OnClick of xUtils 2 takes an array of ids
				// and binds the same method to each of them.
				View v = root.findViewById(oc.value());
				if (v == null) {
					continue;
				}
				m.setAccessible(true);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							m.invoke(handler, view);
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							if (t instanceof RuntimeException) {
								throw (RuntimeException) t;
							}
							if (t instanceof Error) {
								throw (Error) t;
							}
							throw new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
