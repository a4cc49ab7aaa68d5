// Stand-in for ARouter (the served one needs support-v4 and a dex scan): @Route kept at run time.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an Activity, Fragment or DialogFragment as the destination of a path. Kept at run time,
 * so LogisticsCenter finds it by reading the class path.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Route {
    String path();
}
