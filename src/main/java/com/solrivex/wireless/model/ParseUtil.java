/*
 * Turns JSON response bodies from the server into model beans; for login, a single news topic and
 * nearby shops it also fetches the body with NetGet first. Most parsers share one envelope: an
 * object whose "message" holds "text" and "code" and whose "data" holds the payload, with nested
 * values read as text through DevUtils and parsed again with org.json. Each public method guards
 * its input with DevUtils.checkStringIsNull and returns null when the guard fails. The org.json
 * parsers also return null when a JSONException escapes. The class has no fields, and getInstance
 * hands out one shared object.
 */
package com.solrivex.wireless.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.net.NetGet;
import com.solrivex.wireless.util.update.VersionInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {
	/**
	 * The instance is built once, when this method first reads the holder's field, not when
	 * ParseUtil itself is loaded.
	 */
	public static ParseUtil getInstance() {
		return ParseUtilInstance.instance;
	}

	private static final class ParseUtilInstance {
		private static final ParseUtil instance = new ParseUtil();
	}
	/**
	 * Reads the envelope only and keeps "data" as raw text for a later parse. Input
	 * {"message":{"text":"ok","code":"0"},"data":{"id":"7"}} gives text "ok", code "0", and data
	 * holding the inner object's text.
	 */
	public BaseBean obtainData(String strJson) {
		BaseBean bean = null;
		if (DevUtils.checkStringIsNull(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				bean = new BaseBean();
				String message=DevUtils.validStringIsNull(json, "message");
				if (DevUtils.checkStringIsNull(message)) {
					JSONObject m=new JSONObject(message);
					bean.text = DevUtils.validStringIsNull(m, "text");
					bean.code = DevUtils.validStringIsNull(m, "code");
				}
				bean.data=DevUtils.validStringIsNull(json, "data");
			} catch (JSONException e) {
				e.printStackTrace();
				// Nulling the half-filled bean means a malformed "message" yields null rather than
				// a bean with some fields set.
				bean = null;
			}
		}
		return bean;
	}
	/**
	 * Blocks on NetGet.doGet, then parses like loginResult: envelope text and code, plus id and
	 * nickname from the "data" object. A missing "data" still returns a bean, with id and nickname
	 * unset.
	 */
	public UserBean login(String url){
		NetGet netGet=new NetGet(url);
		String strJson=netGet.doGet();
		UserBean bean = null;
		if (DevUtils.checkStringIsNull(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				String message=DevUtils.validStringIsNull(json, "message");
				bean = new UserBean();
				if (DevUtils.checkStringIsNull(message)) {
					JSONObject m=new JSONObject(message);
					bean.text = DevUtils.validStringIsNull(m, "text");
					bean.code = DevUtils.validStringIsNull(m, "code");
				}
				String data=DevUtils.validStringIsNull(json, "data");
				if(DevUtils.checkStringIsNull(data)){
					JSONObject d=new JSONObject(data);
					bean.id = DevUtils.validStringIsNull(d, "id");
					bean.nickname=DevUtils.validStringIsNull(d, "nickname");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bean = null;
			}
		}
		return bean;
	}
	/**
	 * Same parsing as login, for a body the caller has already fetched, so the two must change
	 * together if the login payload changes.
	 */
	public UserBean loginResult(String strJson){
		UserBean bean = null;
		if (DevUtils.checkStringIsNull(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				String message=DevUtils.validStringIsNull(json, "message");
				bean = new UserBean();
				if (DevUtils.checkStringIsNull(message)) {
					JSONObject m=new JSONObject(message);
					bean.text = DevUtils.validStringIsNull(m, "text");
					bean.code = DevUtils.validStringIsNull(m, "code");
				}
				String data=DevUtils.validStringIsNull(json, "data");
				if(DevUtils.checkStringIsNull(data)){
					JSONObject d=new JSONObject(data);
					bean.id = DevUtils.validStringIsNull(d, "id");
					bean.nickname=DevUtils.validStringIsNull(d, "nickname");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bean = null;
			}
		}
		return bean;
	}
	/**
	 * Profile fields phone, ages, nickname, id and sex come from "data" and stay unset when it is
	 * absent. A JSONException is only logged and falls through to the final return, so the
	 * half-built bean is discarded.
	 */
	public ProfileBean obtainProfile(String strJson){
		if (DevUtils.checkStringIsNull(strJson)) {
			try {
				JSONObject j=new JSONObject(strJson);
				ProfileBean bean=new ProfileBean();
				
				String message=DevUtils.validStringIsNull(j, "message");
				if (DevUtils.checkStringIsNull(message)){
					JSONObject m=new JSONObject(message);
					
					bean.text = DevUtils.validStringIsNull(m, "text");
					bean.code = DevUtils.validStringIsNull(m, "code");
				}
				String data=DevUtils.validStringIsNull(j, "data");
				if (DevUtils.checkStringIsNull(data)){
					JSONObject d=new JSONObject(data);
					
					bean.phone=DevUtils.validStringIsNull(d, "phone");
					bean.ages=DevUtils.validStringIsNull(d, "ages");
					bean.nickname=DevUtils.validStringIsNull(d, "nickname");
					bean.id=DevUtils.validStringIsNull(d, "id");
					bean.sex=DevUtils.validStringIsNull(d, "sex");
				}
				return bean;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Reads start-up settings from "data": type and url from "Loading", and from "Version" >
	 * "Android" the tips, version, download url and force flag. No "message" envelope is read.
	 * Valid JSON without a "data" value still returns null, while a missing "Loading" or "Version"
	 * only leaves those fields unset.
	 */
	public InitBean obtainInitInfo(String strJson) {
		if (DevUtils.checkStringIsNull(strJson)) {
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				String data=DevUtils.validStringIsNull(jsonObject, "data");
				if (DevUtils.checkStringIsNull(data)) {
					JSONObject json=new JSONObject(data);
					String loading=DevUtils.validStringIsNull(json,
							"Loading");
					InitBean bean=new InitBean();
					if (DevUtils.checkStringIsNull(loading)) {
						JSONObject json_loading=new JSONObject(loading);
						bean.type = DevUtils.validStringIsNull(json_loading, "type");
						bean.url = DevUtils.validStringIsNull(json_loading, "url");
					}
					String version=DevUtils.validStringIsNull(json,
							"Version");
					if (DevUtils.checkStringIsNull(version)) {
						JSONObject json_version=new JSONObject(version);
						String android=DevUtils.validStringIsNull(json_version,
								"Android");
						if (DevUtils.checkStringIsNull(android)){
							VersionInfoBean vivb=new VersionInfoBean();
							JSONObject json_android=new JSONObject(android);
							vivb.update_text=DevUtils.validStringIsNull(json_android, "Tips");
							// Only the version is read as a number; isForce stays a string.
							vivb.version=DevUtils.validDoubleIsNull(json_android, "Version");
							vivb.update_url=DevUtils.validStringIsNull(json_android, "downurl");
							vivb.isforceUpdate=DevUtils.validStringIsNull(json_android, "isForce");
							bean.versionInfoBean=vivb;
						}
					}
					return bean;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Builds the home model from "data". The "Shop" object fills gateway and a ShopBean, each "Ad"
	 * entry becomes an AdBean appended in array order, and getRecommend fills the recommend list.
	 * A JSONException from any step, including an array entry that is not an object, discards the
	 * whole result and returns null.
	 */
	public IndexBean obtainHomeData(String strJson){

		if (DevUtils.checkStringIsNull(strJson)) {
			try{
				JSONObject jo=new JSONObject(strJson);
				String data=DevUtils.validStringIsNull(jo, "data");
				if (DevUtils.checkStringIsNull(data)){	
					JSONObject json_data=new JSONObject(data);
					IndexBean bean=new IndexBean();
					
					String Shop=DevUtils.validStringIsNull(json_data, "Shop");
					if(DevUtils.checkStringIsNull(Shop)){
						JSONObject json_Shop=new JSONObject(Shop);
						bean.gateway=DevUtils.validStringIsNull(json_Shop, "gateway");
						IndexBean ib=new IndexBean();
						// ShopBean is an inner class and needs an enclosing instance. It gets the
						// throwaway ib here, not bean.
						IndexBean.ShopBean sb=ib.new ShopBean();
						sb.id=DevUtils.validStringIsNull(json_Shop, "id");
						sb.shop_name=DevUtils.validStringIsNull(json_Shop, "shop_name");
						sb.shop_logo=DevUtils.validStringIsNull(json_Shop, "shop_logo");
						sb.shop_lat=DevUtils.validDoubleIsNull(json_Shop, "shop_lat");
						sb.shop_long=DevUtils.validDoubleIsNull(json_Shop, "shop_long");
						bean.shopBean=sb;
					}
					
					String Ad=DevUtils.validStringIsNull(json_data, "Ad");
					if(DevUtils.checkStringIsNull(Ad)){
						JSONArray json_Ad=new JSONArray(Ad);
						int size=json_Ad.length();
						for (int i = 0; i < size; i++) {
							JSONObject j=json_Ad.getJSONObject(i);
							// As with the shop, each AdBean gets a fresh enclosing IndexBean; only
							// bean.addAd links it to the result.
							IndexBean ib=new IndexBean();
							IndexBean.AdBean ab=ib.new AdBean();
							ab.id=DevUtils.validStringIsNull(j, "id");
							ab.link_url=DevUtils.validStringIsNull(j, "link_url");
							ab.img_url=DevUtils.validStringIsNull(j, "img_url");
							ab.title=DevUtils.validStringIsNull(j, "title");
							bean.addAd(ab);
						}
					}
					
					getRecommend(json_data,bean);
					
					return bean;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Fills bean's recommend list in place and passes any JSONException up to the caller.
	 */
	protected void getRecommend(JSONObject json_data,IndexBean bean) throws JSONException{
		// Each "Recommend" entry becomes a RecommendBean in array order, with distance read as an
		// int and both prices as strings.
		String Recommend=DevUtils.validStringIsNull(json_data, "Recommend");
		if (DevUtils.checkStringIsNull(Recommend)){
			JSONArray json_Recommend=new JSONArray(Recommend);
			
			int size=json_Recommend.length();
			for (int i = 0; i < size; i++) {
				JSONObject j=json_Recommend.getJSONObject(i);
				
				RecommendBean rb=new RecommendBean();
				bean.addRecommend(rb);
				
				rb.id=DevUtils.validStringIsNull(j, "id");
				rb.shops_id=DevUtils.validStringIsNull(j, "shops_id");
				rb.shop_name=DevUtils.validStringIsNull(j, "shop_name");
				rb.activedesc=DevUtils.validStringIsNull(j, "activedesc");
				rb.create_time=DevUtils.validStringIsNull(j, "create_time");
				rb.distance=DevUtils.validIntIsNull(j, "distance");
				rb.img_title=DevUtils.validStringIsNull(j, "img_title");
				rb.img_url=DevUtils.validStringIsNull(j, "img_url");
				rb.link_url=DevUtils.validStringIsNull(j, "link_url");
				rb.pprice=DevUtils.validStringIsNull(j, "pprice");
				rb.oprice=DevUtils.validStringIsNull(j, "oprice");
				
				
			}
		}
	}
	/**
	 * Reads the "Around" array into bean, using the same per-entry rules as getRecommend.
	 */
	protected void getArround(JSONObject json_data,IndexBean bean) throws JSONException{
		// Each "Around" entry becomes an AroundShopBean with an int distance and double
		// coordinates, appended through addaround in array order.
		String Around=DevUtils.validStringIsNull(json_data, "Around");
		if (DevUtils.checkStringIsNull(Around)){
			JSONArray json_Around=new JSONArray(Around);
			int size2=json_Around.length();

			for (int i = 0; i < size2; i++) {
				JSONObject j=json_Around.getJSONObject(i);
				
				AroundShopBean asb=new AroundShopBean();
				asb.id=DevUtils.validStringIsNull(j, "id");
				asb.distance=DevUtils.validIntIsNull(j, "distance");
				asb.shop_lat=DevUtils.validDoubleIsNull(j, "shop_lat");
				asb.shop_long=DevUtils.validDoubleIsNull(j, "shop_long");
				asb.shop_url=DevUtils.validStringIsNull(j, "shop_url");
				asb.shop_name=DevUtils.validStringIsNull(j, "shop_name");
				asb.logo=DevUtils.validStringIsNull(j, "logo");
				bean.addaround(asb);
			}
		}
	}

	/**
	 * Parses exactly like obtainData: envelope text and code, with "data" kept as raw text.
	 */
	public BaseBean regester(String strJson){
		BaseBean bean = null;
		if (DevUtils.checkStringIsNull(strJson)) {
			try {
				JSONObject json = new JSONObject(strJson);
				String message=DevUtils.validStringIsNull(json, "message");
				bean = new BaseBean();
				if (DevUtils.checkStringIsNull(message)) {
					JSONObject m=new JSONObject(message);
					bean.text = DevUtils.validStringIsNull(m, "text");
					bean.code = DevUtils.validStringIsNull(m, "code");
				}
				bean.data=DevUtils.validStringIsNull(json, "data");
			} catch (JSONException e) {
				e.printStackTrace();
				bean = null;
			}
		}
		return bean;
	}
	
	/**
	 * 解析资讯主题返回json数据
	 * 
	 * @param param
	 */
	public List<NewsInfoBean> obtainNewsInfoSubject(String param) {

		// Input is a top-level JSON array, not the message/data envelope. Each element yields one
		// subject typed by "type"; its "info2" object supplies "results" for list and "sliders"
		// for topList. An element without "info2" is still added, with nothing put in its lists. A
		// JSONException anywhere, including inside initData, drops every subject and returns null.
		if (DevUtils.checkStringIsNull(param)) {
			try {
				List<NewsInfoBean> subjects = new ArrayList<NewsInfoBean>();
				JSONArray info = new JSONArray(param);
				int count = info.length();
				for (int i = 0; i < count; i++) {
					JSONObject d = info.getJSONObject(i);
					NewsInfoBean subject = new NewsInfoBean();
					subject.type = DevUtils.validStringIsNull(d, "type");
					String info2 = DevUtils.validStringIsNull(d, "info2");
					if(DevUtils.checkStringIsNull(info2)){
						JSONObject
					    j2 = new JSONObject(info2);
						
						String results = DevUtils.validStringIsNull(j2, "results");
						initData(subject.list, results);
						
						String slidersTop = DevUtils.validStringIsNull(j2, "sliders");
						initData(subject.topList,slidersTop);
					}

					subjects.add(subject);
				}
				return subjects;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 解析个别主题返回json数据
	 * 
	 * @param url
	 */
	public NewsInfoBean obtainNewsInfo(String url) {
		// Unlike the subject parser, "sliders" and "articles" sit at the top level of this body.
		NetGet netGet=new NetGet(url);
		String strJson=netGet.doGet();
		if (DevUtils.checkStringIsNull(strJson)) {
			try {
				NewsInfoBean newsInfo = new NewsInfoBean();
				JSONObject j = new JSONObject(strJson);
				String slidersTop = DevUtils.validStringIsNull(j, "sliders");
				initData(newsInfo.topList,slidersTop);
				
				String articles = DevUtils.validStringIsNull(j, "articles");
				initData(newsInfo.list,articles);
				return newsInfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Appends one NewsInfoBean per array element to the caller's list, which must not be null when
	 * the text passes the guard. Only the first "thumbnail" entry is kept: ["a.jpg","b.jpg"] gives
	 * "a.jpg", and an empty array leaves thumbnail_url unset. A malformed array throws to the
	 * caller.
	 */
	private void initData(List<NewsInfoBean> list, String string) throws JSONException {
		if (DevUtils.checkStringIsNull(string)) {
			JSONArray array = new JSONArray(string);
			int count = array.length();
			for (int i = 0; i < count; i++) {
				NewsInfoBean newsInfo = new NewsInfoBean();
				JSONObject item = array.getJSONObject(i);
				newsInfo.ID = DevUtils.validStringIsNull(item, "ID");
				newsInfo.title = DevUtils.validStringIsNull(item, "title");
				newsInfo.URL = DevUtils.validStringIsNull(item, "URL");
				newsInfo.excerpt = DevUtils.validStringIsNull(item, "excerpt");
				
				String thumbnail_urlArray = DevUtils.validStringIsNull(item, "thumbnail");
			
				if(DevUtils.checkStringIsNull(thumbnail_urlArray)){
					JSONArray array2 = new JSONArray(thumbnail_urlArray);
					if(array2.length()!=0){
						newsInfo.thumbnail_url = array2.getString(0);
					}
					
				}
				
				list.add(newsInfo);
			}
		}
	}
	
	
	/**
	 * Hands the fetched body straight to aroundShopResult, so the same null result applies when
	 * the guard rejects it.
	 */
	public ArrayList<AroundShopBean> obtainAroundShop(String url) {
		NetGet netGet=new NetGet(url);
		return aroundShopResult(netGet.doGet());
	}

	/**
	 * Same parsing as obtainAroundShop, but for a body that has already been fetched.
	 */
	public ArrayList<AroundShopBean> aroundShopResult(String strJson) {
		ArrayList<AroundShopBean> list=null;
		if (DevUtils.checkStringIsNull(strJson)) {

			// Gson maps the top-level array onto AroundShopBean fields by name and builds an
			// ArrayList for the List type. Malformed JSON raises Gson's unchecked
			// JsonSyntaxException, which is not caught here.
			Gson gson=new Gson();
			list=gson.fromJson(strJson, new TypeToken<List<AroundShopBean>>() {}.getType());
		}
		return list;
	}
	
	
	/****从string取data里的数据**/
	public String getData(String str,String key){
		
		// Returns the value under key inside "data": {"data":{"id":"7"}} with key "id" gives "7".
		// The result is null when str or "data" fails the guard or either level is not valid JSON.
		if(DevUtils.checkStringIsNull(str)){
			try {
				JSONObject j=new JSONObject(str);
				String data=DevUtils.validStringIsNull(j, "data");
				if (DevUtils.checkStringIsNull(data)) {
					JSONObject d=new JSONObject(data);
					return DevUtils.validStringIsNull(d, key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
