/*
 * Stores per-day records (date, recordItems and flag) in the record table and reads them back for
 * a date range, either as a list or as a map keyed by date. Each synchronized method opens the
 * inherited db handle and closes it, and any cursor, in finally. Date arguments are placed into
 * the SQL text unquoted, so they must be written as literals that compare correctly with the
 * stored date column. isNormalDate returns the stored flag for a single day.
 */
package cn.calrilia.check.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calrilia.check.bean.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordDao extends BaseDao{
	
	public static final String TABLE = "record";
	public static final String tag = "RecordDao";
	
	//返回打卡列表
	public synchronized List<Record> getRecordList(String start_time, String end_time){
		List<Record> list = new ArrayList<Record>();
		Cursor cursor = null;
		try{
			db = open();
			// Both bounds are inclusive, and rows come back with the latest date first.
			String sql = "select * from "+TABLE+" where date>="+start_time+" and date<="+end_time+" order by date desc";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				Record entity = new Record(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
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
	
	//返回打卡数据字典HashMap
	public synchronized HashMap<String, Record> getRecordMap(String start_time, String end_time){
		HashMap<String, Record> map = new HashMap<String, Record>();
		Cursor cursor = null;
		try{
			db = open();
			String sql = "select * from "+TABLE+" where date>="+start_time+" and date<="+end_time+" order by date desc";
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				Record entity = new Record(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
				// Rows that share a date overwrite each other, so the map keeps the last one read
				// for that date.
				map.put(entity.date, entity);
			}
		}finally{
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
		
		return map;
	}
	
	//一次性落地数据库list
	public synchronized void saveList(List<Record> list){
		try{
			db = open();
			// All rows go through one open handle. insert returns -1 rather than throwing, so a
			// failed row is skipped and the rest still go in. An empty list only opens and closes
			// the database.
			for(int i = 0; i < list.size(); i++){
				ContentValues values = new ContentValues();
				Record ent = list.get(i);
				values.put("date", ent.date);
				values.put("recordItems", ent.recordItems);
				values.put("flag", ent.flag);
				db.insert(TABLE, "id", values);
			}
		}finally{
			if(db != null)
				db.close();
		}
	}
	
	//删除全表数据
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
	
	//删除某一段时间数据
	public synchronized void deleteFromDate(String date){
		try{
			db = open();
			// The bound is inclusive, so rows on the given date are deleted too.
			String sql = "delete from "+TABLE+" where date >= "+date;
			db.execSQL(sql);
		}finally{
			if(db != null)
				db.close();
		}
	}
	
	//查找某天是否为公休日
	public synchronized int isNormalDate(String date){
		Record entity = null;
		Cursor cursor = null;
		try{
			db = open();
			String sql = "select * from "+TABLE+" where date="+date+" order by date desc";
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToNext()){
				entity = new Record(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
			}
			// A day with no row has no flag: -1, as a Record's own default.
			return entity == null ? -1 : entity.flag;
		}finally{
			// This finally block runs after the return value is computed, so the cursor and
			// database are closed on the return path as well.
			if(cursor != null)
				cursor.close();
			if(db != null)
				db.close();
		}
	}
}
