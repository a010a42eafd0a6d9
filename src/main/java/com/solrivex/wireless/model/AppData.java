/*
 * Static catalog of downloadable apps, filled once when the class loads. Each entry is keyed by
 * the same text as its appName, so a lookup by the shown name returns that app's package, URL and
 * file name.
 */
package com.solrivex.wireless.model;

import java.util.HashMap;
import java.util.Map;

/**
 * ClassName: AppData
 * @Description: APP基本信息
 */
public class AppData {
	/**
	 * A public mutable HashMap that holds four entries after class initialisation; any code may
	 * add or replace entries.
	 */
	public static final Map<String, AppBean> appMap = new HashMap<String, AppBean>();
	static {
		// One local variable is reused for all four entries, but each put stores a new object, so
		// earlier entries stay unchanged.
		AppBean appBean = new AppBean("违章查询", "cn.mucang.kaka.android",
				"http://media.portal.example:8080/Data/Upload/weizhang.apk", "weizhang.apk");
		appMap.put("违章查询", appBean);

		appBean = new AppBean("翼支付", "com.chinatelecom.bestpayclient",
				"http://client.bestpay.com.cn:8928/mepf_infdl/fDownc?channelId=300500&type=1_1", "yizhangting.apk");
		appMap.put("翼支付", appBean);

		appBean = new AppBean("114手机黄页", "com.besttone.yellowpage",
				"http://media.portal.example:8080/Data/Upload/114.apk", "yellowpage.apk");
		appMap.put("114手机黄页", appBean);

		appBean = new AppBean("宜兴客运", "com.jspwlm.yx",
				"http://media.portal.example:8080/Data/Upload/ticket_yx.apk", "ticket_yx.apk");
		appMap.put("宜兴客运", appBean);
	}
}
