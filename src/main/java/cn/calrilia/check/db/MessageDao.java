/*
 * Reads and writes rows of the message table. Each method opens the inherited db handle and closes
 * it, together with any cursor, in a finally block. Every method is synchronized because they all
 * assign the same db field. Rows become Message objects by column position, so the table's column
 * order must match the constructor's five arguments. The unread column is 1 while a message is
 * unread and becomes 0 once readItById runs.
 */
package cn.calrilia.check.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calrilia.check.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao{

	public static final String TABLE = "message";
	public static final String tag = "MessageDao";

	//返回消息列表
	public synchronized  List<Message> getMessageList(){
		List<Message> list = new ArrayList<Message>();
		Cursor cursor = null;
		try{
			db = open();
			// Highest id comes first; an empty table gives an empty list, not null.
			String sql = "select * from "+TABLE+" where 1=1 order by id desc";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				Message entity = new Message(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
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
	
	//根据id查找消息
	public synchronized Message getMessageById(int id){
		Cursor cursor = null;
		Message ent = null; 
		try{
			db = open();
			String sql = "select * from "+TABLE+" where id="+id;
			cursor = db.rawQuery(sql, null);
			// If more than one row matches, the last one read is returned; with no match the
			// result is null.
			while(cursor.moveToNext()){
				ent = new Message(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
			}
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		return ent;
	}
	
	//删除全部消息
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
	
	//根据id删除一条消息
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
	
	//保存一条消息
	public synchronized long save(Message ent){
		long res = -1;
		try{
			db = open();
			ContentValues values = new ContentValues();
			values.put("title", ent.title);
			values.put("ctime", ent.ctime);
			values.put("content", ent.content);
			values.put("unread", ent.unread);
			// Returns the new row id, or -1 when SQLite reports that the insert failed.
			res = db.insert(TABLE, "id", values);
		}finally{
			if(db!=null)
				db.close();
		}
		return res;
	}
	
	//根据id将消息标记为已读
	public synchronized void readItById(int id){
		try{
			db = open();
			String sql = "update "+TABLE+" set unread = 0 where id = "+id;
			db.execSQL(sql);
		}finally{
			if(db != null)
				db.close();
		}
	}
	
	//获取未读消息的条数
	public synchronized int getUnreadCount(){
		int res = -1;
		Cursor cursor = null;
		try{
			db = open();
			String sql = "select count(*) from "+TABLE+" where unread=1";
			cursor = db.rawQuery(sql, null);
			// count(*) always yields one row, so an empty table gives 0 here; -1 stays only if the
			// cursor has no row at all.
			if(cursor.moveToNext()){
				res = cursor.getInt(0);
			}			
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return res;
	}
}
