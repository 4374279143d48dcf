/*
 * Gives activities shared UI helpers: short toasts, one app-wide loading dialog, confirm-style
 * alert dialogs and hiding of the navigation bar. Styles, layouts, view ids and texts are resolved
 * by resource name at runtime through getIdentifier or RUtils. The loading dialog lives in one
 * static field that is read and written only inside runnables given to runOnUiThread, so
 * showLoading and dissmissLoading calls made from one thread take effect on the UI thread in call
 * order. Most entry points return early when the activity is null, finishing or destroyed.
 */
package com.rensara.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rensara.sdk.activity.NewMainDialogActivity;

/**
 * 主要针对UI相关操作的工具类
 */
public class UiUtil {

    private static final String TAG = "UiUtil";

    //展示土司
    public static void showToast(final Activity context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getResources().getString(resId));
    }

    public static void showToast(final Activity context, final String info) {

        if (context == null) {
            return;
        }
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so this can be called from any thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The single loading dialog shared by all activities; it keeps a reference to the activity
     * that created it until dissmissLoading clears it or showLoading replaces it.
     */
    private static Dialog mDialog;

    /**
     * 显示等待框
     */
    public static void showLoading(final Activity activity, final String dialogString, final boolean cancelable) {
        // Returning early keeps a dialog from being built for an activity that is finishing or
        // gone.
        if (isFinish(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The style, layout and view id are resolved by name at runtime, so EGThemeDialog,
                // eg_progress_dialog and eg_progress_text must exist in the host package. A dialog
                // still showing is dismissed first, so no dialog is left without a reference.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = new Dialog(activity, activity.getResources().getIdentifier("EGThemeDialog", "style", activity.getPackageName()));
                mDialog.setContentView(activity.getResources().getIdentifier("eg_progress_dialog", "layout", activity.getPackageName()));
                TextView textView = mDialog.findViewById(activity.getResources().getIdentifier("eg_progress_text", "id", activity.getPackageName()));
                textView.setText(dialogString);
                textView.setTextColor(Color.WHITE);
                mDialog.setCancelable(cancelable);
                mDialog.show();
            }
        });
    }

    /**
     * True for a null, finishing or destroyed activity, which callers take as a signal to show
     * nothing. isDestroyed needs API 17, and the annotation silences the lint check for it.
     */
    @SuppressLint("NewApi")
    public static boolean isFinish(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * Uses a cancelable dialog, so the back key can close it without clearing mDialog.
     */
    public static void showLoading(final Activity activity, final String dialogString) {
        if (isFinish(activity)) {
            return;
        }
        showLoading(activity, dialogString, true);
    }

    /**
     * Falls back to the message from the resource named eg_string_user_login_loading.
     */
    public static void showLoading(final Activity activity) {
        if (isFinish(activity)) {
            return;
        }
        showLoading(activity, RUtils.getString(activity, "eg_string_user_login_loading"));
    }

    /**
     * 隐藏之前显示的等待框
     */
    public static void dissmissLoading(final Activity activity) {
        if (isFinish(activity)) {
            return;
        }
        // The checks run on the UI thread, after any showLoading posted before this call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that exists but is no longer showing, for example after the user
                // cancelled it, stays in mDialog until the next showLoading replaces it.
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    /**
     * 弹出提示框，确认后按需结束当前界面
     *
     * @param isFinishActivity:true:finish
     */
    private static void showAlertDialog(final Activity activity, final String msg, final boolean isFinishActivity) {
        // Builds and shows the dialog directly on the calling thread, unlike showTipsGuestBound,
        // so callers must already be on the UI thread.
        if (isFinish(activity)) {
            return;
        }
        new AlertDialog.Builder(activity, RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"))
                .setMessage(msg).setPositiveButton(RUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // showGpConnetFail passes true and showRmBindTips passes false, so only the former
                // ends the activity on confirm.
                if (isFinishActivity) {
                    EGUtil.log(TAG, "know the google play acc not availe...");
                    activity.finish();
                } else {
                    EGUtil.log(TAG, "know the remove bound tips...");
                }
            }
        }).create().show();
    }

    /**
     * 隐藏导航栏
     */
    public static void hideBottomUiMenu(Activity activity) {
        // Works by API level: 12 to 18 only hide the navigation bar, which comes back on the next
        // touch, while 19 and up add IMMERSIVE_STICKY so it stays hidden after a swipe briefly
        // reveals it. At API 11 or below nothing changes; for example, API 16 takes the first
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 当前google play与EG挂钩不上而弹出的提示弹框并处理相关操作，按照字面理解可以看出
     */
    public static void showGpConnetFail(final Activity activity) {
        String msg = RUtils.getString(activity, "eg_string_gp_no_account_tip_message");
        showAlertDialog(activity, msg, true);
    }

    /**
     * 去解绑后的一些提示操作
     */
    public static void showRmBindTips(final Activity activity) {
        String msg = RUtils.getString(activity, "eg_new_string_remove_bind_dialog_tips");
        showAlertDialog(activity, msg, false);
    }

    public static void showTipsGuestBound(final Activity activity, final String msg) {
        if (isFinish(activity)) {
            return;
        }
        // Posted to the UI thread, so unlike showAlertDialog this works from any thread, and
        // confirm only dismisses.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity, RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"))
                        .setMessage(msg).setPositiveButton(RUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * 可能已经有相同的三方账号，则提示用户去登录该账号，然后再绑定。
     */
    public static void showSwitchAccTips(final Activity activity) {
        // Has no finishing check and no UI-thread hop, so the activity must be live and the call
        // made on the UI thread. Its style is looked up with getIdentifier instead of
        // RUtils.getStyleId. Confirm opens the fragment named SwitchHad through
        // NewMainDialogActivity, and the negative button just dismisses.
        String title = RUtils.getString(activity, "eg_new_login_switch_already_has_tips_title");
        String message = RUtils.getString(activity, "eg_new_login_switch_already_has_tips_message");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, activity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", activity.getPackageName()));
		builder.setTitle(title).setMessage(message).setPositiveButton(RUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("SwitchHad");
            }
        }).setNegativeButton(RUtils.getString(activity, "eg_string_user_permission_dilog_nag_onece"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

}
