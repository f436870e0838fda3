/*
 * Loads a plugin APK picked from storage and shows one of its fragments inside a ProxyFragment.
 * onCreate initialises the plugin manager and asks for permissions. A button handler opens the
 * system file picker. onActivityResult turns the chosen file into a path, loads the apk and swaps
 * the proxy fragment into the container.
 */
package com.evlerex.zhzz.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import august.plugin.PluginManager;
import august.plugin.entity.PluginApk;
import august.plugin.fragment.ProxyFragment;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.utils.FileUtil;
import com.evlerex.zhzz.utils.PermissionUtil;

public class MainActivity2 extends AppCompatActivity {
    ImageView imageView;
    /**
     * Shared plugin manager; its init in onCreate runs before any apk is loaded.
     */
    PluginManager mPluginManager = PluginManager.getInstance();

    public static final int REQUEST_FILE_PICK = 0x104; // 读取文件请求Code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mPluginManager.init(this);

        imageView = findViewById(R.id.imageView);

        // Permissions are requested only when the check fails.
        if (!PermissionUtil.verifyPermissions(this)) {
            PermissionUtil.requestPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for this request code that carries data goes on; a cancelled pick
        // is ignored.
        if (requestCode == REQUEST_FILE_PICK && resultCode == RESULT_OK && data != null) {
            String path = FileUtil.getPath(this, data.getData());
            // A null result means the apk could not be read, and a long toast reports this.
            PluginApk pluginApk = PluginManager.getInstance().loadApk(path);
            if (null == pluginApk) {
                Toast.makeText(this, "读取apk信息失败", Toast.LENGTH_LONG).show();
            } else {

                // The extras give the proxy fixed login fields, the package name taken from the
                // loaded apk, and a fixed fragment class name to create from that package.
                Bundle bundle = new Bundle();
                bundle.putString("extra_plugin_account", "demo_user@");
                bundle.putString("extra_plugin_password", "PLUGIN_PASSWORD_PLACEHOLDER");
                bundle.putString("extra_plugin_package_name", pluginApk.packageInfo.packageName);
                bundle.putString("extra_plugin_class_name", "com.tianque.cmm.app.main.workbench.WorkBenchPluginFragment");

                ProxyFragment proxyFragment = ProxyFragment.newInstance(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace removes any fragment already in the container, so a second pick shows
                // the new plugin in place of the old one.
                transaction.replace(R.id.plugin_fragment, proxyFragment);
                transaction.commit();
            }
        }
    }

    public void loadPluginFragment(View view) {
        // Any MIME type is allowed, limited to openable content, so the result can be resolved to
        // a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 打开某种类型的文件Type
        intent.addCategory(Intent.CATEGORY_OPENABLE); // 设置可以打开
        startActivityForResult(intent, REQUEST_FILE_PICK);
    }

    public void loadInstalledBundle(View view) {
    }

    public void loadUninstalledActivity(View view) {
    }

    public void loadUninstalledBundle(View view) {
    }

}
