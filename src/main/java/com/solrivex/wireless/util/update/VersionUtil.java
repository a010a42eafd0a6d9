/*
 * Decides whether an update is offered, runs the confirmation flow and reports the outcome through
 * OnVersionCheckListener. compareAndUpdateWithVer shows the update dialog only when the server's
 * version is higher than the installed versionName parsed as a double, while compareAndUpdate
 * shows it without comparing. Confirming checks external storage and starts DownUpdateUtil with a
 * listener that maps CANCEL_DOWNLOAD to cancelupdate. Declining, cancelling or failing reports
 * QUIT_ON_FORCEUPDATE when the force flag is "1" and NEXT_UPDATE otherwise. One shared instance
 * keeps the context, listener and force flag of the latest call, so a new call replaces those of
 * an earlier one.
 */
package com.solrivex.wireless.util.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.solrivex.wireless.R;

public class VersionUtil {

    public static final int QUIT_ON_FORCEUPDATE = -1;

    /**
     * Reported when no newer version exists, the server info is null or the installed version
     * could not be read.
     */
    public static final int NULL_UPDATE = 0;

    public static final int NEXT_UPDATE = 1;

    /**
     * Also the event code DownUpdateUtil sends to OnDownloadListener on a user cancel or a failed
     * download.
     */
    public static final int CANCEL_DOWNLOAD = 2;

    private OnVersionCheckListener versionCheckListener;

    private Context context;

    /**
     * Force flag of the last info shown; read by cancelupdate and passed on so MyService can exit
     * the app after starting the installer.
     */
    String isForce;

    private static class VersionUtilInstance {
        private static VersionUtil instance = new VersionUtil();
    }

    /**
     * The holder class is loaded, and the instance built, on the first call.
     */
    public static VersionUtil getInstance() {
        return VersionUtilInstance.instance;
    }

    /**
     * @param context               当前界面上下文对象
     * @param serviceVersionInfo    服务器返回的当前版本信息
     * @param downLoadPath          您保存的目录路径
     * @param versionCheckListener  随时待命，版本监听回调
     */
    public void compareAndUpdateWithVer(Context context,
            VersionInfoBean serviceVersionInfo, String downLoadPath,
            OnVersionCheckListener versionCheckListener) {
        this.context = context;
        this.versionCheckListener = versionCheckListener;
        String currentVersion = obtainCurrentVersion(context);
        if (null != serviceVersionInfo) {
            // A failed package lookup yields a null versionName, and the check ends with
            // NULL_UPDATE instead of a comparison.
            if (null == currentVersion) {
                callBack(NULL_UPDATE);
                return;
            }
            double serviceVersionCode = serviceVersionInfo.version;
            // versionName is compared as a number: "1.5" becomes 1.5, which is below a server
            // version of 1.6 and so leads to the dialog, while an equal or higher value gives
            // NULL_UPDATE.
            double currentVersionCode = Double.parseDouble(currentVersion);
            if (currentVersionCode < serviceVersionCode) {
                updateConfirm(serviceVersionInfo, downLoadPath);
            } else {
                callBack(NULL_UPDATE);
            }
        } else {
            callBack(NULL_UPDATE);
        }
    }

    private void callBack(int result) {
        if (null != versionCheckListener) {
            versionCheckListener.onVersionCheck(result);
        }
    }

    /**
     * @param context              当前界面上下文对象
     * @param serviceVersionInfo   服务器返回的当前版本信息
     * @param downLoadPath         您保存的目录路径
     * @param versionCheckListener 随时待命，版本监听回调
     */
    public void compareAndUpdate(Context context,
            VersionInfoBean serviceVersionInfo, String downLoadPath,
            OnVersionCheckListener versionCheckListener) {
        // No version comparison; with null info updateConfirm shows nothing and the listener is
        // not called.
        this.context = context;
        this.versionCheckListener = versionCheckListener;

        updateConfirm(serviceVersionInfo, downLoadPath);
    }

    /**
     * 获取当前版本
     *
     * @param context 上下文对象
     * @return 当前版本 ，若获取失败，则返回null
     */
    public static String obtainCurrentVersion(Context context) {
        String currentVersion = null;
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks only for basic package data, which includes versionName.
            info = manager.getPackageInfo(context.getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    /**
     * Only a read-write mounted state counts, so storage mounted read-only gives false.
     */
    public boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    private void updateConfirm(final VersionInfoBean info,
            final String urlPath) {
        if (null != info) {
            isForce = info.isforceUpdate;
            int negativeStr = R.string.next_update;
            // A forced update relabels the decline button as quit, and cancelupdate then reports
            // QUIT_ON_FORCEUPDATE.
            if ("1".equals(isForce)) {
                // 强制升级
                negativeStr = R.string.quit_update;
            }
            final String updateUrl = info.update_url;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String temp = info.update_text;
            // Each space in the notes becomes a line break, e.g. "fix crash" shows on two lines.
            temp = null == temp ? null : temp.replaceAll(" ", "\n");
            builder.setTitle(R.string.find_newversion)
                    .setMessage(temp)
                    .setIcon(android.R.drawable.ic_dialog_info);
            // The dialog closes only through its buttons, so a choice always leads to a download
            // or a cancel callback.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.update_on,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkAndDownload(updateUrl, urlPath);
                        }
            }).setNegativeButton(negativeStr,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelupdate();
                        }
                    }).show();
        }
    }

    private void checkAndDownload(String updateUrl, String urlPath) {
        // Without mounted external storage the update is treated like a decline.
        boolean sdCardExist = existSDcard();
        if (!sdCardExist) {
            // 手机上木有SD卡
            Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT)
                    .show();
            cancelupdate();
        } else {
            String fileName = null;
            // The file name is the last path segment, e.g. ".../app-2.apk" gives "app-2.apk"; a
            // URL with no slash leaves it null.
            if (updateUrl != null && -1 != updateUrl.lastIndexOf("/")) {
                fileName = updateUrl.substring(updateUrl.lastIndexOf("/") + 1);
            }
            // 下载升级包并安装
            DownUpdateUtil.getInstance().downLoadAndInstall(context, updateUrl,
                    fileName, new OnDownloadListener() {
                        @Override
                        public void onDownloadEvent(int result) {
                            switch (result) {
                            // A cancel or failure reported by the download ends in the same
                            // callback as declining the dialog.
                            case CANCEL_DOWNLOAD:
                                cancelupdate();
                                break;

                            default:
                                break;
                            }
                        }

                    }, urlPath, isForce);
        }
    }

    /**
     * The result code depends only on the force flag of the last info shown.
     */
    private void cancelupdate() {
        if ("1".equals(isForce)) {
            callBack(QUIT_ON_FORCEUPDATE);
        } else {
            callBack(NEXT_UPDATE);
        }
    }

    public interface OnVersionCheckListener {

        /**
         * @param result 检测更新-返回值：
         *               <li>{@link VersionUtil#QUIT_ON_FORCEUPDATE}，强制更新时放弃更新
         *               <li>{@link VersionUtil#NULL_UPDATE}
         *               <li>{@link VersionUtil#NEXT_UPDATE}
         */
        void onVersionCheck(int result);

    }
}
