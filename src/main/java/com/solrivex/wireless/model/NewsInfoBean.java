/*
 * News item that can also serve as a page container: addData appends items to list, while topList
 * is a second list with no add method here.
 */
package com.solrivex.wireless.model;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: NewsInfoBean
 * @Description: 获取新闻资讯Bean
 */
public class NewsInfoBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	/** ID 	 */
	public String ID;
	/** 标题  */
	public String title;
	/** 短内容/子标题  */
	public String excerpt;
	/** 链接  */
	public String URL;
	/** 缩略图地址   */
	public String thumbnail_url;
	/** 资讯类型   */
	public String type;

	/** NewsInfoBean实体对象列表 */
	public List<NewsInfoBean> list = new ArrayList<NewsInfoBean>();
	public List<NewsInfoBean> topList = new ArrayList<NewsInfoBean>();


	public void addData(NewsInfoBean ad) {
		// list starts as an empty ArrayList, so this check only matters if list was set to null
		// after construction.
		if (list == null) {
			list = new ArrayList<NewsInfoBean>();
		}
		list.add(ad);
	}
	
}
