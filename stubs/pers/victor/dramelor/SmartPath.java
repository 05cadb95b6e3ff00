// Stands in for the route library's key router (pers.victor.dramelor), written from its callers:
// from(context).addFlags(..).toPath(key).putX(..).go().
package pers.victor.dramelor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class SmartPath {
    private static final String TAG = "SmartPath";
    /** Key to provider, filled on the first go() from the manifest's activities. */
    private static Map<String, SmartPathInjector> injectors;

    private final Context context;
    private final Intent intent = new Intent();
    private String path;

    private SmartPath(Context context) {
        this.context = context;
    }

    public static SmartPath from(Context context) {
        return new SmartPath(context);
    }

    public SmartPath addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    public SmartPath toPath(String path) {
        this.path = path;
        return this;
    }

    public SmartPath putString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public SmartPath putBoolean(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public SmartPath putParcelable(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public void go() {
        go(false, 0);
    }

    public void go(int requestCode) {
        go(true, requestCode);
    }

    private void go(boolean isForResult, int requestCode) {
        SmartPathInjector injector = injectors(context).get(path);
        if (injector == null) {
            Log.e(TAG, "no activity for path " + path);
            return;
        }
        SmartPathEntity entity = new SmartPathEntity();
        entity.context = context;
        entity.intent = intent;
        entity.path = path;
        entity.isForResult = isForResult;
        entity.requestCode = requestCode;
        injector.goActivity(entity);
    }

    /** Each declared activity's <ActivityClassName>_SmartPath companion, by its key; absent ones are skipped. */
    private static synchronized Map<String, SmartPathInjector> injectors(Context context) {
        if (injectors != null) {
            return injectors;
        }
        Map<String, SmartPathInjector> found = new HashMap<>();
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities) {
                try {
                    SmartPathInjector injector =
                            (SmartPathInjector) Class.forName(activity.name + "_SmartPath").newInstance();
                    found.put(injector.getPath(), injector);
                } catch (ClassNotFoundException e) {
                    // this activity has no route
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        injectors = found;
        return found;
    }
}
