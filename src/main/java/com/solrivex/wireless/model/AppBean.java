/*
 * Serializable record of an installable app: its display name, package name, download URL and the
 * file name to save it under. The fields are set through the four-argument constructor or
 * directly.
 */
package com.solrivex.wireless.model;

/**
 * ClassName: AppBean
 * @Description: APP基本信息Bean
 */
public class AppBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	/** APP名称 */
	public String appName;
	/** 包名 */
	public String pageName;
	/** APP下载链接 */
	public String downloadUrl;
	/** APP文件的名字 */
	public String fileName;
	
	public AppBean() {		
	}
	
	public AppBean(String appName, String pageName, String downloadUrl, String fileName) {
		this.appName = appName;
		this.pageName = pageName;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
	}
}
