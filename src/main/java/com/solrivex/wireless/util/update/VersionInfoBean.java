/*
 * Serializable holder for the server's update data: force flag, numeric version, notes and package
 * URL.
 */
package com.solrivex.wireless.util.update;

import java.io.Serializable;

public class VersionInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String isforceUpdate;// 是否强制更新

    public double version; // 版本号

    public String update_text; // 更新描述

    public String update_url; // 升级包地址

}
