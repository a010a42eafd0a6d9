package com.solrivex.wireless.model;

import android.os.Environment;

/**
 * ClassName: Data
 * @Description: 网络访问地址等常量
 */
public class Data {

	/** 初始化APP检查版本更新 */
	public static final String START_URL = "http://media.portal.example:8080/app/Manage/GetStart";

	/** 服务器地址 */
	public static final String SERVER = "http://media.portal.example:8080/app";

	/** 首页url  */
	public static final String HOME_URL = "http://media.portal.example:8080/app/Manage/GetIndex?IP=";

	/** 登录URL  */
	public static final String LOGIN_URL = "http://media.portal.example:8080/app/User/UserLogin?phone=";

	/** 获取登录验证码 */
	public static final String GET_LOGIN_VALIDCODE_URL = "http://media.portal.example:8080/app/User/CheckUser?phone=";

	/** 注册URL  */
	public static final String REGISTER_URL = "http://media.portal.example:8080/app/User/UserRegister?phone=";

	/** 上报异常 */
	public static final String REPORT_URL = "http://media.portal.example:8080/app/User/AddReport?Shop_id=";

	/** 意见反馈 */
	public static final String FEED_URL = "http://media.portal.example:8080/app/User/AddFeedback?uid=";

	/** 获取验证码 */
	public static final String GET_VALIDCODE_URL = "http://media.portal.example:8080/app/User/SendMessage?phone=";

	/** 获取忘记密码验证码  */
	public static final String FORGET_PASSWORD_URL = "http://media.portal.example:8080/app/User/ModifyPassword?phone=";

	/** 修改密码 */
	public static final String MODIFY_PASSWORD_URL = "http://media.portal.example:8080/app/User/UpdatePassword?phone=";

	/** 修改用户个人资料 */
	public static final String MODIFY_PROFILE = "http://media.portal.example:8080/app/User/UpdateUser?phone=";

	/** 服务条款 */
	public static final String DISCLAIMERS_URL = "http://static.portal.example/static/html/role.html";

	/** 获取个人资料 */
	public static final String PROFILE_URL = "http://media.portal.example:8080/app/User/UserInfo?phone=";

	/** 获取连接成功广告 */
	public static final String CONNECT_OK_AD = "http://media.portal.example:8080/app/Manage/GetOnlineAd";

	/** 校验WEB端登录时的手机 */
	public static final String CHECKWIFI_URL = "http://203.0.113.16/wifiapp/app_auth?phone_number=";

	/** 获取周边商铺信息 */
	public static final String AROUND_SHOP_URL = "http://media.portal.example:8080/app/Manage/AnAllWifi?lat=";

	/** 找水接口 */
	public static final String WATER_SEARCH_URL = "http://media.portal.example:8080/app/Api/SeachAll?username=";

	/** 请求newsinfo第一个接口  */
	public static final String NEWSINFO_URL = "http://media.portal.example/api2?size=10&offset=";

	/** 请求newsinfo第二个接口  */
	public static final String NEWSINFO_SUBJECT_URL = "http://media.portal.example/api";

	/** 商铺详情  */
	public static final String SHOP_DETAIL_URL = "http://media.portal.example:8080/app/Manage/ShopsInfo?shop_id=";

	/** 获取商铺信息  */
	public static final String SHOP_URL = "http://media.portal.example:8080/app/Manage/ShopsInfo?shop_id=";

	/** 获取资讯详情 */
	public static final String NEWSINFO_DETAIL_URL = "http://media.portal.example:8080/app/News/Api?category=";

	/** 保存token */
	public static final String SAVE_TOKEN = "http://media.portal.example:8080/app/Manage/SaveToken?phone=";

	/** 删除个人推送消息列表 */
	public static final String DELETE_PUSHMSG = "http://media.portal.example:8080/app/Api/DeleteMessage?phone=";

	/** 获取个人推送消息列表 */
	public static final String GET_PUSHMSG = "http://media.portal.example:8080/app/Api/GetMyMessage?phone=";

	/** 获取个人推送消息详细信息  */
	public static final String GET_PUSHMSGDETAIL = "http://media.portal.example:8080/app/Api/GetMessageDetail?phone=";


	///////////////////////////////////
	//   独立常量与参数拼接常量
	///////////////////////////////////
	/** uid参数 */
	public static final String UID = "uid=";

	/** token */
	public static final String TOKEN = "&token=";

	/** 纬度 */
	public static final String PARAM_LAT = "&lat=";

	/** 经度 */
	public static final String PARAM_LNG = "&long=";

	/** 年龄 */
	public static final String PARAM_AGE = "&ages=";

	/** 性别 */
	public static final String PARAM_SEX = "&sex=";

	/** 昵称 */
	public static final String PARAM_NICKNAME = "&nickname=";

	/** 密码  */
	public static final String PARAM_PASSWORD = "&password=";

	/** 类型  */
	public static final String PARAM_TYPE = "&type=";

	/** 内容 */
	public static final String PARAM_CONTENT = "&content=";

	/** uid参数 */
	public static final String PARAM_UID = "&uid=";

	/** 网关 */
	public static final String PARAM_GETWAY = "&gateway=";

	/** newsinfo请求时的分页 */
	public static final String PAGE = "&size=10&page=";

	/** SDCard Root目录 */
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath();

	/** 项目目录  */
	public static final String PROJECT_DIR = ROOT + "/solrivex";

	/** APP图片缓存地址 */
	public static final String PROJECT_IMAGE_CACHE_DIR = PROJECT_DIR + "/cache";
}
