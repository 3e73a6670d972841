// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();

    String name();

    IndexGroup[] indexGroups() default {};
}
