/*
 * One recommended offer from the home payload, filled by ParseUtil.getRecommend; only distance is
 * numeric.
 */
package com.solrivex.wireless.model;

public class RecommendBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String shops_id;
	public String shop_name;
	public String activedesc;
	public int distance;
	public String create_time;
	public String img_title;
	public String img_url;
	public String link_url;
	public String pprice;
	public String oprice;

}
