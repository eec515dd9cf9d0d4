/*
 * Stand-in for the fhttpserver library's RequestMapping (not served by any registry):
 * the request path that a controller method answers, with or without its leading /.
 */
package cn.hotapk.fhttpserver.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestMapping {
    String value();
}
