/*
 * Holds one push message's fields, which PushMsgActivity's rows read to show the image, title,
 * time and content.
 */
package com.solrivex.wireless.activity.pushmsg;

import com.solrivex.wireless.model.BaseBean;

public class PushMsgBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	

	public String msgId;
	public String username;
	public String title;
	public String content;
	public String url;
	public String imageUrl;
	public String time;
	public int is_read;

}
