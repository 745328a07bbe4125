package cn.calrilia.check.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.calrilia.check.App;

/**
 * Base of the DAOs: each call opens the database with open() and closes db itself. The DAOs read
 * columns by position after "select *", so each table keeps its columns in this order.
 */
public class BaseDao {

	public static final String DB_NAME = "check.db";
	public static final int DB_VERSION = 1;

	protected SQLiteDatabase db;

	private SQLiteOpenHelper helper;

	public BaseDao() {
		helper = new SQLiteOpenHelper(App.getInstance(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table if not exists message (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "title TEXT, ctime TEXT, content TEXT, unread INTEGER)");
				db.execSQL("create table if not exists notification (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "time TEXT, sound INTEGER, shake INTEGER, onoff INTEGER)");
				// date is yyyyMMdd; the DAOs compare it unquoted, and TEXT affinity turns the number
				// back into text for the comparison.
				db.execSQL("create table if not exists todayrecord (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "date TEXT, record TEXT, location TEXT, flag INTEGER)");
				db.execSQL("create table if not exists note (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "date TEXT, note TEXT)");
				db.execSQL("create table if not exists record (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "date TEXT, recordItems TEXT, flag INTEGER)");
				// Same order as Person's constructor.
				db.execSQL("create table if not exists person (id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "name TEXT, department TEXT, mobilephone TEXT, email TEXT, image TEXT, "
						+ "pinyin TEXT, pinyin_head TEXT, phone_tel TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Only one version so far.
			}
		};
	}

	/**
	 * A writable database, opened again after the previous call closed it.
	 */
	protected SQLiteDatabase open() {
		return helper.getWritableDatabase();
	}
}
