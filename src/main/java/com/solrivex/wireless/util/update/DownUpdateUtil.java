/*
 * Downloads a file from a URL into a local directory on a background AsyncTask while a
 * non-cancelable dialog shows percent progress, then hands an .apk result to MyService for
 * installation. One shared instance keeps the context, byte counters, cancel flag and progress
 * views of the current download in fields. The worker thread writes downDataLength and the
 * main-thread handler reads it to redraw the bar. The task returns either the saved file path or
 * the marker "1" (file not found) or "2" (other failure). onPostExecute routes that value through
 * installApp and reports failures to the listener as CANCEL_DOWNLOAD.
 */
package com.solrivex.wireless.util.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivex.wireless.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类描述：从服务端获取信息并下载安装包，弹出进度框功能。
 */
public final class DownUpdateUtil {

    /**
     * Context of the latest downLoadAndInstall call, used later for toasts and for starting
     * MyService after the download ends.
     */
    private Context mcontext;

    /**
     * Buffered stream of the running download, published here so closeNet can close it from
     * outside the task.
     */
    private BufferedInputStream resourceBis;

    /**
     * Raw connection stream that resourceBis wraps, also closed by closeNet.
     */
    private InputStream resourceIs;

    // 文件已下载长度
    private int downDataLength;

    // 文件总长度
    private int contentLength;

    /**
     * Percent label from the progress layout, replaced on each downLoadAndInstall call and written
     * by the handler.
     */
    private TextView loadAllSize;

    /**
     * Shared between the cancel button on the main thread and the read loop on the worker thread;
     * cleared at each start and set true again once the loop ends.
     */
    private boolean isCancel;

    private ProgressBar progressBar;

    /**
     * The holder class is loaded, and the single instance built, on the first call.
     */
    public static DownUpdateUtil getInstance() {
        return DownloadUtilInstance.instance;
    }

    private static class DownloadUtilInstance {
        private static final DownUpdateUtil instance = new DownUpdateUtil();
    }

    /**
     * 读取数据完毕后，释放网络资源
     */
    public void closeNet() {

        // Both closes share one try block, so an IOException from resourceBis skips closing
        // resourceIs here.
        try {
            if (null != resourceBis) {
                resourceBis.close();
            }
            if (null != resourceIs) {
                resourceIs.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过给定的url进行下载或者安装,目标文件在服务器上，同时从服务器端获得数据并显示 滚动进度条
     *
     * @param myurl     下载的服务器地址
     * @param fileName  下载文件到本地时的名称
     * @param listener  更新下载状态时的回调接口
     * @param urlPath   下载目标文件所在的目录下
     */
    public void downLoadAndInstall(final Context context, final String myurl,
            final String fileName, final OnDownloadListener listener,
            final String urlPath, final String isForce) {
        // Stored so onPostExecute and installApp can reach the context after this method returns.
        mcontext = context;
        // Cleared so a cancel left over from an earlier download does not stop this one before its
        // first read.
        isCancel = false;
        // 创建进度框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.updating).setIcon(
                android.R.drawable.ic_dialog_info);
        View v = LayoutInflater.from(context).inflate(R.layout.progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // Max 100 matches the whole-number percentage produced by computeDownLoadRate.
        progressBar.setMax(100);
        loadAllSize = (TextView) v.findViewById(R.id.loadallsize);
        builder.setView(v);
        // Back and outside touches do nothing, so the cancel button is the only way to close the
        // dialog early and set isCancel.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel_update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The read loop checks this before its next read and stops writing; the
                        // listener hears CANCEL_DOWNLOAD at once, not when the task ends.
                        isCancel = true;
                        if (listener != null) {
                            listener.onDownloadEvent(VersionUtil.CANCEL_DOWNLOAD);
                        }
                        dialog.cancel();
                    }
                });
        final Dialog dialog = builder.create();
        dialog.show();
        // 后台下载文件，并通过handler更新进度框
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {

                File file = null;
                HttpURLConnection httpUrl = null;
                BufferedInputStream bis = null;
                InputStream is = null;
                FileOutputStream fos = null;

                // Starts as the file-not-found marker, which is returned as is when
                // FileNotFoundException is caught.
                String result = "1";
                // params[1] is fileName; initFile creates the directory if needed and an empty
                // target file.
                file = initFile(params[1], urlPath);

                try {
                    URL url = new URL(params[0]);

                    httpUrl = (HttpURLConnection) url.openConnection();
                    downDataLength = 0;
                    // Denominator of every progress update; HttpURLConnection reports -1 when the
                    // server sends no length.
                    contentLength = httpUrl.getContentLength();
                    is = httpUrl.getInputStream();
                    bis = new BufferedInputStream(is);
                    // Published to the fields so closeNet can reach the live streams.
                    resourceIs = is;
                    resourceBis = bis;
                    fos = new FileOutputStream(file);

                    // available() 可能为0，缓冲区至少保留8192字节
                    byte[] buffer = new byte[Math.max(bis.available(), 8192)];
                    int k = -1;

                    httpUrl.connect();

                    if (httpUrl.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {

                        // Ends at end of stream, on a zero or negative read count, or when the
                        // cancel flag is set.
                        while (!isCancel && null != is) {
                            k = is.read(buffer);
                            if (k <= 0) {
                                break;
                            }
                            fos.write(buffer, 0, k);

                            downDataLength += k;
                            // Each chunk posts message 0; the handler recomputes the percent from
                            // the shared counters on its own thread.
                            handler.sendEmptyMessage(0);// 下发消息给进度框显示
                        }
                    } else {
                        Toast.makeText(mcontext, "timeout", Toast.LENGTH_SHORT).show();
                    }
                    // cancel(false) marks the task cancelled, so AsyncTask calls onCancelled
                    // instead of onPostExecute and no install is started.
                    if (isCancel) {
                        cancel(false);// 用户已取消下载，不再安装
                    }
                    // Left true after each finished download until the next downLoadAndInstall
                    // resets it.
                    isCancel = true;

                } catch (FileNotFoundException e) {
                    return result;// 文件未找到
                } catch (Exception e) {
                    // Any other exception, such as a malformed URL or a read error, yields the
                    // network-failure marker.
                    return "2";// 网络异常
                } finally {
                    // The finally block also runs on the early returns above, so the connection
                    // and streams are released on failure too.
                    if (null != httpUrl) {
                        httpUrl.disconnect();
                    }
                    try {
                        if (null != fos) {
                            fos.close();
                        }
                        if (null != is) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // On success the result is the saved file's path, which installApp checks for an
                // .apk suffix.
                result = file.toString();
                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so the dialog and toasts can be touched here.
                dialog.dismiss();
                // 下载结束后安装
                installApp(result, isForce);
                // The error toast from installApp comes first, then failures are reported the same
                // way as a user cancel.
                if (("1".equals(result) || "2".equals(result)) && listener != null) {
                    listener.onDownloadEvent(VersionUtil.CANCEL_DOWNLOAD);// 下载失败，同取消下载
                }
                super.onPostExecute(result);
            }

        }.execute(myurl, fileName);
    }

    /**
     * 计算下载进度百分比
     */
    public int computeDownLoadRate(float currentSize, float totalSize) {
        // Truncates rather than rounds: 512 of 2048 bytes gives 25, 2047 of 2048 gives 99; a total
        // of 0 gives 0.
        float fenzi = 0;
        float retSize = 0;
        if (0.0 != totalSize) {
            fenzi = (currentSize / totalSize) * 100;
            retSize = (int) (fenzi);
        }
        return (int) retSize;
    }

    /**
     * handler对象，来处理message
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; it reads the counters that the worker thread keeps
            // updating.
            switch (msg.what) {
                case 0:// 数据更新

                    int progress = computeDownLoadRate(downDataLength,
                            contentLength);
                    progressBar.setProgress(progress);
                    BigDecimal bgtemp = new BigDecimal(progress);
                    // The progress is already a whole number, so scale 1 only appends ".0", e.g.
                    // 25 is shown as "25.0%".
                    bgtemp = bgtemp.setScale(1, BigDecimal.ROUND_CEILING);
                    loadAllSize.setText(bgtemp + "%");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化文件
     */
    private File initFile(String target, String urlPath) {
        // mkdir creates only the last level of urlPath; an existing target file is kept and later
        // overwritten by the download, and any exception returns null.
        File fileName = null;
        try {
            File urlFile = new File(urlPath);
            if (!urlFile.exists()) {
                urlFile.mkdir();
            }
            fileName = new File(urlFile + "/" + target);
            fileName.createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }

        return fileName;
    }

    /**
     * 安装应用
     */
    private void installApp(String result, String isForce) {
        // The two markers show error toasts, a path ending in .apk goes to MyService, and any
        // other path only shows a completion toast.
        if ("1".equals(result)) {
            // 文件未找到
            Toast.makeText(mcontext, "file not exist", Toast.LENGTH_SHORT).show();
        } else if ("2".equals(result)) {
            // 网络异常
            Toast.makeText(mcontext, R.string.connecttimeout, Toast.LENGTH_SHORT).show();
        } else if (result.endsWith(".apk")) {
            installApp(mcontext, result, isForce);
        } else {
            Toast.makeText(mcontext, "complated!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the intent of the latest install request, replaced on each call.
     */
    public static Intent myServiceIntent;

    /**
     * Passes the file path and force flag to MyService as extras; the installer screen is opened
     * from the service, not from here.
     */
    public void installApp(Context context, String result, String isForce) {
        myServiceIntent = new Intent(context, MyService.class);
        myServiceIntent.putExtra(MyService.FILEPATH, result);
        myServiceIntent.putExtra(MyService.ISFORCE_UPDATE, isForce);
        context.startService(myServiceIntent);
    }
}
