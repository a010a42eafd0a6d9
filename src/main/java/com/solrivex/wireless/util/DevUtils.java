/*
 * Stateless static helpers used across the app for device metrics, string checks, URL decoding,
 * JSON field reading and launching system screens. validStringIsNull passes JSON strings through
 * decodeURL, which uses Html and URLDecoder. The numeric JSON readers swallow errors and return
 * zero instead. There are no fields, so the methods can be called in any order.
 */
package com.solrivex.wireless.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DevUtils {
	
	/**
	 * 获取当前版本
	 * @param mcontext
	 * @return
	 */
	public static String obtainCurrentVersion(Context mcontext){ 
		// Returns null when the package lookup fails, so callers must handle a null version.
		PackageManager packageManager = mcontext.getPackageManager();
		String versionName = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName ;
	}
	
	/**
	 * 验证是否只含数字
	 * @param phoneNum
	 * @return
	 */
	public static boolean validNum(String phoneNum){
		// The star quantifier also matches an empty string, so "" gives true. Null becomes the
		// text "null" through concatenation and gives false.
		Pattern p = Pattern.compile("[0-9]*"); 
        Matcher m = p.matcher(phoneNum+""); 
        return m.matches();
	}
	
	public static boolean validDouble(String numStr){
		Pattern p = Pattern.compile("");
		Matcher m = p.matcher(numStr+"");
		return m.matches();
	}
	
	/**
	 * dip 转化为px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest value instead of truncating: 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5, where truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转化为dip
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px: 5px at density 2 is 2.5, plus 0.5 gives 3.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 设置按钮的宽高(px)
	 * @param button
	 * @param pxheight
	 * @param pxwidth
	 */
	public static void resize(Button button,int pxheight,int pxwidth){
		// Needs the button to already carry layout params, which it gets once it is attached to a
		// parent layout.
		ViewGroup.LayoutParams lp = button.getLayoutParams();		
		lp.height = pxheight;
		lp.width = pxwidth;
		button.setLayoutParams(lp);
	}
	
	public static String decodeURL(String url){
		String returnStr="";
		try {
			// HTML entities are unescaped twice, so doubly escaped text such as &amp;amp; ends up
			// as &.
			String unescaped=Html.fromHtml(Html.fromHtml(url).toString()).toString();
			// Each % becomes %25 before decoding. Existing escapes therefore come through
			// literally (%41 stays %41), and the decode step mainly turns + into spaces. Returns
			// "" if UTF-8 is unsupported.
			returnStr =URLDecoder.decode(unescaped.replaceAll("%", URLEncoder.encode("%")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnStr;
	}
	
	public static String decode(String url){
		String returnStr="";
		try {
			returnStr =URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnStr;
	}
	
	public static String encode(String url) {
		try {
			// Null input is returned as null, and an encoding failure returns the raw input
			// unchanged.
			if (url != null) {
                return URLEncoder.encode(url, "utf-8");
            }
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}
	
	public static String validStringIsNull(JSONObject detail,String tag) throws JSONException{
    	String returnStr=null;
		// A missing key and a JSON null both give null. A present value is run through decodeURL,
		// and getString can still throw JSONException.
		if(detail!=null&&!detail.isNull(tag)){
    		returnStr=decodeURL(detail.getString(tag));
    	}
		return returnStr;
    }
	
	public static String validStringIsNullWithoutDecode(JSONObject detail,String tag) throws JSONException{
		String returnStr=null;
		if(detail!=null&&!detail.isNull(tag)){
			returnStr=detail.getString(tag);
		}
		return returnStr;
	}
	
	/**
	 * 无异常处理
	 * @param detail
	 * @param tag
	 * @return
	 */
	public static double validDoubleIsNull(JSONObject detail,String tag){
		double  returnValue=0.0;
	    // A missing, null or unparsable value gives 0.0, so a real zero can't be told apart from
	    // an absent one.
	    if(detail!=null&&!detail.isNull(tag)){
	    	try {
				returnValue=detail.getDouble(tag);
			} catch (JSONException e) {
			}
	    }
    	return returnValue;
    }
	
	/**
	 *  无异常处理
	 * @param detail
	 * @param tag
	 * @return
	 */
	public static int validIntIsNull(JSONObject detail,String tag){
		int returnValue=0;
		if(detail!=null&&!detail.isNull(tag)){
			try {
				returnValue=detail.getInt(tag);
			} catch (JSONException e) {
			}
		}
		return returnValue;
	}
	
	public static boolean checkStringIsNull(String name){
       // Treats null, whitespace-only text and the literal text "null" as empty. true means the
       // string has content.
       return (name!=null&&!"".equals(name.trim())&&!"null".equals(name))?true:false;
	}
	
	/**
	 * 
	 * @param name
	 * @param stylelist 如 .jpg
	 * @return
	 */
	public static boolean checkPicStringIsNull(String name,List<String > stylelist){
		boolean isvalid=false;
		if(name!=null&&!"".equals(name.trim())&&!"null".equals(name)){
			// A name without a dot is accepted whatever the list holds.
			if(name.indexOf('.')!=-1){
				// The extension keeps its dot: "a.b.jpg" yields ".jpg", so list entries must be
				// written in that form.
				String type=name.substring(name.lastIndexOf('.'));;
				// A null list accepts every extension.
				if(stylelist!=null&&!stylelist.contains(type)){
					return false;
				}	
			}
			return true;
		}
		return isvalid;
	}
	
	
	public static void dialWithView(Activity mcontext , String telnum){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL); 
		// ACTION_DIAL only opens the dialer with the number filled in. The user still has to place
		// the call.
		intent.setData(Uri.parse("tel:" + telnum));
		mcontext.startActivity(intent);
	}
	
	public static void dialWithoutView(Activity mcontext , String telnum){
		Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("" + telnum));
		mcontext.startActivity(phoneIntent);
	}
	
	/** 
     * 判断程序是否在前台运行
     * @param context Context
     * @return 如果程序已经退到后台，返回true
     */
    public  static boolean isApplicationBroughtToBackground(final Context context) {  
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the topmost task is queried. The result is true when its top activity belongs to
        // another package, and false for an empty list or the app's own package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
        if (!tasks.isEmpty()) {  
            ComponentName topActivity = tasks.get(0).topActivity;  
            if (!topActivity.getPackageName().equals(context.getPackageName())) {  
                return true;  
            }  
        }  
  
        return false;  
    }  
}
