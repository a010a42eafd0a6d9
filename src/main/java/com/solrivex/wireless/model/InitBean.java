package com.solrivex.wireless.model;

import com.solrivex.wireless.util.update.VersionInfoBean;

/**
 * ClassName: InitBean
 * @Description: 初始化 检查版本更新Bean
 */
public class InitBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	/** 获取版本信息JsonBean */
	public VersionInfoBean versionInfoBean;
	
	/** 版本更新后更新的内容 */
	public String tips;
	
	/** app下载地址 */
	public String url;
	
	/** 更新类型 */
	public String type; 
	
}
