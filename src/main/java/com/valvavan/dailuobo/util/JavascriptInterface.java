package com.valvavan.dailuobo.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods that can be invoked from Javascript.
 */
@Target({
        // Only methods may carry it, and RUNTIME retention lets it be found by reflection while
        // the app runs.
        ElementType.METHOD
})
@Retention(RetentionPolicy.RUNTIME)
public @interface JavascriptInterface {
}
