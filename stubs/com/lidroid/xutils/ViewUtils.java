// Stand-in for xUtils' ViewUtils: real view injection by reflection. Each field declared in the
// activity's class that carries @ViewInject gets activity.findViewById(value).
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        for (Field f : activity.getClass().getDeclaredFields()) {
            ViewInject v = f.getAnnotation(ViewInject.class);
            if (v == null) {
                continue;
            }
            f.setAccessible(true);
            try {
                f.set(activity, activity.findViewById(v.value()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
