/*
 * Stand-in for the fhttpserver library's RequestParam (not served by any registry):
 * the query parameter that a controller method's argument is taken from.
 */
package cn.hotapk.fhttpserver.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface RequestParam {
    String value();
}
