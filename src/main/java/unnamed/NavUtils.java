/*
 * Finds an activity's declared parent and builds an intent to navigate up to it. The parent name
 * comes from the activity's manifest entry: its parentActivityName attribute, or failing that a
 * meta-data string. When the parent has no parent of its own, the intent is a main launcher
 * intent; otherwise it is a plain component intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

public abstract class NavUtils {
    public static Intent getParentActivityIntent(Activity appContext) {
        Intent intent;
        // The platform's own answer wins; the manifest lookup below runs only when it returns
        // null.
        Intent parentActivityIntent = appContext.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        try {
            String parentActivityName = getParentActivityName(appContext, appContext.getComponentName());
            if (parentActivityName == null) {
                return null;
            }
            ComponentName componentName = new ComponentName(appContext, parentActivityName);
            try {
                // If the parent cannot be found, the error is logged and null is returned. If the
                // activity itself cannot be found, the error is rethrown as
                // IllegalArgumentException.
                if (getParentActivityName(appContext, componentName) == null) {
                    intent = Intent.makeMainActivity(componentName);
                } else {
                    intent = new Intent().setComponent(componentName);
                }
                return intent;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentActivityName + "' in manifest");
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Intent getParentActivityIntent(Activity appContext, ComponentName componentName) throws PackageManager.NameNotFoundException {
        Intent intent;
        String parentActivityName = getParentActivityName(appContext, componentName);
        if (parentActivityName == null) {
            return null;
        }
        // This overload resolves the parent in the given component's package rather than in the
        // context's package.
        ComponentName parentComponentName = new ComponentName(componentName.getPackageName(), parentActivityName);
        if (getParentActivityName(appContext, parentComponentName) == null) {
            intent = Intent.makeMainActivity(parentComponentName);
        } else {
            intent = new Intent().setComponent(parentComponentName);
        }
        return intent;
    }

    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // The flags passed to getActivityInfo differ by API level, with 29 as the dividing line.
        ActivityInfo activityInfo = Build.VERSION.SDK_INT >= 29 ? packageManager.getActivityInfo(componentName, 269222528) : packageManager.getActivityInfo(componentName, 787072);
        String name = activityInfo.parentActivityName;
        if (name != null) {
            return name;
        }
        BaseBundle bundle = activityInfo.metaData;
        if (bundle == null) {
            return null;
        }
        String metaName = bundle.getString("android.support.PARENT_ACTIVITY");
        if (metaName == null) {
            return null;
        }
        // A meta-data name starting with '.' is relative and gets the context's package prepended,
        // so ".Parent" in package app.demo becomes app.demo.Parent.
        if (metaName.charAt(0) != '.') {
            return metaName;
        }
        return context.getPackageName() + metaName;
    }
}
