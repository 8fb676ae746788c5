/*
 * Gathers several unrelated callbacks behind one class: a signature lookup, a boot-relative clock,
 * a cursor-to-entries transform, a handler factory, a null check and an error logger. The mode
 * field is read only by toString, where mode 1 names the boundary rule.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ModuleInstallHelper implements TimeSource, Transform, InstanceFactory, Validator, ExceptionCallback {
    public static final ModuleInstallHelper BOUNDARY_RULE = new ModuleInstallHelper(1);
    public static final ModuleInstallHelper SECOND_RULE = new ModuleInstallHelper(2);
    public final int mode;

    public ModuleInstallHelper(final int mode) {
        this.mode = mode;
    }

    public Signature[] getSignatures(final PackageManager packageManager, final String s) throws PackageManager.NameNotFoundException {
        // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures field read here. An
        // unknown package name throws NameNotFoundException.
        return packageManager.getPackageInfo(s, 64).signatures;
    }

    @Override
    public long currentTime() {
        // Returns milliseconds since boot, counting deep sleep and unaffected by wall-clock
        // changes.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public Object apply(Object input) {
        // Reads rows from the cursor's current position to its end without closing it. Column 1 is
        // the required backend name. Column 2 is the stored priority int, mapped by
        // PriorityMapping.valueOf, which throws for unknown values. Column 3 holds optional Base64
        // extras.
        final Cursor cursor = (Cursor)input;
        final Encoding k = EventStore.DEFAULT_ENCODING;
        final ArrayList<BackendEntry> list = new ArrayList<BackendEntry>();
        while (cursor.moveToNext()) {
            final String string = cursor.getString(1);
            if (string == null) {
                throw new NullPointerException("Null backendName");
            }
            final Priority priority = PriorityMapping.valueOf(cursor.getInt(2));
            final String string2 = cursor.getString(3);
            byte[] decode;
            // A null column gives null extras, not an empty array.
            if (string2 == null) {
                decode = null;
            }
            else {
                decode = Base64.decode(string2, 0);
            }
            list.add(new BackendEntry(string, decode, priority));
        }
        return list;
    }

    public ModuleInstallHelper(final View view) {
        // The view is not kept; mode 9 only makes toString fall back to the default.
        this.mode = 9;
    }

    @Override
    public Object createHandler(final DependencyContainer container) {
        final FactoryDependency dependency = (FactoryDependency) container.get(FactoryDependency.class);
        // Each call returns a new ComponentRegistrar.
        return new ComponentRegistrar();
    }

    @Override
    public String toString() {
        final int mode = this.mode;
        if (mode != 1) {
            return super.toString();
        }
        return "Mod2 Boundary Node Rule";
    }

    // Only rejects null values.
    @Override
    public void validate(final Object o) {
        ((CheckedValue)o).getClass();
    }

    @Override
    public void onError(final Exception ex) {
        Log.e("OptionalModuleUtils", "Failed to request modules install request", ex);
    }
}

// What a component factory reads from its container.
final class FactoryDependency {
}

// The component a factory makes.
final class ComponentRegistrar {
}

// A value checked for null.
final class CheckedValue {
}
