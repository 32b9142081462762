/*
 * Base activity for screens: it sets a full-screen window flag, binds ButterKnife after each
 * layout, sets up the toolbar and receives permission answers for PermissionAspect. The aspect
 * calls requestPermissions with the intercepted call. When the system answers,
 * onRequestPermissionsResult checks the permissions again and either resumes the call or invokes
 * every PermissionCanceled method with the refused list. Only one pending call is kept at a time.
 */
package common.lib.app.core;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.reflect.Method;
import java.util.List;

import butterknife.ButterKnife;

public class BaseActivity extends AppCompatActivity {

    /**
     * Matched in the result so that answers to other requests leave the pending call alone.
     */
    private static final int PERMISSION_REQUEST = 1;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * The intercepted method call, run once the permissions are granted; a newer request replaces
     * it, and the replaced call never runs.
     */
    private ProceedingJoinPoint pendingPermissionCall;
    private String[] pendingPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before any layout is set; a subclass can return false from
        // isFullScreen to keep the status bar.
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding after every layout keeps bound views and listeners pointing at the current
        // layout; the setContentView overloads that take a View are not bound here.
        ButterKnife.bind(this);
    }

    protected void initToolbar(int toolbarId) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
    }

    protected void initToolbarWithTitle(int toolbarId, int titleId) {
        initToolbar(toolbarId);
        toolbarTitle = findViewById(titleId);
        // Hides the action bar's own title, so the title shows only in the custom text view that
        // onTitleChanged updates.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null unless initToolbarWithTitle ran, in which case titles go only through the
        // platform's usual path.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * Needs initToolbar first, since toolbar is null until then.
     */
    protected void setBackIcon(int resId) {
        toolbar.setNavigationIcon(resId);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean isOptionEnabled() {
        return true;
    }

    public boolean isFullScreen() {
        return true;
    }

    /**
     * Package-private so that PermissionAspect, in the same package, can call it.
     */
    void requestPermissions(List<String> missing, ProceedingJoinPoint call) {
        pendingPermissionCall = call;
        pendingPermissions = missing.toArray(new String[0]);
        ActivityCompat.requestPermissions(this, pendingPermissions, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ProceedingJoinPoint call = pendingPermissionCall;
        if (requestCode != PERMISSION_REQUEST || call == null) {
            return;
        }
        // Cleared before anything runs, so a second answer to the same request finds nothing
        // pending and returns early.
        pendingPermissionCall = null;
        // Checked again, as an interrupted request answers with no permissions at all.
        List<String> refused = PermissionAspect.missing(this, pendingPermissions);
        try {
            if (refused.isEmpty()) {
                call.proceed();
                return;
            }
            // getDeclaredMethods covers only the concrete class, not inherited methods. Each
            // annotated method is invoked with one PermissionCancelInfo, so it must take exactly
            // that one parameter or invoke throws.
            for (Method method : getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(PermissionCanceled.class)) {
                    // Lets private handlers be called as well.
                    method.setAccessible(true);
                    method.invoke(this, new PermissionCancelInfo(refused));
                }
            }
        } catch (Throwable e) {
            // Checked exceptions from proceed or invoke are rethrown unchecked because this
            // override cannot declare them.
            throw new RuntimeException(e);
        }
    }
}
