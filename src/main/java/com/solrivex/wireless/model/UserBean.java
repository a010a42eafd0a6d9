/*
 * Login result, filled from the data object by ParseUtil.login and loginResult.
 */
package com.solrivex.wireless.model;

public class UserBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	public String id;
	public String nickname;
	
}
