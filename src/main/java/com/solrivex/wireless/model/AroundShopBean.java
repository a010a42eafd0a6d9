package com.solrivex.wireless.model;

/**
 * ClassName: AroundShopBean
 * @Description: 周边商家Bean
 */
public class AroundShopBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	
	/** 商家ID */
	public String shop_id;
	/** 商家名称 */
	public String shop_name;
	/** 商家地址 */
	public String address;
	/** 商家种类 */
	public String shop_category;
	/** wifi名称 */
	public String wifi_name;
	/** 网关地址 */
	public String gateway;
	/** 纬度 */
	public double shop_lat;
	/** 经度 */
	public double shop_long;
	/** WiFi状态 */
	public int status;
	/** 商家WEB路径 */
	public String shop_url;
	/** 商家Logo路径 */
	public String logo;
	/** 商家区域 */
	public String shop_area;
	/** 商家电话 */
	public String shop_tel;
	/** 商家WIFI描述 */
	public String desc;
	/** 距离 */
	public int distance;
}
