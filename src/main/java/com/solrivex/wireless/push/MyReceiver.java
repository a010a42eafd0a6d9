/*
 * Routes JPush broadcasts: a registration broadcast stores the id in MyApplication.regId, a
 * received notification is parsed only while MyApplication.isLauncher is true, and an opened
 * notification is reported back to JPush and then parsed. parseValue reads the custom extras JSON,
 * turns its "type" field into a number and hands off to one redirect method. Most redirect methods
 * check a static isActivte flag on the target activity. If the activity is showing, they post a
 * message to its static handler; otherwise they start it as a new task. The receiver keeps no
 * state of its own and relies entirely on these static fields.
 */
package com.solrivex.wireless.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.solrivex.wireless.GuideActivity;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.home.ProductWebActivity;
import com.solrivex.wireless.activity.pushmsg.PushDetailActivity;
import com.solrivex.wireless.activity.pushmsg.PushMsgActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.util.DevUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an intent or extras has nothing to act on, so it is ignored.
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The id is kept in a static field so other code can read it after registration
            // completes.
            MyApplication.regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // A notification that simply arrives only navigates while isLauncher is true;
            // otherwise the user has to open it first.
            if (MyApplication.isLauncher) {
                parseValue(context, bundle);
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The open is reported with the message id before navigating, so JPush records it even
            // if parsing the extras fails.
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            parseValue(context, bundle);
        }
    }


    /**
     * 解析返回的json串
     *
     * @param context
     * @param bundle
     */
    private void parseValue(Context context, Bundle bundle) {
        // Without the extras string no navigation happens at all.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extras != null) {
            try {
                JSONObject json = new JSONObject(extras);
                // The type string is parsed only when DevUtils.validNum accepts it; any other
                // value skips navigation entirely.
                String typeTemp = DevUtils.validStringIsNull(json, "type");
                if (DevUtils.validNum(typeTemp)) {
                    // Example: extras {"type":"3","url":u,"title":t} lead to
                    // redirectToProduct(context, u, t), while both 1 and 4 go to redirectByUrl.
                    int type = Integer.parseInt(typeTemp);// 1、4:URL 2:首页 3:产品 100:消息
                    String url = DevUtils.validStringIsNull(json, "url");
                    String title = DevUtils.validStringIsNull(json, "title");
                    // The push payload uses the key "portID"; the value is forwarded as the PortID
                    // used by the message screen.
                    String PortID = DevUtils.validStringIsNull(json, "portID");
                    switch (type) {
                        case 1:
                            redirectByUrl(context, url, title);
                            break;
                        case 2:
                            redirectToMainUi(context);
                            break;
                        case 3:
                            redirectToProduct(context, url, title);
                            break;
                        case 4:
                            redirectByUrl(context, url, title);
                            break;
                        case 100:
                            redirectToPushMsg(context, PortID);
                            break;

                        // Any type number other than 1, 2, 3, 4 or 100 is ignored.
                        default:
                            break;
                    }
                }
            } catch (JSONException e1) {
                // Malformed JSON is logged and dropped, with no navigation.
                e1.printStackTrace();
            }
        }

    }

    /**
     * 获取时间
     *
     * @return
     */
    protected String getTime() {
        // Builds a year-month-day string; Calendar.MONTH is zero-based, so 1 is added, and a raw
        // month of 2 becomes "03".
        Calendar c = Calendar.getInstance();
        StringBuilder time = new StringBuilder();
        time.append(changeTime(c.get(Calendar.YEAR))).append("-").append(changeTime(c.get(Calendar.MONTH) + 1))
                .append("-").append(changeTime(c.get(Calendar.DAY_OF_MONTH)));
        return time.toString();
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    public static String changeTime(int time) {
        if (time < 10) {
            return "0" + time;
        }

        return time + "";
    }

    /****************************************************************************************************************************
     * URL跳转
     *
     * @param context
     * @param url
     */
    private void redirectByUrl(Context context, String url, String title) {
        // If PushDetailActivity is showing, the URL goes to its handler as obj of what 0, with url and
        // title also in the data bundle. If the handler is null, the message is dropped.
        if (PushDetailActivity.isActivte) {
            if (PushDetailActivity.handler != null) {
                Message msg = PushDetailActivity.handler.obtainMessage(0, url);
                Bundle bundle = msg.getData();
                bundle.putString("url", url);
                bundle.putString("title", title);
                msg.sendToTarget();
            }
        } else {
            // The activity is started from a receiver context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required for startActivity to succeed.
            Intent i = new Intent(context, PushDetailActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", title);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /****************************************************************************************************************************
     * 产品跳转处理
     *
     * @param context
     * @param url
     */
    private void redirectToProduct(Context context, String url, String title) {
        // Same pattern as redirectByUrl: a showing ProductWebActivity gets a what-0 message with
        // url as obj and url and title in the data bundle. A null handler drops the message.
        if (ProductWebActivity.isActivte) {
            if (ProductWebActivity.handler != null) {
                Message msg = ProductWebActivity.handler.obtainMessage(0, url);
                Bundle bundle = msg.getData();
                bundle.putString("url", url);
                bundle.putString("title", title);
                msg.sendToTarget();
            }
        } else {
            Intent i = new Intent(context, ProductWebActivity.class);
            i.putExtra("url", url);
            i.putExtra("title", title);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

    /****************************************************************************************************************************
     * 首页跳转
     *
     * @param context
     */
    private void redirectToMainUi(Context context) {
        // When isLauncher is false, the guide screen is started instead of the main screen.
        if (!MyApplication.isLauncher) {
            Intent i = new Intent(context, GuideActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            // Navigation happens only if the main screen's handler exists. The main screen is
            // brought forward, then every other tracked activity that is not already finishing is
            // closed. If the handler is null, nothing happens.
            if (MainFragmentActivity.handler != null) {
                Intent intent = new Intent(context, MainFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                List<Activity> list = MyApplication.activityList;
                if (null != list && !list.isEmpty()) {
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        Activity tempActivity = list.get(i);
                        if (!(tempActivity instanceof MainFragmentActivity)) {
                            if (!tempActivity.isFinishing()) {
                                tempActivity.finish();
                            }
                        }
                    }
                }

                // Sent after the other activities have been finished, so the main screen receives
                // -2 once it is the one left.
                MainFragmentActivity.handler.sendEmptyMessage(-2);
            }
        }
    }

    /****************************************************************************************************************************
     * 消息类型 100跳转处理
     *
     * @param context
     */
    private void redirectToPushMsg(Context context, String PortID) {
        // A showing PushMsgActivity gets a what-0 message carrying PortID as obj; otherwise the
        // activity is started with PortID in the "PortID" extra.
        if (PushMsgActivity.isActivte) {
            if (PushMsgActivity.handler != null) {
                Message msg = PushMsgActivity.handler.obtainMessage(0, PortID);
                msg.sendToTarget();
            }
        } else {
            Intent i = new Intent(context, PushMsgActivity.class);
            i.putExtra("PortID", PortID);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
