/*
 * Keeps the end-user record in the user-info table through UserInfoDao. Each method gets the
 * database from DatabaseFactory and closes it when done. setData inserts when the table is empty
 * and otherwise calls replace, and getData selects with no filter. delete removes the rows for one
 * end-user id in a transaction and returns whether it succeeded.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.user.UserInfoDao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class UserInfoDataHelper extends BaseDataHelper {

	private static final String LOG_TAG = UserInfoDataHelper.class
			.getSimpleName();

	/* delete SQL */
	private static final String END_USER_ID_DELETE = "DELETE FROM "
			+ UserInfoDao.TABLE_NAME + " WHERE enduser_id = ?";

	private UserInfoDao userInfoDao;

	public UserInfoDataHelper(Context context) {
		super(context);
		this.userInfoDao = new UserInfoDao();
	}

	/**
	 * @param data
	 */
	public void setData(UserInfoBean data) {
		LogWrapper.i(LOG_TAG, "setData");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {
			// Counts every row with no filter, so any stored user, whatever its id, sends the new
			// data to replace instead of insert.
			int count = this.userInfoDao.count(db, null, null);
			if (count == 0) {
				LogWrapper.d(LOG_TAG, "insert endUserId:" + data.getEnduserId());
				this.userInfoDao.insert(db, data);
			} else {
				this.userInfoDao.replace(db, data);
			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			factory.closeDatabase();
			LogWrapper.d(LOG_TAG, "setData end");
		}
	}

	/**
	 * @param data
	 * @param dataStatus
	 */
	public void updateData(UserInfoBean data, int dataStatus) {
		LogWrapper.i(LOG_TAG, "updateData");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {
			// Counts rows for this end-user id and only logs whether the id is new or already
			// stored; the transaction commits with no write.
			int count = this.userInfoDao.count(db, new String[] {"enduser_id" },new String[] { data.getEnduserId() });
			if (count == 0) {
				LogWrapper.i(LOG_TAG, "insert endUserId : " + data.getEnduserId());
			} else {
				LogWrapper.i(LOG_TAG, "update endUserId : " + data.getEnduserId());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}
	}

	/**
	 * @return
	 */
	public UserInfoBean getData() {

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();

		// With null columns and values the DAO returns one bean rather than a list, and it is
		// returned even when null.
		UserInfoBean data = userInfoDao.select(db, null, null);

		if (data == null) {
			LogWrapper.i(LOG_TAG, "endUserId is null.");
		}
		factory.closeDatabase();
		return data;
	}

	/**
	 * delete
	 */
	public boolean delete(String endUserId) {

		boolean result = false;

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();

		// トランザクションを有効
		db.beginTransaction();

		// An SQLException leaves result false and rolls the transaction back. An id with no rows
		// deletes nothing and still returns true.
		try {
			SQLiteStatement deleteStmt = db.compileStatement(END_USER_ID_DELETE);
			int i = 0;
			// ユーザーID
			deleteStmt.bindString(++i, endUserId);

			deleteStmt.execute();
			deleteStmt.close();
			db.setTransactionSuccessful();

			result = true;
		} catch (SQLException e) {

		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}

		return result;
	}

}
