/*
 * Stores one note per date in the note table and reads it or replaces its text, opening and
 * closing the inherited db handle around each call; the methods are synchronized because they
 * share that field.
 */
package cn.calrilia.check.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calrilia.check.bean.Note;

public class NoteDao extends BaseDao{
	
	public static final String TABLE = "note";
	public static final String tag = "NoteDao";
	
	//保存一天的备忘录信息
	public synchronized long save(Note note){
		long res = -1;
		try{
			db = open();
			ContentValues values = new ContentValues();
			values.put("date", note.date);
			values.put("note", note.note);
			res = db.insert(TABLE, "id", values);
		}finally{
			if(db!=null)
				db.close();
		}	
		return res;
	}
	
	//根据date查找该天备忘录的信息
	public synchronized Note getNoteByDate(String date){
		Note entity = null;
		Cursor cursor = null;
		try{
			db = open();
			String sql = "select * from "+TABLE+" where date=?";
			// The date is bound as a parameter; String.valueOf turns a null date into the text
			// "null", and if several rows share the date, the last one read is returned.
			cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
			while(cursor.moveToNext()){
				entity = new Note(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			}
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		return entity;
	}
	
	//根据id更新备忘录信息
	public synchronized void updateNote(int id, String note){
		try{
			db = open();
			String sql = "update "+TABLE+" set note = ? where id = "+id;
			// Only the note text is bound, and a null note is stored as the text "null" because of
			// String.valueOf; an id with no row changes nothing.
			db.execSQL(sql, new Object[]{String.valueOf(note)});
		}finally{
			if(db!=null)
				db.close();
		}
	}
	
	//删除备忘录表中所有内容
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
