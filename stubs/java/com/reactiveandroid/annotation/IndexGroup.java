// Small working replacement of ReActiveAndroid (com.reactiveandroid), which Maven Central does not serve.
package com.reactiveandroid.annotation;

public @interface IndexGroup {
    int groupNumber();

    String name();
}
