/*
 * Holds the home-page response: gateway, id, shop info, recommended items, nearby shops and
 * screensaver ads. Each of the three add methods creates its list on first use, so every list
 * stays null until its first add, and readers must check for null.
 */
package com.solrivex.wireless.model;

import java.util.ArrayList;

/**
 * ClassName: IndexBean
 * @Description:获取首页数据Bean
 */
public class IndexBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	//1.gateway
	
	/** 获取gateway */
	public String gateway;
	/** id  */
	public String id;
	
	
	//2.获取商铺信息
	
	/** 商铺信息 */
	public ShopBean shopBean;
	/** 商铺信息 */
    public class ShopBean extends IndexBean{
		private static final long serialVersionUID = 1L;
		/** 商铺Logo */
		public String shop_logo;
		/** 商铺名称 */
		public String shop_name;
		/** 商铺纬度 */
		public double shop_lat;
		/** 商铺经度 */
		public double shop_long;
    }
	/** 推荐位列表 */
	public ArrayList<RecommendBean> recommendBeanList;
	
	
	//3.获取周边商家
	
	/** 周边商家信息列表 */
	public ArrayList<AroundShopBean> aroundList;
	
	
	//4.屏保广告轮播图列表
	
	/** 推广屏保广告列表 */
	public ArrayList<AdBean> adList;
	/**
	 * AdBean and ShopBean are non-static inner classes, so each instance needs an enclosing
	 * IndexBean, created as index.new AdBean(). They also extend IndexBean and inherit all of its
	 * fields.
	 */
	public class AdBean extends IndexBean{
		private static final long serialVersionUID = 1L;
		/**  标题  */
		public String title;
		/** 链接地址  */
		public String link_url;
		/** 图片路径 */
		public String img_url;
		/**  是否为新闻资讯  */
		public boolean isNewsInfo;
	}

	
	public void addAd(AdBean ad) {
		// Before the first call adList is null rather than empty; two calls leave a list of size
		// 2.
		if (adList == null) {
			adList = new ArrayList<AdBean>();
		}
		adList.add(ad);
	}

	public void addaround(AroundShopBean aroundBean) {
		// Same lazy creation as addAd, applied to aroundList.
		if (aroundList == null) {
			aroundList = new ArrayList<AroundShopBean>();
		}
		aroundList.add(aroundBean);
	}
	
	public void addRecommend(RecommendBean recommendBean) {
		if (recommendBeanList == null) {
			recommendBeanList = new ArrayList<RecommendBean>();
		}
		this.recommendBeanList.add(recommendBean);
	}
	
}
