/*
 * A user's profile as filled by ParseUtil.obtainProfile; every field stays text.
 */
package com.solrivex.wireless.model;

/**
 * 个人信息
 */
public class ProfileBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	public String phone;
	public String ages;
	public String nickname;
	public String id;
	public String sex;
}
