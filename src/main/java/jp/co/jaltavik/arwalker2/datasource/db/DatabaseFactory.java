/*
 * Keeps one process-wide instance that owns the SQLiteOpenHelper, and rebuilds the helper only
 * when a different application context arrives. The schema is the CREATE_TABLES list, run in order
 * by onCreate the first time a writable database is requested on a device without the file.
 * onUpgrade instead drops every user table and runs the same list. Callers must call setContext
 * before openDatabase, which otherwise throws IllegalStateException. Every public instance method
 * locks on the instance, so setContext, openDatabase and closeDatabase never interleave across
 * threads.
 */
package jp.co.jaltavik.arwalker2.datasource.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * データベースファクトリ
 * <p>
 * The single holder of the app's database. Helpers set the context once, then call openDatabase
 * and closeDatabase in pairs; the pairs may nest (a helper method calling another one, often inside
 * its transaction), so every open hands back the same SQLiteDatabase object. closeDatabase only
 * counts: the connection stays open for the life of the process, because helpers run at the same
 * time on several threads and a physical close could pull the database from under one of them.
 * </p>
 */
public class DatabaseFactory {

	/** ログタグ */
	private static final String LOG_TAG = DatabaseFactory.class.getSimpleName();

	/** データベース名 */
	private static final String DATABASE_NAME = "arwalker2.db";

	/** データベースバージョン */
	private static final int DATABASE_VERSION = 1;

	/**
	 * CREATE TABLE文.
	 * Table and column names are those of the DAOs (TABLE_NAME, KEY_*) and of the helpers' own SQL.
	 * Every column has a type, because the helpers compare numbers bound as strings ("hidden = '0'").
	 * Keys are declared only where every insert is preceded by an existence check; the other tables
	 * may legitimately hold duplicates. spot_category.main_category_id has no default, because
	 * parent categories are found by "IS NULL". rel_spot_category and stamprally_join must keep
	 * only their listed columns, since joins with them use unqualified names.
	 */
	private static final String[] CREATE_TABLES = {
		// ARコンテンツ
		"CREATE TABLE channel_cache (channel_id TEXT)",
		"CREATE TABLE channel_info (channel_id TEXT NOT NULL, content_id TEXT NOT NULL, lang_code TEXT DEFAULT '',"
			+ " capture_flag INTEGER DEFAULT 0, latitude REAL DEFAULT 0, longitude REAL DEFAULT 0, range REAL DEFAULT 0,"
			+ " hash_tag TEXT DEFAULT '', website TEXT DEFAULT '', update_date TEXT DEFAULT '',"
			+ " PRIMARY KEY (channel_id, content_id))",
		"CREATE TABLE ar_contents (content_id TEXT NOT NULL PRIMARY KEY, content_type INTEGER DEFAULT 0, scale REAL DEFAULT 0,"
			+ " offset_x REAL DEFAULT 0, offset_y REAL DEFAULT 0, offset_z REAL DEFAULT 0, mode INTEGER DEFAULT 0,"
			+ " update_date TEXT DEFAULT '')",
		"CREATE TABLE ar_pic1 (content_id TEXT NOT NULL PRIMARY KEY, image TEXT DEFAULT '')",
		"CREATE TABLE ar_streaming (content_id TEXT NOT NULL PRIMARY KEY, url TEXT DEFAULT '', loop_flag INTEGER DEFAULT 0)",
		"CREATE TABLE ar_marker (content_id TEXT NOT NULL PRIMARY KEY, marker_type INTEGER DEFAULT 0, update_date TEXT DEFAULT '')",
		"CREATE TABLE ar_id_marker (content_id TEXT NOT NULL PRIMARY KEY, marker_num INTEGER DEFAULT 0,"
			+ " marker_width REAL DEFAULT 0, marker_outside REAL DEFAULT 0)",
		"CREATE TABLE ar_nft_marker (content_id TEXT NOT NULL PRIMARY KEY, marker_fset TEXT DEFAULT '',"
			+ " marker_fset2 TEXT DEFAULT '', marker_iset TEXT DEFAULT '')",

		// ビーコンPush
		"CREATE TABLE push_beacon_info (uuid TEXT NOT NULL, major TEXT, minor TEXT)",
		"CREATE TABLE push_history (spot_id TEXT NOT NULL PRIMARY KEY, uuid TEXT, major TEXT, minor TEXT,"
			+ " push_date INTEGER DEFAULT 0)",

		// フォトフレーム
		"CREATE TABLE photoframe_group (group_id TEXT NOT NULL PRIMARY KEY, lang_code TEXT DEFAULT '', name TEXT DEFAULT '',"
			+ " summary TEXT DEFAULT '', image TEXT DEFAULT '', provider TEXT DEFAULT '', update_date TEXT DEFAULT '')",
		"CREATE TABLE photoframe (group_id TEXT NOT NULL, photoframe_id TEXT NOT NULL, hidden INTEGER DEFAULT 0,"
			+ " lang_code TEXT DEFAULT '', disp_order INTEGER DEFAULT 0, name TEXT DEFAULT '', image TEXT DEFAULT '',"
			+ " mode INTEGER DEFAULT 0, lock_type INTEGER DEFAULT 0, use_point INTEGER DEFAULT 0, latitude REAL DEFAULT 0,"
			+ " longitude REAL DEFAULT 0, range REAL DEFAULT 0, hash_tag TEXT DEFAULT '', update_date TEXT DEFAULT '',"
			+ " PRIMARY KEY (group_id, photoframe_id))",
		"CREATE TABLE photoframe_state (group_id TEXT NOT NULL, photoframe_id TEXT NOT NULL, user_status INTEGER DEFAULT 0,"
			+ " open_status INTEGER DEFAULT 0, work_status INTEGER DEFAULT 0, gps_status INTEGER DEFAULT 0,"
			+ " point_status INTEGER DEFAULT 0, use_point INTEGER DEFAULT 0, update_date TEXT DEFAULT '',"
			+ " PRIMARY KEY (group_id, photoframe_id))",

		// スポット・カテゴリ
		"CREATE TABLE spot_info (spot_id TEXT NOT NULL PRIMARY KEY, hidden INTEGER DEFAULT 0, data_status INTEGER DEFAULT 0,"
			+ " lang_code TEXT DEFAULT '', name TEXT DEFAULT '', summary TEXT DEFAULT '', description TEXT DEFAULT '',"
			+ " address TEXT DEFAULT '', latitude REAL DEFAULT 0, longitude REAL DEFAULT 0, hash_tag TEXT DEFAULT '',"
			+ " update_date TEXT DEFAULT '')",
		"CREATE TABLE spot_image (spot_id TEXT NOT NULL, disp_order INTEGER NOT NULL DEFAULT 0, image TEXT DEFAULT '',"
			+ " PRIMARY KEY (spot_id, disp_order))",
		"CREATE TABLE spot_free (spot_id TEXT NOT NULL, disp_order INTEGER NOT NULL DEFAULT 0, style INTEGER DEFAULT 0,"
			+ " title TEXT DEFAULT '', description TEXT DEFAULT '', image TEXT DEFAULT '', PRIMARY KEY (spot_id, disp_order))",
		"CREATE TABLE spot_beacon_info (spot_id TEXT NOT NULL, seq_no INTEGER DEFAULT 0, uuid TEXT, major TEXT, minor TEXT)",
		"CREATE TABLE spot_category (spot_category_id TEXT NOT NULL, main_category_id TEXT, disp_order INTEGER DEFAULT 0,"
			+ " lang_code TEXT DEFAULT '', name TEXT DEFAULT '', image TEXT DEFAULT '', update_date TEXT DEFAULT '')",
		"CREATE TABLE rel_spot_category (spot_id TEXT NOT NULL, spot_category_id TEXT NOT NULL,"
			+ " PRIMARY KEY (spot_id, spot_category_id))",
		"CREATE TABLE use_category (spot_category_id TEXT)",

		// スタンプラリー
		"CREATE TABLE stamprally_info (stamprally_id TEXT NOT NULL PRIMARY KEY, hidden INTEGER DEFAULT 0,"
			+ " data_status INTEGER DEFAULT 0, lang_code TEXT DEFAULT '', disp_order INTEGER DEFAULT 0, name TEXT DEFAULT '',"
			+ " summary TEXT DEFAULT '', description TEXT DEFAULT '', valid_start TEXT DEFAULT '', valid_end TEXT DEFAULT '',"
			+ " hash_tag TEXT DEFAULT '', stamprally_type INTEGER DEFAULT 0, area TEXT DEFAULT '', indication TEXT DEFAULT '',"
			+ " checkpoint_num INTEGER DEFAULT 0, update_date TEXT DEFAULT '')",
		"CREATE TABLE stamprally_image (stamprally_id TEXT NOT NULL, disp_order INTEGER NOT NULL DEFAULT 0,"
			+ " image TEXT DEFAULT '', PRIMARY KEY (stamprally_id, disp_order))",
		"CREATE TABLE stamprally_free (stamprally_id TEXT NOT NULL, disp_order INTEGER NOT NULL DEFAULT 0,"
			+ " style INTEGER DEFAULT 0, title TEXT DEFAULT '', description TEXT DEFAULT '', image TEXT DEFAULT '',"
			+ " PRIMARY KEY (stamprally_id, disp_order))",
		"CREATE TABLE stamprally_join (stamprally_id TEXT NOT NULL PRIMARY KEY)",
		"CREATE TABLE stamprally_comp (stamprally_id TEXT NOT NULL PRIMARY KEY)",
		"CREATE TABLE complete (stamprally_id TEXT NOT NULL PRIMARY KEY, lang_code TEXT DEFAULT '',"
			+ " complete_type INTEGER DEFAULT 0, point_value INTEGER DEFAULT 0, point_desc TEXT DEFAULT '',"
			+ " website TEXT DEFAULT '', update_date TEXT DEFAULT '')",
		"CREATE TABLE checkpoint (stamprally_id TEXT NOT NULL, spot_id TEXT NOT NULL, disp_order INTEGER NOT NULL DEFAULT 0,"
			+ " spot_name TEXT DEFAULT '', image TEXT DEFAULT '', content_id TEXT DEFAULT '', latitude REAL DEFAULT 0,"
			+ " longitude REAL DEFAULT 0, range REAL DEFAULT 0, update_date TEXT DEFAULT '',"
			+ " PRIMARY KEY (stamprally_id, spot_id, disp_order))",
		"CREATE TABLE checkpoint_gps (stamprally_id TEXT NOT NULL, spot_id TEXT NOT NULL, disp_order INTEGER NOT NULL DEFAULT 0,"
			+ " latitude REAL DEFAULT 0, longitude REAL DEFAULT 0, range REAL DEFAULT 0, update_date TEXT DEFAULT '',"
			+ " PRIMARY KEY (stamprally_id, spot_id, disp_order))",
		"CREATE TABLE checkpoint_pass (stamprally_id TEXT NOT NULL, spot_id TEXT NOT NULL, disp_order INTEGER NOT NULL DEFAULT 0,"
			+ " stamp_rotate REAL DEFAULT 0, PRIMARY KEY (stamprally_id, spot_id, disp_order))",

		// スタンプラリーARコンテンツ
		"CREATE TABLE sr_contents (stamprally_id TEXT NOT NULL, spot_id TEXT NOT NULL, content_id TEXT NOT NULL,"
			+ " content_type INTEGER DEFAULT 0, scale REAL DEFAULT 0, offset_x REAL DEFAULT 0, offset_y REAL DEFAULT 0,"
			+ " offset_z REAL DEFAULT 0, mode INTEGER DEFAULT 0, update_date TEXT DEFAULT '',"
			+ " PRIMARY KEY (stamprally_id, spot_id, content_id))",
		"CREATE TABLE sr_marker (stamprally_id TEXT NOT NULL, spot_id TEXT NOT NULL, content_id TEXT NOT NULL,"
			+ " marker_type INTEGER DEFAULT 0, update_date TEXT DEFAULT '', PRIMARY KEY (stamprally_id, spot_id, content_id))",
		"CREATE TABLE sr_id_marker (stamprally_id TEXT NOT NULL, spot_id TEXT NOT NULL, content_id TEXT NOT NULL,"
			+ " marker_num INTEGER DEFAULT 0, marker_width REAL DEFAULT 0, marker_outside REAL DEFAULT 0,"
			+ " PRIMARY KEY (stamprally_id, spot_id, content_id))",
		"CREATE TABLE sr_pic1 (stamprally_id TEXT NOT NULL, spot_id TEXT NOT NULL, content_id TEXT NOT NULL,"
			+ " image TEXT DEFAULT '', PRIMARY KEY (stamprally_id, spot_id, content_id))",

		// ユーザー情報 (one row)
		"CREATE TABLE user_info (enduser_id TEXT)",
	};

	/** インスタンス */
	private static DatabaseFactory instance = null;

	/** アプリケーションコンテキスト */
	private Context context = null;

	/** オープンヘルパー */
	private DatabaseOpenHelper openHelper = null;

	/** オープン数 */
	private int openCount = 0;

	/**
	 * Private so that getInstance is the only way to obtain the factory.
	 */
	private DatabaseFactory() {
	}

	/**
	 * インスタンスを取得する
	 * @return DatabaseFactory
	 */
	public static synchronized DatabaseFactory getInstance() {
		// getInstance is synchronized on the class, so two threads racing here still create a
		// single instance.
		if (instance == null) {
			instance = new DatabaseFactory();
		}
		return instance;
	}

	/**
	 * コンテキストを設定する.
	 * Only the application context is kept. A different application context (a new process
	 * image, or a new test application) gets a new open helper and a fresh open count.
	 * @param context Context
	 */
	public synchronized void setContext(Context context) {
		// Reducing to the application context means an Activity or Service passed in is never
		// stored here. A null context throws NullPointerException at this point, before any state
		// changes.
		Context appContext = context.getApplicationContext();
		// Identity comparison: after the first call, every call with the same application object
		// returns here and leaves the helper and count untouched, so screens can call this on each
		// start.
		if (openHelper != null && appContext == this.context) {
			return;
		}
		LogWrapper.d(LOG_TAG, "setContext: new database helper");
		if (openHelper != null) {
			// SQLiteOpenHelper.close closes the database the old helper opened, so a
			// SQLiteDatabase already handed out from it can no longer be used.
			openHelper.close();
		}
		this.context = appContext;
		this.openHelper = new DatabaseOpenHelper(appContext);
		// The count belonged to the old helper's connection, so it restarts at 0.
		this.openCount = 0;
	}

	/**
	 * データベースをオープンする.
	 * Every call returns the same writable database while it stays open, so nested opens share
	 * one connection and one transaction.
	 * @return SQLiteDatabase
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (openHelper == null) {
			// Without a helper there is no database file to open; failing here names the missing
			// step instead of a later NullPointerException.
			throw new IllegalStateException("setContext has not been called");
		}
		openCount++;
		// The first call opens the file and runs onCreate or onUpgrade as the stored version
		// requires; later calls return the same open object. With the count at 3 after three
		// nested opens, all three callers hold this one object.
		return openHelper.getWritableDatabase();
	}

	/**
	 * データベースをクローズする.
	 * Only the open count goes down, never below 0; the connection itself stays open.
	 */
	public synchronized void closeDatabase() {
		// An unmatched close leaves the count at 0 instead of -1, so the next open brings it back
		// to 1.
		if (openCount > 0) {
			openCount--;
		}
	}

	/**
	 * オープンヘルパー
	 */
	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		/**
		 * Package-private; the factory builds one per application context in setContext.
		 */
		DatabaseOpenHelper(Context context) {
			// A null CursorFactory gives the default cursors. DATABASE_VERSION is compared with
			// the version stored in the file to choose between onCreate, onUpgrade or neither.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file has no stored version yet, that is on its first open.
			LogWrapper.i(LOG_TAG, "onCreate");
			// SQLiteOpenHelper runs this inside a transaction and records the version only after
			// it returns, so a failing statement rolls back all tables and the next open tries
			// again from scratch.
			for (String sql : CREATE_TABLES) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// oldVersion is only logged; the rebuild is the same from any starting version.
			LogWrapper.i(LOG_TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
			// The tables are caches of server data plus local progress with no migration path, so
			// an upgrade drops every table and creates the current schema.
			ArrayList<String> tables = new ArrayList<String>();
			// Binding "table" leaves out indexes, views and triggers; indexes go with their tables
			// when those are dropped.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"table"});
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
			// Names are collected and the cursor closed before any DROP, so the schema is not
			// changed while a cursor over sqlite_master is still open.
			c.close();
			for (String table : tables) {
				// android_metadata and the sqlite_ tables belong to the framework.
				if (!"android_metadata".equals(table) && !table.startsWith("sqlite_")) {
					// A table name cannot be a bound parameter, so the name read from
					// sqlite_master is concatenated into the statement.
					db.execSQL("DROP TABLE IF EXISTS " + table);
				}
			}
			// Runs in the same upgrade transaction, so if creation fails the drops roll back too
			// and the old version stays recorded.
			onCreate(db);
		}
	}
}
