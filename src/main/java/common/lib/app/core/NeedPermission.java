/*
 * A method annotation kept at run time, so PermissionAspect's pointcut can match it and read
 * value, the permissions to check.
 */
package common.lib.app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The method runs only once these permissions are held (see {@link PermissionAspect}). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NeedPermission {
    String[] value();
}
