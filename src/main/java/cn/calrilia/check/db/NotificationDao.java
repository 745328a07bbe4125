/*
 * Keeps notification settings (time, sound, shake and on/off) in the notification table and maps
 * each row to a Notification by column position. Each synchronized method opens the inherited db
 * handle and closes it, plus any cursor, in finally. save inserts a new row and returns its id, or
 * -1 on failure. update rewrites all four settings of the row whose id matches ent.id.
 */
package cn.calrilia.check.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calrilia.check.bean.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao extends BaseDao{

	public static final String TABLE = "notification";
	public static final String tag = "NotificationDao";
	
	//返回列表
	public synchronized List<Notification> getNotifyList(){
		List<Notification> list = new ArrayList<Notification>();
		Cursor cursor = null;
		try{
			db = open();
			// Highest id comes first; an empty table gives an empty list.
			String sql = "select * from "+TABLE+" where 1=1 order by id desc";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				Notification entity = new Notification(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
				list.add(entity);
			}
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		
		return list;
	}
	
	//根据id查找
	public synchronized Notification getNotifyById(int id){
		Cursor cursor = null;
		Notification ent = null; 
		try{
			db = open();
			String sql = "select * from "+TABLE+" where id="+id;
			cursor = db.rawQuery(sql, null);
			// Only the first matching row is used; with no match the result is null.
			if(cursor.moveToNext()){
				ent = new Notification(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
			}
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		return ent;
	}
	
	//根据id删除一条通知
	public synchronized void deleteById(int id){
		try{
			db = open();
			String sql = "delete from "+TABLE+" where id ='"+id+"'";
			db.execSQL(sql);
		}finally{
			if(db != null)
				db.close();
		}
	}
	
	//保存一条通知
	public synchronized long save(Notification ent){
		long res = -1;
		try{
			db = open();
			ContentValues values = new ContentValues();
			values.put("time", ent.time);
			values.put("sound", ent.sound);
			values.put("shake", ent.shake);
			// The column is named onoff, while the field is onOff.
			values.put("onoff", ent.onOff);
			res = db.insert(TABLE, "id", values);
		}finally{
			if(db!=null)
				db.close();
		}
		return res;
	}
	
	//更新通知
	public synchronized void update(Notification ent){
		try{
			db = open();
			// Values are bound in placeholder order, with id last for the where clause; an id with
			// no row changes nothing.
			String sql = "update notification set time=?,sound=?,shake=?,onoff=? where id=?";
			db.execSQL(sql, new Object[]{ent.time, ent.sound, ent.shake, ent.onOff, ent.id});
		}finally{
			if(db!=null)
				db.close();
		}
	}
	
	//删除全部信息
	public synchronized void deleteAll(){
		try{
			db = open();
			String sql = "delete from "+TABLE+" where 1 = 1";
			db.execSQL(sql);
		}finally{
			if(db != null)
				db.close();
		}
	}
}
