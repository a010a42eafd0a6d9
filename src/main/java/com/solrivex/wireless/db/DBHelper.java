/*
 * Stores push messages in a single SQLite table with seven text columns, and reads them back
 * either grouped by user name or for one user. SQLiteOpenHelper calls onCreate to build the table
 * on first open and onUpgrade when the version changes. onCreate also keeps the database in the db
 * field, which every insert, delete and query method uses. Each row's id is a millisecond
 * timestamp generated at insert time.
 */
package com.solrivex.wireless.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrivex.wireless.activity.pushmsg.PushMsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TABLE_PUSH_MSG = "TABLE_PUSH_MSG";// 推送信息表
	public static final String PUSHMSG_ID="PUSHMSG_ID";//消息ID
	public static final String PUSHMSG_TITLE="PUSHMSG_TITLE";//消息标题
	public static final String PUSHMSG_TIME="PUSHMSG_TIME";//消息时间
	public static final String PUSHMSG_CONTENT="PUSHMSG_CONTENT";//消息内容
	public static final String PUSHMSG_IMAGEURL="PUSHMSG_IMAGEURL";//图片链接
	public static final String PUSHMSG_URL="PUSHMSG_URL";//详情链接
	public static final String PUSHMSG_USERNAME="PUSHMSG_USERNAME";//用户用户名
	
	public SQLiteDatabase db;

	public static String DATABASE_NAME = "data.db";//数据库名称
	public static int DATABASE_VERSION = 1;
	
	/**
	 * The column order here sets the positional order of insertPushMsg's values: id, title, time,
	 * content, image URL, URL, then user name.
	 */
	public static final String CREATE_PUSHMSG_SQL="CREATE TABLE IF NOT EXISTS TABLE_PUSH_MSG(PUSHMSG_ID TEXT,PUSHMSG_TITLE TEXT,PUSHMSG_TIME TEXT,PUSHMSG_CONTENT TEXT,PUSHMSG_IMAGEURL TEXT,PUSHMSG_URL TEXT,PUSHMSG_USERNAME TEXT)";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	public DBHelper(Context context, String name, int version) {
		// A null name falls back to DATABASE_NAME.
		super(context, name == null ? DATABASE_NAME : name, null,version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		//创建推送信息表
		db.execSQL(CREATE_PUSHMSG_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards every stored message on an upgrade.
		db.execSQL("DROP TABLE IF EXISTS TABLE_PUSH_MSG");
		db.execSQL(CREATE_PUSHMSG_SQL);
	}

	//插入推送信息
	public void insertPushMsg(String title,String content,String time,String imageUrl,String url,String userName){
		String sql="insert into TABLE_PUSH_MSG values(?,?,?,?,?,?,?)";
		// The id is the current time in milliseconds as text, so two inserts in the same
		// millisecond share an id, and deletePushMsg then removes both. String.valueOf stores a
		// null argument as the text "null".
		db.execSQL(sql, new Object[]{String.valueOf(System.currentTimeMillis()), String.valueOf(title), String.valueOf(time),
				String.valueOf(content), String.valueOf(imageUrl), String.valueOf(url), String.valueOf(userName)});
	}
	//删除推送信息
	public void deletePushMsg(String id){
		String sql="delete from TABLE_PUSH_MSG where PUSHMSG_ID=?";
		db.execSQL(sql, new Object[]{String.valueOf(id)});
	}
	public void deletePushMsgByName(String username){
		String sql="delete from TABLE_PUSH_MSG where PUSHMSG_USERNAME=?";
		db.execSQL(sql, new Object[]{String.valueOf(username)});
	}
	//删除全部推送信息
	public void clearAllMsg(){
		String sql="delete from TABLE_PUSH_MSG";
		db.execSQL(sql);
	}
	//查询全部推送信息
	public Map<String,List<PushMsgBean>> queryAllPushMsg(){
		// Returns null only if rawQuery returns null, and an empty map when there are no rows.
		// Rows are grouped by user name, so rows for users a, b, a give a mapped to two items in
		// table order and b mapped to one.
		Map<String,List<PushMsgBean>>  map=null;
		String sql="select * from TABLE_PUSH_MSG";
		Cursor c = db.rawQuery(sql, null);
		if (null != c) {
			List<PushMsgBean> list;
			map=new HashMap<String,List<PushMsgBean>>();
			while (c.moveToNext()) {
				String username=getValue(c, PUSHMSG_USERNAME);
				list=map.get(username);
				if(null==list){
					list=new ArrayList<PushMsgBean>();
					map.put(username, list);
				}
				PushMsgBean item = new PushMsgBean();
				list.add(item);
				item.id=getValue(c, PUSHMSG_ID);
				item.username=username;
				item.title=getValue(c, PUSHMSG_TITLE);
				item.content=getValue(c, PUSHMSG_CONTENT);
				item.time=getValue(c, PUSHMSG_TIME);
				item.imageUrl=getValue(c, PUSHMSG_IMAGEURL);
				item.url=getValue(c, PUSHMSG_URL);
			}
			c.close();
		}
		return map;
	}
	//根据用户名查询推送信息
	public List<PushMsgBean> queryAllPushMsgByUsername(String userName){
		// Builds items the same way as queryAllPushMsg, but for one user. A null userName matches
		// rows stored as the text "null", because both values pass through String.valueOf.
		List<PushMsgBean> list=null;
		String sql="select * from TABLE_PUSH_MSG where PUSHMSG_USERNAME=?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userName)});
		if (null != c) {
			list=new ArrayList<PushMsgBean>();
			while (c.moveToNext()) {
				PushMsgBean item = new PushMsgBean();
				list.add(item);
				item.id=getValue(c, PUSHMSG_ID);
				item.username=getValue(c, PUSHMSG_USERNAME);
				item.title=getValue(c, PUSHMSG_TITLE);
				item.content=getValue(c, PUSHMSG_CONTENT);
				item.time=getValue(c, PUSHMSG_TIME);
				item.imageUrl=getValue(c, PUSHMSG_IMAGEURL);
				item.url=getValue(c, PUSHMSG_URL);
			}
			c.close();
		}
		return list;
	}
	
	public String getValue(Cursor c,String columnName){
		// Reads the named column of the cursor's current row as a string.
		return c.getString(c.getColumnIndex(columnName));
	}
}
