package com.solrivex.wireless.model;

import java.io.Serializable;

/**
 * ClassName: BaseBean
 * @Description: 基础Bean
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	/** 代码  */
	public String code;
	/** 文本  */
	public String text;
	/** 附加信息 */
	public Object data;
}
