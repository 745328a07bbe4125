/*
 * Stores the address book in the person table and reads it back sorted by pinyin; a name search
 * loads the whole table and filters it in memory. Each method opens the database into the shared
 * db field and closes it before returning, and all are synchronized so calls on one instance
 * cannot close db under each other.
 */
package cn.calrilia.check.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.calrilia.check.bean.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * The company address book, one row per person.
 */
public class PersonDao extends BaseDao {

	public static final String TABLE = "person";
	public static final String tag = "PersonDao";

	//返回按拼音排序的通讯录
	public synchronized List<Person> getPersonList() {
		List<Person> list = new ArrayList<Person>();
		Cursor cursor = null;
		try {
			db = open();
			// Case is ignored so that names kept in Latin letters sort among the pinyin ones.
			String sql = "select * from " + TABLE + " order by pinyin collate nocase, id";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Positions 0 to 8 follow the table's column order: id, name, department,
				// mobilephone, email, image, pinyin, pinyin_head, phone_tel.
				list.add(new Person(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7), cursor.getString(8)));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	/**
	 * The people Person.searchThePerson matches, in the order of getPersonList.
	 */
	public synchronized List<Person> getPersonListByString(String txt) {
		List<Person> list = new ArrayList<Person>();
		// The nested getPersonList call re-enters the same lock and opens the database again.
		for (Person p : getPersonList()) {
			if (p.searchThePerson(txt))
				list.add(p);
		}
		return list;
	}

	//在一个事务中保存整个通讯录
	public synchronized void saveList(List<Person> list) {
		try {
			db = open();
			// Without setTransactionSuccessful, endTransaction rolls back, so an exception partway
			// through the list stores none of it.
			db.beginTransaction();
			try {
				for (Person p : list) {
					ContentValues values = new ContentValues();
					values.put("name", p.name);
					values.put("department", p.department);
					values.put("mobilephone", p.mobilephone);
					values.put("email", p.email);
					values.put("image", p.image);
					values.put("pinyin", p.pinyin);
					values.put("pinyin_head", p.pinyin_head);
					values.put("phone_tel", p.phone_tel);
					// id is left out so SQLite assigns it; rows are only added, so saving a list
					// twice stores each person twice unless deleteAll runs in between.
					db.insert(TABLE, "id", values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			if (db != null)
				db.close();
		}
	}

	//删除通讯录
	public synchronized void deleteAll() {
		try {
			db = open();
			db.delete(TABLE, null, null);
		} finally {
			if (db != null)
				db.close();
		}
	}
}
