// Stand-in for the august.plugin PluginApk: a plugin apk file with the package info read from it.
package august.plugin.entity;

import android.content.pm.PackageInfo;

public class PluginApk {
    public PackageInfo packageInfo;
    public String apkPath;

    public PluginApk(PackageInfo packageInfo, String apkPath) {
        this.packageInfo = packageInfo;
        this.apkPath = apkPath;
    }
}
