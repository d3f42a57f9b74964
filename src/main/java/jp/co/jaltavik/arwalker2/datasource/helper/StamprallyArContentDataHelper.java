/*
 * Stores and reads the rows that make up one stamp-rally AR content: a marker, an ID marker, a
 * media row in the contents table and a picture row, all keyed by the stamprally id, spot id and
 * content id. Each set method opens the database from DatabaseFactory and counts rows with that
 * key. In one transaction it inserts when the count is zero and updates otherwise, then closes the
 * database in a finally block. setData and getData chain these per-table calls to write or
 * assemble a whole StamprallyContentBean, and each call commits on its own. delete clears the key
 * from all four tables in one transaction, and the isBefore methods compare a parsed date with the
 * stored row through the inherited isBefore.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyContentBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyIdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyPic1Bean;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents.StamprallyContentsDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents.StamprallyIdMarkerDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents.StamprallyMarkerDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents.StamprallyPic1Dao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * Extends BaseDataHelper, which supplies isBefore; the context is only passed on to the super
 * constructor.
 */
public class StamprallyArContentDataHelper extends BaseDataHelper {

	private static final String LOG_TAG = StamprallyArContentDataHelper.class
			.getSimpleName();

	/* delete SQL */
	private static final String STAMPRALLY_MAEKER_DELETE = "DELETE FROM "
			+ StamprallyMarkerDao.TABLE_NAME
			+ " WHERE stamprally_id = ? AND spot_id = ? AND content_id = ?";

	/**
	 * Like the marker delete above, each of these statements has three placeholders in the order
	 * stamprally id, spot id, content id, and the binding loop in delete depends on that order.
	 */
	private static final String STAMPRALLY_ID_MARKER_DELETE = "DELETE FROM "
			+ StamprallyIdMarkerDao.TABLE_NAME
			+ " WHERE stamprally_id = ? AND spot_id = ? AND content_id = ?";

	private static final String STAMPRALLY_CONTENT_DELETE = "DELETE FROM "
			+ StamprallyContentsDao.TABLE_NAME
			+ " WHERE stamprally_id = ? AND spot_id = ? AND content_id = ?";

	private static final String STAMPRALLY_PIC1_DELETE = "DELETE FROM "
			+ StamprallyPic1Dao.TABLE_NAME
			+ " WHERE stamprally_id = ? AND spot_id = ? AND content_id = ?";

	/**
	 * delete runs these in array order inside one transaction, so either all four tables lose the
	 * key or none do.
	 */
	private static final String[] DELETE_TABLE_LIST = new String[] {
			STAMPRALLY_MAEKER_DELETE, STAMPRALLY_ID_MARKER_DELETE,
			STAMPRALLY_CONTENT_DELETE, STAMPRALLY_PIC1_DELETE };

	/**
	 * One DAO per table, built in the constructor and reused; every DAO call receives the db that
	 * the calling method opened.
	 */
	private StamprallyMarkerDao stamprallyMarkerDao;
	private StamprallyIdMarkerDao stamprallyIdMarkerDao;
	private StamprallyContentsDao stamprallyContentsDao;
	private StamprallyPic1Dao stamprallyPic1Dao;

	public StamprallyArContentDataHelper(Context context) {
		super(context);
		this.stamprallyMarkerDao = new StamprallyMarkerDao();
		this.stamprallyIdMarkerDao = new StamprallyIdMarkerDao();
		this.stamprallyContentsDao = new StamprallyContentsDao();
		this.stamprallyPic1Dao = new StamprallyPic1Dao();
	}

	/**
	 * @param data
	 */
	public void setData(StamprallyContentBean data) {

		LogWrapper.i(LOG_TAG, "SetData start");

		// The ID marker and picture are read from inside the marker and media beans, so both must
		// be non-null or a NullPointerException is thrown. Each of the four calls commits
		// separately, so a failure part way leaves the earlier tables already written.
		setStamprallyMarker(data.getStamprallyMarker());
		setStamprallyIdMarker(data.getStamprallyMarker().getStamprallyIdMarker());

		setStamprallyMedia(data.getStamprallyMedia());
		setStamprallyPic1(data.getStamprallyMedia().getStamprallyPic1());

		LogWrapper.i(LOG_TAG, "SetData end");

	}

	/**
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 * @return
	 */
	public StamprallyContentBean getData(String stamprallyId, String spotId, String contentId) {

		LogWrapper.i(LOG_TAG, "SetData start");

		StamprallyMarkerBean marker = new StamprallyMarkerBean();
		// The fresh bean assigned above is discarded. The getter returns null when there is not
		// exactly one row, and then the marker of the returned data stays null.
		marker = this.getStamprallyMarker(stamprallyId, spotId, contentId);

		// Attaches the ID marker whatever the marker type; for type 3 getStamprallyMarker has
		// already attached a row read with the same key, and this replaces it with a fresh read.
		if (marker != null) {
			marker.setStamprallyIdMarker(this.getStamprallyIdMarker(stamprallyId, spotId, contentId));
		}

		StamprallyMediaBean media = new StamprallyMediaBean();
		// As with the marker, a null result here, from a missing row or more than one row, leaves
		// the media of the returned data null.
		media = this.getStamprallyMediaBean(stamprallyId, spotId, contentId);

		// The picture is set for every content type here, including type 4, even though
		// getStamprallyMediaBean already attached it for type 0.
		if (media != null) {
			media.setStamprallyPic1Set(this.getStamprallyPic1(stamprallyId, spotId, contentId));
		}

		// A bean is always returned, never null, so callers must check its marker and media for
		// null themselves.
		StamprallyContentBean data = new StamprallyContentBean();
		data.setStamprallyMarker(marker);
		data.setStamprallyMedia(media);

		LogWrapper.i(LOG_TAG, "SetData end");

		return data;

	}

	/**
	 * delete
	 */
	public boolean delete(String stamprallyId, String spotId, String contentId) {

		// result becomes true only after all four statements run and the transaction is marked
		// successful.
		boolean result = false;

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {
			// A key with no rows in a table is not an error: that DELETE just affects zero rows,
			// and the loop goes on to the next table.
			for (String sql : DELETE_TABLE_LIST) {
				SQLiteStatement deleteStmt = db.compileStatement(sql);
				int i = 0;
				// スタンプラリーID
				deleteStmt.bindString(++i, stamprallyId);
				// スポットID
				deleteStmt.bindString(++i, spotId);
				// コンテンツID
				deleteStmt.bindString(++i, contentId);

				deleteStmt.execute();
				deleteStmt.close();
			}
			// An SQLException from any statement skips this line, so endTransaction rolls back
			// every delete already run and false is returned; other exceptions propagate after the
			// finally block.
			db.setTransactionSuccessful();
			result = true;
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}

		return result;
	}

	/**
	 * set stamprallyMarker
	 * 
	 * @param data
	 */
	public void setStamprallyMarker(StamprallyMarkerBean data) {

		LogWrapper.i(LOG_TAG, "SetMarker start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();
		try {
			// Count and write share one transaction. A count of zero inserts; any other count, one
			// or several, updates.
			int dataCount = this.stamprallyMarkerDao.count(db, new String[] {
					"stamprally_id", "spot_id", "content_id" },
					new String[] { data.getStamprallyId(), data.getSpotId(), data.getContentId() });

			if (dataCount == 0) {
				LogWrapper.i(LOG_TAG, "SetMarker insert");
				this.stamprallyMarkerDao.insertForList(db, data);
			} else {
				LogWrapper.i(LOG_TAG, "SetMarker update");
				this.stamprallyMarkerDao.updateForList(db, data);
			}
			// Without this mark endTransaction rolls back; an exception from count or the write
			// reaches the caller only after rollback and close.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "SetMarker end");
	}

	/**
	 * get stamprallyMarker
	 * 
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 * @return
	 */
	public StamprallyMarkerBean getStamprallyMarker(String stamprallyId, String spotId,
			String contentId) {

		LogWrapper.i(LOG_TAG, "getMarker start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();

		List<StamprallyMarkerBean> list = new ArrayList<StamprallyMarkerBean>();

		StamprallyMarkerBean data = new StamprallyMarkerBean();
		try {
			// The select uses the same three-column key as the write methods, so several rows can
			// match only if the table allows duplicate keys.
			list = this.stamprallyMarkerDao.select(db, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					stamprallyId, spotId, contentId });

			// A null list, zero rows and more than one row all return null; a caller cannot tell
			// these cases apart.
			if (list == null) {
				String errMsg = "getMarker List is null";
				LogWrapper.i(LOG_TAG, errMsg);
				return null;
			}
			if (list.size() != 1) {
				LogWrapper.i(LOG_TAG, "getMarker List is over 1");
				return null;
			}

			data = list.get(0);

			// The ID-marker row is loaded only for marker type 3, using the same key; for other
			// types the bean keeps whatever ID marker the DAO gave it. That call opens the
			// database again while this method still holds it.
			if (data.getMarkerType() == 3) {

				data.setStamprallyIdMarker(this.getStamprallyIdMarker(stamprallyId, spotId,
						contentId));

			} else {
				data.getMarkerType();
			}

		} finally {
			// The close is in finally, so the early null returns also release the database.
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "getMarker end");
		return data;
	}

	/**
	 * delete stamprallyMarker
	 * 
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 */
	public void deleteStamprallyMarker(String stamprallyId, String spotId, String contentId) {

		LogWrapper.i(LOG_TAG, "deleteMarker start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {

			// The result of the select is only tested before the delete; the DAO delete removes
			// every row that matches the key.
			List<StamprallyMarkerBean> list = this.stamprallyMarkerDao.select(db, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					stamprallyId, spotId, contentId });

			if (list != null && list.size() >= 0) {
				stamprallyMarkerDao.delete(db, new String[] { "stamprally_id", "spot_id",
						"content_id" }, new String[] { stamprallyId, spotId, contentId });
			} else {
				LogWrapper.i(LOG_TAG, "deleteMarker == null");
			}

			// The transaction is committed even when nothing was deleted.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "deleteMarker end");
	}

	/**
	 * set stamprallyIdMarker
	 * 
	 * @param data
	 */
	public void setStamprallyIdMarker(StamprallyIdMarkerBean data) {

		LogWrapper.i(LOG_TAG, "SetIdMarker start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();
		try {
			// Same upsert as setStamprallyMarker, but through the DAO's plain insert and update.
			int dataCount = this.stamprallyIdMarkerDao.count(db, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					data.getStamprallyId(), data.getSpotId(), data.getContentId() });

			if (dataCount == 0) {
				LogWrapper.i(LOG_TAG, "SetIdMarker insert");
				this.stamprallyIdMarkerDao.insert(db, data);
			} else {
				LogWrapper.i(LOG_TAG, "SetIdMarker update");
				this.stamprallyIdMarkerDao.update(db, data);
			}

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}

		LogWrapper.i(LOG_TAG, "SetIdMarker end");
	}

	/**
	 * get stamprallyIdMarker
	 * 
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 * @return
	 */
	public StamprallyIdMarkerBean getStamprallyIdMarker(String stamprallyId, String spotId,
			String contentId) {

		LogWrapper.i(LOG_TAG, "getIdMarker start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();

		List<StamprallyIdMarkerBean> list = new ArrayList<StamprallyIdMarkerBean>();

		StamprallyIdMarkerBean data = new StamprallyIdMarkerBean();
		try {

			list = this.stamprallyIdMarkerDao.select(db, new String[] { "stamprally_id",
					"spot_id", "content_id" }, new String[] { stamprallyId, spotId,
					contentId });

			// A null list returns null without logging; zero or several rows log and then return
			// null.
			if (list == null) {
				return null;
			}

			if (list.size() != 1) {
				String errMsg = "getIdMarker List is null. or List size is not 1";
				LogWrapper.i(LOG_TAG, errMsg);
				return null;
			}

			data = list.get(0);

		} finally {
			// The close is in finally, so the early returns also release the database.
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "getIdMarker end");
		return data;
	}

	/**
	 * delete stamprallyIdMarker
	 * 
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 */
	public void deleteStamprallyIdMarker(String stamprallyId, String spotId, String contentId) {

		LogWrapper.i(LOG_TAG, "deleteIdMarker start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {

			List<StamprallyIdMarkerBean> list = this.stamprallyIdMarkerDao.select(db,
					new String[] { "stamprally_id", "spot_id", "content_id" },
					new String[] { stamprallyId, spotId, contentId });

			// The delete runs only when at least one row matches; otherwise an empty transaction
			// is committed.
			if (list.size() > 0) {
				stamprallyIdMarkerDao.delete(db, new String[] { "stamprally_id", "spot_id",
						"content_id" }, new String[] { stamprallyId, spotId, contentId });

			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "deleteIdMarker end");
	}

	/**
	 * @param data
	 */
	public void setStamprallyMedia(StamprallyMediaBean data) {

		// Media rows are kept in the contents table, keyed by the same three ids.
		LogWrapper.i(LOG_TAG, "setStamprallyMedia start" + data.getStamprallyId() + ","
				+ data.getSpotId() + "," + data.getContentId());

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {

			// Upsert by key: zero matching rows inserts, any other count updates, inside this
			// transaction.
			int dataCount = this.stamprallyContentsDao.count(db, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					data.getStamprallyId(), data.getSpotId(), data.getContentId() });

			if (dataCount == 0) {
				LogWrapper.i(LOG_TAG, "setStamprallyMedia insert");
				this.stamprallyContentsDao.insert(db, data);
			} else {
				LogWrapper.i(LOG_TAG, "setStamprallyMedia update");
				this.stamprallyContentsDao.update(db, data);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "setStamprallyMedia end");
	}

	/**
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 * @return
	 */

	public StamprallyMediaBean getStamprallyMediaBean(String stamprallyId, String spotId,
			String contentId) {
		LogWrapper.i(LOG_TAG, "getStamprallyMediaBean start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();

		List<StamprallyMediaBean> list = new ArrayList<StamprallyMediaBean>();

		StamprallyMediaBean data = new StamprallyMediaBean();
		try {

			LogWrapper.i(LOG_TAG, "getStamprallyMediaBean select:" + stamprallyId + ", " + spotId
					+ ", " + contentId);
			// Reads through the contents DAO, which returns media beans for the key.
			list = this.stamprallyContentsDao.select(db, new String[] { "stamprally_id",
					"spot_id", "content_id" }, new String[] { stamprallyId, spotId,
					contentId });

			if (list == null) {
				String errMsg = "getStamprallyMediaBean List is null.";
				LogWrapper.i(LOG_TAG, errMsg);
				return null;
			}

			// Exactly one row is required; zero or several rows log and return null.
			if (list.size() != 1) {
				String errMsg = "getStamprallyMediaBean List size is not 1.";
				LogWrapper.i(LOG_TAG, errMsg);
				return null;
			}

			// attach the detail data of each content by its content type
			for (StamprallyMediaBean content : list) {
				// The loop runs over a list known to hold one row. Type 0 loads its picture row;
				// type 4 has no extra data. Any other type throws, the catch below logs it, and
				// the method returns the empty bean made before the try, not the row.
				switch (content.getContentType()) {
				case 0:
					content.setStamprallyPic1Set(getStamprallyPic1(stamprallyId, spotId, contentId));
					break;
				case 4:
					// do not have base Data.
					break;
				default:
					String errMsg = "Unknown content type. type=[" + content.getContentType() + "]";
					throw (new Exception(errMsg));
				}
			}

			data = list.get(0);

		} catch (Exception e) {
			// Catching Exception also covers runtime errors from the select, so such a failure
			// gives the caller an empty bean rather than an exception.
			LogWrapper.w(LOG_TAG, e);

		} finally {
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "getMediaBean end");
		return data;
	}

	/**
	 * delete stamprally contents
	 * 
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 */
	public void deleteStamprallyContent(String stamprallyId, String spotId, String contentId) {

		LogWrapper.i(LOG_TAG, "deleteContent start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {

			List<StamprallyMediaBean> list = this.stamprallyContentsDao.select(db, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					stamprallyId, spotId, contentId });

			// The delete runs only when rows match; otherwise an empty transaction is committed.
			if (list.size() > 0) {
				stamprallyContentsDao.delete(db, new String[] { "stamprally_id", "spot_id",
						"content_id" }, new String[] { stamprallyId, spotId, contentId });

			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}

		LogWrapper.i(LOG_TAG, "deleteContent end");

	}

	public void setStamprallyPic1(StamprallyPic1Bean data) {

		LogWrapper.i(LOG_TAG, "setPic1 start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {

			// Upsert by key for the picture table: zero matching rows inserts, any other count
			// updates.
			int dataCount = this.stamprallyPic1Dao.count(db, new String[] { "stamprally_id",
					"spot_id", "content_id" }, new String[] { data.getStamprallyId(),
					data.getSpotId(), data.getContentId() });

			if (dataCount == 0) {
				LogWrapper.i(LOG_TAG, "setPic1 insert");

				this.stamprallyPic1Dao.insert(db, data);

			} else {
				LogWrapper.i(LOG_TAG, "setPic1 update");

				this.stamprallyPic1Dao.update(db, data);

			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}

		LogWrapper.i(LOG_TAG, "setPic1 end");
	}

	/**
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 * @return
	 */
	public StamprallyPic1Bean getStamprallyPic1(String stamprallyId, String spotId, String contentId) {

		LogWrapper.i(LOG_TAG, "getStamprallyPic1Bean start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();

		List<StamprallyPic1Bean> list = new ArrayList<StamprallyPic1Bean>();

		StamprallyPic1Bean data = new StamprallyPic1Bean();
		try {

			list = this.stamprallyPic1Dao.select(db, new String[] { "stamprally_id",
					"spot_id", "content_id" }, new String[] { stamprallyId, spotId,
					contentId });

			// A null list or a count other than one returns null. An exception is logged instead,
			// and the empty bean made before the try is returned.
			if (list == null) {
				String errMsg = "getStamprallyPic1Bean List is null. or List size is not 1";
				LogWrapper.i(LOG_TAG, errMsg);
				return null;
			}

			if (list.size() != 1) {
				return null;
			}

			data = list.get(0);

		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, e);

		} finally {
			factory.closeDatabase();
		}
		LogWrapper.i(LOG_TAG, "getStamprallyPic1Bean end");
		return data;

	}

	/**
	 * @param stamprallyId
	 * @param spotId
	 * @param contentId
	 */
	public void deleteStamprallyPic1(String stamprallyId, String spotId, String contentId) {

		LogWrapper.i(LOG_TAG, "deletePic1 start");

		DatabaseFactory factory = DatabaseFactory.getInstance();
		SQLiteDatabase db = factory.openDatabase();
		db.beginTransaction();

		try {
			List<StamprallyPic1Bean> list = this.stamprallyPic1Dao.select(db, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					stamprallyId, spotId, contentId });

			// The delete runs only when rows match; otherwise an empty transaction is committed.
			if (list.size() > 0) {
				stamprallyPic1Dao.delete(db, new String[] { "stamprally_id", "spot_id",
						"content_id" }, new String[] { stamprallyId, spotId, contentId });

			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			factory.closeDatabase();
		}

		LogWrapper.i(LOG_TAG, "deletePic1 end");
	}

	/**
	 * parse the date and compare it with the stored date of the content.
	 * 
	 * @param date
	 *            : target xml date.
	 * @param stamprallyId
	 *            : stamprally id.
	 * @param spotId
	 *            : spot id.
	 * @param contentId
	 *            : content id.
	 * @return result of isBefore. true if the date cannot be parsed.
	 */
	public boolean isBeforeContent(String date, String stamprallyId, String spotId, String contentId) {

		boolean result = false;

		// The parsed date and the key go to the inherited isBefore against the contents table, and
		// its result is returned unchanged. Exceptions other than ParseException are not caught
		// here.
		try {

			// get compare date.
			Date xmlDate = UtilDate.strToDate(date);

			// compare date.
			result = isBefore(xmlDate, StamprallyContentsDao.TABLE_NAME, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					stamprallyId, spotId, contentId });

		} catch (ParseException e) {
			LogWrapper.w(LOG_TAG, e);
			result = true;
		}
		return result;
	}

	/**
	 * parse the date and compare it with the stored date of the marker.
	 * 
	 * @param date
	 *            : target xml date.
	 * @param stamprallyId
	 *            : stamprally id.
	 * @param spotId
	 *            : spot id.
	 * @param contentId
	 *            : content id.
	 * @return result of isBefore. true if the date cannot be parsed.
	 */
	public boolean isBeforeStamprallyMarker(String date, String stamprallyId, String spotId,
			String contentId) {

		boolean result = false;

		// Same as isBeforeContent but checks against the marker table, so marker and content rows
		// can be checked for staleness separately.
		try {

			// get compare date.
			Date xmlDate = UtilDate.strToDate(date);

			// compare date.
			result = isBefore(xmlDate, StamprallyMarkerDao.TABLE_NAME, new String[] {
					"stamprally_id", "spot_id", "content_id" }, new String[] {
					stamprallyId, spotId, contentId });

		} catch (ParseException e) {
			LogWrapper.w(LOG_TAG, e);
			result = true;
		}
		return result;
	}

}
