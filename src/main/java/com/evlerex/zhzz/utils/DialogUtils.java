/*
 * Builds three kinds of dialog from layouts and styles: a loading dialog with a message, an
 * upgrade prompt showing a version and its description, and a restart notice with one OK button.
 * The upgrade and restart dialogs report button presses through onDialogClickListener; the loading
 * dialog has no callbacks. Only the loading and restart methods show their dialog, so callers must
 * call show on the dialog returned by createUpgradeDialog.
 */
package com.evlerex.zhzz.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.zhzz.R;

import java.util.Objects;

public class DialogUtils {

    /**
     * 获取对话框
     *
     * @param text 提示信息
     */
    public static Dialog createLoadingDialog(Context context, String text) {
        // 得到布局管理器
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_loading, null);
        LinearLayout layout = view.findViewById(R.id.dialog_loading_view);
        TextView textView = view.findViewById(R.id.tipTextView);
        textView.setText(text);

        // 创建自定义样式的对话框
        Dialog loadingDialog = new Dialog(context, R.style.CustomDialogStyle);
        // The back key may dismiss it, but touches outside are ignored, so a stray tap around it
        // cannot hide it while work is running.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        //设置对话框的布局样式
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //设置对话框的样式及属性
        Window dialogWindow = loadingDialog.getWindow();
        // requireNonNull throws at once if the dialog has no window, rather than failing later on
        // a null.
        WindowManager.LayoutParams lp = Objects.requireNonNull(dialogWindow).getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();

        return loadingDialog;
    }

    public static Dialog createUpgradeDialog(Context context, AppInfo info, final onDialogClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context, R.style.UpgradeDialogStyle);

        View layout = inflater.inflate(R.layout.dialog_upgrade, null);
        dialog.setContentView(layout);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = Objects.requireNonNull(dialogWindow).getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Multiplying before dividing keeps integer division from losing the fraction early: a
        // 1080-pixel-wide screen gives 7560 / 10 = 756 pixels, whereas computing 7 / 10 first
        // would give 0.
        lp.width = metrics.widthPixels * 7 / 10; // 宽度为屏幕的70%
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dialogWindow.setAttributes(lp);

        TextView version = layout.findViewById(R.id.tv_version);
        version.setText(info.getVersionNo());
        TextView description = layout.findViewById(R.id.tv_description);
        description.setText(info.getVersionDesc());
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback runs, so the listener sees it
                // already closed; the listener must not be null or the click throws.
                dialog.cancel();
                listener.onNegativeButtonClicked();
            }
        });
        layout.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onPositiveButtonClicked();
            }
        });

        return dialog;
    }


    public static void createRestartDialog(Context context, String reason, final onDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_exit_edit_title));
        builder.setMessage(reason);
        // Not cancelable, so the back key and outside touches cannot close it; the OK button is
        // the only way out, and onNegativeButtonClicked is never called from here.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPositiveButtonClicked();
            }
        });
        builder.show();
    }

    public interface onDialogClickListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
