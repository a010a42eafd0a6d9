/*
 * Opens the system package installer for a downloaded file and then stops itself. onStartCommand
 * reads the path and force flag put by DownUpdateUtil.installApp and starts an ACTION_VIEW
 * activity with the APK MIME type. With force flag "1" it then calls MyApplication.exit, and a
 * missing path only stops the service.
 */
package com.solrivex.wireless.util.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.solrivex.wireless.application.MyApplication;

import java.io.File;

public class MyService extends Service {

    public static final String FILEPATH = "filePath";

    public static final String ISFORCE_UPDATE = "isForce";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String filepath = intent.getStringExtra(FILEPATH);
            String isForce = intent.getStringExtra(ISFORCE_UPDATE);
            if (null != filepath) {
                Intent intents = new Intent(Intent.ACTION_VIEW);
                // Starting an activity from a service context requires NEW_TASK.
                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intents.setDataAndType(Uri.fromFile(new File(filepath)),
                        "application/vnd.android.package-archive");
                startActivity(intents);
                stopSelf();
                if ("1".equals(isForce)) {
                    MyApplication.exit(null);
                }
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
