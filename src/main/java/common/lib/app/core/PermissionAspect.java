/*
 * Around advice that collects which listed permissions are missing and proceeds at once when none
 * are. Otherwise it hands the suspended call to the BaseActivity, which requests the permissions
 * and runs the call later.
 */
package common.lib.app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import java.util.ArrayList;
import java.util.List;

/** Runs a {@link NeedPermission} method only while its permissions are held, else asks for them. */
@Aspect
public class PermissionAspect {

    @Around("execution(@common.lib.app.core.NeedPermission * *(..)) && @annotation(needPermission)")
    public Object check(ProceedingJoinPoint call, NeedPermission needPermission) throws Throwable {
        // The advised method must belong to a BaseActivity, or this cast throws
        // ClassCastException.
        BaseActivity activity = (BaseActivity) call.getThis();
        List<String> missing = missing(activity, needPermission.value());
        if (missing.isEmpty()) {
            return call.proceed();
        }
        activity.requestPermissions(missing, call);
        // In this case the method's result is lost, because null is returned now and BaseActivity
        // ignores what the later proceed returns.
        return null;
    }

    /**
     * Keeps the input order; an empty array gives an empty list, which counts as all permissions
     * held.
     */
    static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
