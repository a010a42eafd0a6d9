/*
 * Holds app-wide state in static fields that screens and adapters read and write: the current
 * user, coordinates, screen size, two pairs of image caches, the database helper and the tracked
 * activities. onCreate runs at process start and sets up the crash handler, JPush registration,
 * the caches, the device ID and the database, so those fields can be used only after it. Static
 * helpers build URL query fragments from the user and coordinates, and read and write string
 * preferences in the "data" file. Others find the device IP locally or from a remote service. exit
 * finishes the tracked activities and then ends the process.
 */
package com.solrivex.wireless.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.R;
import com.solrivex.wireless.db.DBHelper;
import com.solrivex.wireless.model.BaseBean;
import com.solrivex.wireless.model.IndexBean;
import com.solrivex.wireless.model.NewsInfoBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.UserBean;
import com.solrivex.wireless.service.LocalService;
import com.solrivex.wireless.util.MyCrashHandler;
import com.solrivex.wireless.util.imageload.ImageFileCache;
import com.solrivex.wireless.util.imageload.ImageMemoryCache;
import com.solrivex.wireless.util.imageload_2.FileCache;
import com.solrivex.wireless.util.imageload_2.MemoryCache;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.util.net.WifiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 主Application
 * 
 */
public class MyApplication extends Application {
	public static IndexBean indexBean;
	public static UserBean userBean;
	/**
	 * These starting coordinates are what getLocation returns until other code assigns lat and
	 * lng.
	 */
	public static double lat = 31.498077;
	public static double lng = 119.708952;
	public static String imei;
	public static int unReadCount;
	public static AMapLocation aLocation;
	public static WifiManager wifiManager;
	public static String ip;
	public static String regId;// 极光设备id
	public static final String LOAD_MODE_MORE = "more";
	public static boolean isLauncher;// 是否已启动过
	public static boolean isLogined;// 是否已登录
	public static MemoryCache imageloadCache;// 缓存图片(Lazy加载)
	public static FileCache imageloadFileCache;// 文件(Lazy加载)
	public static ImageMemoryCache memoryCache;// 缓存图片
	public static ImageFileCache fileCache;// 文件
	public static List<NewsInfoBean> newsinfoSubjects;// 资讯
	public static String tel;// 服务电话
	public static int phonewidth;// 手机宽度
	public static int phoneheight;// 手机高度
	/**
	 * exit closes the activities held here; nothing in this class adds to the list, so activities
	 * must register themselves to be closed.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	
	public static DBHelper dbHelper;
	
	static ProgressDialog progressDialog = null;
	

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 注册全局异常捕获
		MyCrashHandler crashHandler = MyCrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		// 初始化极光ID
		JPushInterface.init(this);
		regId = JPushInterface.getRegistrationID(getApplicationContext());
		isLogined = false;
		memoryCache = new ImageMemoryCache(getApplicationContext());
		fileCache = new ImageFileCache();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		imei = tm.getDeviceId();
		imageloadCache = new MemoryCache();
		imageloadFileCache = new FileCache(getApplicationContext());
		
		initDBHelper(getApplicationContext());
	}

	/**
	 * Called from onCreate. It opens or creates the private database named by
	 * DBHelper.DATABASE_NAME and stores the handle in the helper's db field. It then asks the
	 * helper for a writable database, which lets the open helper run its create or upgrade step.
	 */
	public static void initDBHelper(Context context){
		dbHelper = new DBHelper(context);
		dbHelper.db = context.openOrCreateDatabase(dbHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
		dbHelper.getWritableDatabase();
	}
	
	/**
	 * 获取wifi信息
	 * 
	 * @param activity
	 * @return
	 */
	public static WifiInfo getWifiInfo(Activity activity) {
		WifiManager wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
		return wifiManager.getConnectionInfo();
	}

	/**
	 * 获得屏幕尺寸
	 * 
	 * @param activity
	 */
	@SuppressWarnings("deprecation")
	public static void getScreenSize(Activity activity) {
		// 如果都没有给屏幕分辨率赋值
		if (phonewidth == 0 && phoneheight == 0) {
			// Because of the zero check above, the size is read once per process; later calls keep
			// the first values even if the display changes.
			WindowManager manage = activity.getWindowManager();
			Display display = manage.getDefaultDisplay();
			int screenHeight = display.getHeight();
			int screenWidth = display.getWidth();
			phonewidth = screenWidth;
			phoneheight = screenHeight;
		}
	}

	/**
	 * url添加uid
	 * 
	 * @return
	 */
	public static String getUid() {
		// The fragment starts with "&", so it must follow an existing query. With no user it falls
		// back to uid 1, giving "&uid=1".
		if (userBean != null)
			return "&uid=" + userBean.id;
		else
			return "&uid=" + 1;
	}
	
	/**
	 * url添加经纬度
	 * 
	 * @return
	 */
	public static String getLocation() {
			// Note that the longitude key is "long"; the result is "&lat=" plus lat and "&long="
			// plus lng.
			return "&lat=" + lat+"&long="+lng;
	}

	/**
	 * url添加uid
	 * 
	 * @return
	 */
	public static String getUid(String url) {
		// Appends "uid=" with no separator, so the caller's url must already end in "?" or "&".
		if (userBean != null)
			url += "uid=" + userBean.id;
		else
			url += "uid=" + 1;
		return url;
	}


	public static String obtainData(Context context, String key, String defaultValue){
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);//第二个参数MODE_PRIVATE：只有当前应用(包)才能修改该配置文件---其他应用不能修改
		// This method and saveData share the "data" file, so a value saved under a key is read
		// back here; defaultValue is returned when the key is absent.
		return sp.getString(key, defaultValue);
	}

	public static void saveData(Context context, String key, String value){
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();//编辑器
		editor.putString(key, value);//kay:键值对中的名称
		// commit writes to disk synchronously on the calling thread before returning.
		editor.commit();
	}

	public static void exitConfirm(final Activity activity) {
		// The dialog is not cancelable, so it closes only through its buttons: No just dismisses
		// it, and Exit calls exit.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.exit)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.exit_confirm)
				.setNegativeButton(R.string.no, null)
				.setPositiveButton(R.string.exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyApplication.exit(activity);
							}
						}).show();
	}
	
	public static void exit(Activity activity) {
		// Skipped when the location service has not set its handler.
		if (LocalService.handler != null)
			LocalService.handler.sendEmptyMessage(0);// 退出定位服务

		isLauncher = false;

		if (activityList != null && !activityList.isEmpty()) {
			int size = activityList.size();
			for (int i = 0; i < size; i++) {
				Activity tempActivity = activityList.get(i);
				// Activities already finishing are skipped, so finish is not called on them again.
				if (!tempActivity.isFinishing()) {
					tempActivity.finish();
				}
			}
		}
		
		
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * 获取ip
	 * 
	 * @param context
	 * @return
	 */
	public static String getIp(Context context) {
		// The result stays null when the network state is neither 2 nor 1. It also stays null on
		// Wi-Fi when the wifiManager field is unset; this class never assigns that field.
		String ip = null;
		// 2: 移动网络, 1: wifi
		if (2 == NetTools.getInstance().getNetworkState(
				context)) {
			ip = NetTools.getInstance().getLocalIpAddress();
		} else if (1 == NetTools.getInstance()
				.getNetworkState(context)) {
			if (wifiManager != null) {
				WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
				// WifiUtil.intToIp converts the integer from WifiInfo.getIpAddress into address
				// text.
				ip = WifiUtil.intToIp(currentWifiInfo.getIpAddress());
			}
		}
		// An address containing "bridge" is replaced by a fixed private address.
		if (ip!=null&& ip.contains("bridge"))
			ip = "192.168.1.1";
		return ip;
	}
	
	/**
	 * 更换dot_Layout
	 * 
	 * @param position
	 * @param dot_layout
	 */
	public static void changeDot(int position,LinearLayout dot_layout){
		// Fewer than two dots leaves nothing to switch. Otherwise the child at position gets the
		// active drawable and every other child gets the normal one, so a position outside 0 to
		// size-1 leaves all dots normal. Every child must be an ImageView for the cast to succeed.
		int size = dot_layout.getChildCount();
		if(size<=1){
			return;
		}
		for(int i=0;i<size;i++){
			ImageView iv = (ImageView) dot_layout.getChildAt(i);
			if(i==position){
				iv.setBackgroundResource(R.drawable.dim_active33);
			}
			else{
				iv.setBackgroundResource(R.drawable.dim_normal3);
			}
		}
	}
	
	/**
	 * 异步获取本机公网ip
	 */
	public static void asyncObtainIp() {
		// The request is asynchronous, so ip changes only later, when onSuccess parses the
		// response; code reading ip right after this call sees the previous value. A failed
		// request, or a response whose parsed data is null, leaves ip unchanged.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://ip.example/NetSpeed/GetIp",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						BaseBean baseBean = ParseUtil.getInstance().obtainData(
								content);
						if (baseBean != null && baseBean.data != null) {
							ip = baseBean.data.toString();
						}
					}
				});
	}		
}
