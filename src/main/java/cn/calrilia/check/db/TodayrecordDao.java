/*
 * Saves entries (date, record, location and flag) to the todayrecord table and lists a given day's
 * entries, with each synchronized method opening and closing the inherited db handle around its
 * work.
 */
package cn.calrilia.check.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calrilia.check.bean.TodayRecord;

import java.util.ArrayList;
import java.util.List;

public class TodayrecordDao extends BaseDao{

	public static final String TABLE = "todayrecord";
	public static final String tag = "TodayrecordDao";
	
	//根据日期返回当天的打卡记录列表
	public synchronized List<TodayRecord> getRecordList(String date){
		List<TodayRecord> list = new ArrayList<TodayRecord>();
		Cursor cursor = null;
		try{
			db = open();
			// The date is placed in the SQL unquoted; rows come back highest id first, and no
			// match gives an empty list.
			String sql = "select * from "+TABLE+" where date="+date+" order by id desc";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				// Columns are read by position, so the table's column order must match the
				// constructor's argument order.
				TodayRecord entity = new TodayRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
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
	
	//删除全部打卡记录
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
	
	//保存打卡记录
	public synchronized long save(TodayRecord ent){
		long res = -1;
		try{
			db = open();
			ContentValues values = new ContentValues();
			values.put("date", ent.date);
			values.put("record", ent.record);
			values.put("location", ent.location);
			values.put("flag", ent.flag);
			// Returns the new row id, or -1 when the insert fails.
			res = db.insert(TABLE, "id", values);
		}finally{
			if(db!=null)
				db.close();
		}
		
		return res;
	}
}
