/*
 * Shows a three-page intro pager on first launch, then routes either to the Wi-Fi connection
 * screen or to MainActivity. On first run it inflates one page per layout in VIEWS_ARR, adds an
 * indicator dot for each page, stores GUIDE_FLAG, and plays slide-in animations as the user moves
 * forward. The last page's text view starts the routing. On later runs the pager is skipped and
 * routing happens at once. Routing weighs whether the current Wi-Fi is the target network and the
 * stored ISSHOW choice, and tells the next screen through an "isOpenWifi" extra whether Wi-Fi is
 * active.
 */
package com.solrivex.wireless;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.base.ViewPagerAdapter;
import com.solrivex.wireless.util.net.NetTools;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    public static final String TAG = "GuideActivity";

    /**
     * Filled in VIEWS_ARR order, so a list index equals the pager's page index used by showAnim.
     */
    private List<View> views = new ArrayList<View>();

    private static final int[] VIEWS_ARR = {R.layout.image_item_1,
            R.layout.image_item_2, R.layout.image_item_3};

    private static final String GUIDE_FLAG = "guide_is_showed";

    private View bg_imageview;

    private ViewPager viewpager;

    private LinearLayout dot_layout;

    // current Selected Index

    int currentIndex = 0;

    /**
     * Message 0 carries a view in obj and animates it; showAnim uses it to delay the title's
     * slide-in.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    View view = (View) msg.obj;
                    loadAnim(view);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.guide_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        dot_layout = (LinearLayout) findViewById(R.id.dot_layout);
        bg_imageview = findViewById(R.id.bg_imageview);
    }

    @Override
    protected void initListener() {
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The dots update on every selection, including moves backward.
                MyApplication.changeDot(index, dot_layout);
                // Only pages beyond the furthest one reached are animated. Going from 0 to 1
                // animates and sets currentIndex to 1; returning to 0 and then to 1 again does not
                // animate, because 1 < 1 is false.
                if (currentIndex < index) {
                    showAnim(index);
                    currentIndex = index;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        MyApplication.getScreenSize(this);
        String state = MyApplication.obtainData(this, GUIDE_FLAG, null);
        // A null flag means the guide has never been shown.
        if (state == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            int len = VIEWS_ARR.length;
            dot_layout.removeAllViews();
            // init dot

            for (int i = 0; i < len; i++) {
                // Dots are built only when there is more than one page. With three layouts there
                // are three dots, and the first starts active.
                if (len > 1) {
                    ImageView dot_imageview = new ImageView(this);
                    // A width of 0 with weight 1 makes every dot share the row equally.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.weight = 1;
                    dot_imageview.setLayoutParams(lp);
                    dot_imageview
                            .setBackgroundResource((i == 0) ? R.drawable.dim_active33
                                    : R.drawable.dim_normal3);
                    dot_layout.addView(dot_imageview);
                }

                // inflate view

                View view = inflater.inflate(VIEWS_ARR[i], null);
                // Only the last page gets the listener that leaves the guide.
                if (i == len - 1) {
                    View regester_textview = view
                            .findViewById(R.id.regester_textview);
                    regester_textview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            checkWifiAndRedirect(MainActivity.class);
                        }
                    });
                }
                views.add(view);
            }
            viewpager.setAdapter(new ViewPagerAdapter(views));
            showAnim(0);
            // The flag is saved as soon as the pager is built, so the guide shows only once even
            // if the user quits partway.
            MyApplication.saveData(this, GUIDE_FLAG, "1");
        } else {
            // For a returning user, the background is shown and routing runs immediately, without
            // building pages.
            bg_imageview.setVisibility(View.VISIBLE);
            checkWifiAndRedirect(MainActivity.class);
        }


    }

    /**
     * The image slides in immediately, and the title follows after 2000 ms on the first page or
     * 1000 ms on any other page, through the handler.
     */
    private void showAnim(int index) {
        View content = views.get(index);
        final View imageview = content.findViewById(R.id.imageview);
        loadAnim(imageview);
        final View imageview_title = content.findViewById(R.id.imageview_title);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.obtainMessage(0, imageview_title).sendToTarget();
            }
        }, (index == 0 ? 2000 : 1000));
    }

    private void loadAnim(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.right_slide_in));
    }

    @Override
    public void onBackPressed() {
        MyApplication.exitConfirm(this);
    }

    /**
     * There are three outcomes. Connected to the target network, the user goes to ConnectActivity.
     * Otherwise, if ISSHOW is set and the network state is non-zero, the user goes to cls with the
     * extra true. Anything else goes to ConnectActivity. For example, a user who ticked the box
     * and has only mobile data reaches MainActivity.
     */
    private void checkWifiAndRedirect(Class<?> cls) {
        if (isConnectGoalWifi())
            redirectFinal(ConnectActivity.class, NetTools.getInstance()
                    .isWifiActive(this));
        else {
            String state = MyApplication.obtainData(this, ConnectActivity.ISSHOW,
                    null);
            if (state != null
                    && NetTools.getInstance().getNetworkState(this) != 0)
                redirectFinal(cls, true);
            else
                redirectFinal(ConnectActivity.class, NetTools.getInstance()
                        .isWifiActive(this));
        }
    }

    /**
     * The target network requires a matching SSID via ScanAndConnectToos.IsSameSSID and a non-zero
     * IP, since getIpAddress returns 0 when no address is assigned.
     */
    private boolean isConnectGoalWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
        if (currentWifiInfo != null) {
            String currentWifi = currentWifiInfo.getSSID();
            int IP = currentWifiInfo
                    .getIpAddress();
            return (ScanAndConnectToos.IsSameSSID(currentWifi) && IP != 0);
        }
        return false;
    }

    private void redirect(final Class<?> cls, final boolean isOpenWifi) {
        if (!isOpenWifi) {
            if (NetTools.getInstance().getNetworkState(this) == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.prompt).setMessage(R.string.moblie_net)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false);
                builder.setNegativeButton(R.string.exit,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MyApplication.exit(GuideActivity.this);
                            }
                        })
                        .setPositiveButton(R.string.goon,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        redirectFinal(cls, isOpenWifi);
                                    }
                                }).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.prompt).setMessage(R.string.nonet)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false);
                builder.setPositiveButton(R.string.exit,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MyApplication.exit(GuideActivity.this);
                            }
                        }).show();
            }
        } else
            redirectFinal(cls, isOpenWifi);
    }

    private void redirectFinal(Class<?> cls, boolean isOpenWifi) {
        Intent intent = new Intent(this, cls);
        // ConnectActivity.initData reads "isOpenWifi". Calling finish() keeps the back button from
        // returning to the guide.
        intent.putExtra("from", TAG);
        intent.putExtra("isOpenWifi", isOpenWifi);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The JPush resume and pause calls are paired across onResume and onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


}
