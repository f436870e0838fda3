// Stand-in for the august.plugin PluginManager: reads a plugin apk's PackageInfo and remembers the loaded plugins.
package august.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import august.plugin.entity.PluginApk;

public class PluginManager {
    private static final String TAG = "PluginManager";
    private static final PluginManager INSTANCE = new PluginManager();

    private final Map<String, PluginApk> mLoaded = new HashMap<>();
    private Context mContext;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Returns the plugin read from the apk at {@code path}, or null when it can't be read. */
    public synchronized PluginApk loadApk(String path) {
        if (mContext == null || path == null || !new File(path).isFile()) {
            return null;
        }
        PackageInfo info;
        try {
            info = mContext.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (RuntimeException e) {
            Log.e(TAG, "loadApk failed: " + e);
            return null;
        }
        if (info == null) {
            return null;
        }
        PluginApk apk = new PluginApk(info, path);
        mLoaded.put(info.packageName, apk);
        return apk;
    }

    /** The plugin loadApk read for {@code packageName}, or null. */
    public synchronized PluginApk getLoadedApk(String packageName) {
        return mLoaded.get(packageName);
    }
}
