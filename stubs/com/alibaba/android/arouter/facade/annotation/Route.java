// Stand-in for ARouter's @Route (com.alibaba:arouter-annotation): marks an Activity with the path it is
// opened by. Kept at run time, so the ARouter stand-in can read it from the declared activities.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    String path();
}
