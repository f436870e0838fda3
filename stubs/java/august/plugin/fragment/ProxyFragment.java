// Stand-in for the august.plugin ProxyFragment: shows the plugin's fragment class when it loads, else a plain notice.
package august.plugin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import august.plugin.PluginManager;
import august.plugin.entity.PluginApk;
import dalvik.system.DexClassLoader;

public class ProxyFragment extends Fragment {
    private static final String TAG = "ProxyFragment";

    public static ProxyFragment newInstance(Bundle args) {
        ProxyFragment fragment = new ProxyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(View.generateViewId());
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String className = args.getString("extra_plugin_class_name");
        Fragment plugin = loadPluginFragment(args.getString("extra_plugin_package_name"), className);
        if (plugin != null) {
            plugin.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(root.getId(), plugin).commit();
        } else {
            TextView notice = new TextView(inflater.getContext());
            notice.setGravity(Gravity.CENTER);
            notice.setText("Plugin fragment not available: " + className);
            root.addView(notice);
        }
        return root;
    }

    private Fragment loadPluginFragment(String packageName, String className) {
        PluginApk apk = PluginManager.getInstance().getLoadedApk(packageName);
        Context context = getContext();
        if (apk == null || className == null || context == null) {
            return null;
        }
        try {
            ClassLoader loader = new DexClassLoader(apk.apkPath, context.getCodeCacheDir().getPath(), null,
                    context.getClassLoader());
            Object instance = loader.loadClass(className).newInstance();
            return instance instanceof Fragment ? (Fragment) instance : null;
        } catch (Throwable e) {
            Log.e(TAG, "plugin fragment " + className + " not loaded: " + e);
            return null;
        }
    }
}
