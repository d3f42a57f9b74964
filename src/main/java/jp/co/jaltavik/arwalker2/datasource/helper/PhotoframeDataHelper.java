/*
 * Keeps three SQLite tables (photoframe groups, photoframes and per-frame state) in step with the
 * app's bean objects, using one DAO per table. Every public method gets a database from the
 * DatabaseFactory instance, does its work and closes the database in a finally block. Writers also
 * wrap their work in a transaction that commits only when setTransactionSuccessful is reached. The
 * set methods upsert by key, the setNew* and update methods change single columns of existing
 * rows, and the delete methods run prepared DELETE statements taken from static lists. The
 * isBefore family parses a date string and hands the comparison to inherited isBefore checks.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeStateBean;
import jp.co.jaltavik.arwalker2.datasource.dao.photoframe.PhotoframeDao;
import jp.co.jaltavik.arwalker2.datasource.dao.photoframe.PhotoframeGroupDao;
import jp.co.jaltavik.arwalker2.datasource.dao.photoframe.PhotoframeStateDao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * フォトフレームデータヘルパ
 */
public class PhotoframeDataHelper extends BaseDataHelper {

    /** ログタグ */
    private static final String LOG_TAG = PhotoframeDataHelper.class.getSimpleName();

    /** フォトフレームグループテーブル削除 */
    private static final String FRAME_GROUP_DELETE =
        "DELETE FROM photoframe_group WHERE group_id = ?";
    /** フレーム削除 */
    private static final String FRAME_DELETE =
        "DELETE FROM photoframe WHERE photoframe_id = ?";
    /** フレーム状態削除 */
    private static final String FRAME_STATE_DELETE =
        "DELETE FROM photoframe_state WHERE photoframe_id = ?";

    /** フォトフレームグループテーブル削除 */
    private static final String[] DELETE_FRAME_GROUP_TABLE_LIST = {
        FRAME_GROUP_DELETE
    };

    /** フレームテーブル削除 */
    private static final String[] DELETE_TABLE_LIST = {
        FRAME_DELETE
    };

    /** フレーム状態テーブル削除 */
    private static final String[] DELETE_STATE_TABLE_LIST = {
        FRAME_STATE_DELETE
    };

    /** フォトフレーム更新日判定用 対象テーブル一覧 */
    private static final String[] UPDATE_DATE_TABLE_LIST = {
            "photoframe_group", "photoframe"
    };
    /** フォトフレーム画像パス更新日判定用 対象テーブル一覧 */
    private static final String[] IMAGE_UPDATE_DATE_TABLE_LIST = {
        "photoframe"
    };

    /** フォトフレームグループデータテーブル操作クラス */
    private PhotoframeGroupDao photoframeGroupDao = new PhotoframeGroupDao();
    /** フォトフレームデータテーブル操作クラス */
    private PhotoframeDao photoframeDao = new PhotoframeDao();
    /** フォトフレーム状態テーブル操作クラス */
    private PhotoframeStateDao photoframeStateDao = new PhotoframeStateDao();

    /**
     * フォトフレームデータヘルパ
     * @param context コンテキスト
     */
    public PhotoframeDataHelper(Context context) {
        // Only passes the context up. The three DAOs come from field initializers, so each helper
        // instance has its own DAOs, while every method fetches a database from
        // DatabaseFactory.getInstance() when it needs one.
        super(context);
    }

    /**
     * フォトフレームグループ情報を設定する
     * @param photoframeGroupList 設定するフォトフレームグループ情報
     */
    public void setPhotoframeGroupList(List<PhotoframeGroupBean> photoframeGroupList) {
        // Upserts the whole list in one transaction keyed on group_id, so the batch succeeds or
        // fails as a unit. For example, with three groups where the second update throws, none of
        // the three is kept. A null list throws inside the try and is rolled back; an empty list
        // commits an empty transaction.
        LogWrapper.d(LOG_TAG, "setPhotoframeGroupList");

        // トランザクションの開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        // Each openDatabase is matched by the closeDatabase in finally, so the factory sees the
        // pair even when a DAO call throws.
        SQLiteDatabase database = databaseFactory.openDatabase();
        // The transaction begins before the try, so endTransaction in finally always has a begin
        // to match, even if the first select throws.
        database.beginTransaction();

        try {
            for (PhotoframeGroupBean photoframeGroup : photoframeGroupList) {
                // Existence is tested with a select on group_id for every element. Because this
                // runs inside the same transaction, a group inserted earlier in the list is
                // visible here, so a duplicate id later in the list is updated rather than
                // inserted twice.
                List<PhotoframeGroupBean> existList = this.photoframeGroupDao.select(database,
                    new String[] {
                        "group_id"
                    },
                    new String[] {
                        photoframeGroup.getGroupId()
                    });

                // An empty result selects insert; one or more existing rows select update of that
                // group.
                if (existList.size() == 0) {
                    // データ登録
                    LogWrapper.d(LOG_TAG, "insert:" + photoframeGroup.getGroupId());
                    this.photoframeGroupDao.insert(database, photoframeGroup);
                }
                else {
                    // データ更新
                    LogWrapper.d(LOG_TAG, "update:" + photoframeGroup.getGroupId());
                    this.photoframeGroupDao.update(database, photoframeGroup);
                }
            }

            // Reached only when every element was written. Without this mark, endTransaction
            // discards the whole batch.
            database.setTransactionSuccessful();
        }
        finally {
            // Ends the transaction, committing if it was marked and rolling back otherwise, before
            // the database goes back to the factory.
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレームグループ情報を設定する
     * @param photoframeGroup 設定するフォトフレームグループ情報
     */
    public void setPhotoframeGroup(PhotoframeGroupBean photoframeGroup) {
        // Single-bean form of setPhotoframeGroupList with the same group_id upsert. A null bean
        // throws on getGroupId inside the try, and the still-empty transaction is rolled back.
        LogWrapper.d(LOG_TAG, "setPhotoframeGroup");

        // トランザクションの開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            List<PhotoframeGroupBean> existList = this.photoframeGroupDao.select(database,
                new String[] {
                    "group_id"
                },
                new String[] {
                    photoframeGroup.getGroupId()
                });

            if (existList.size() == 0) {
                // データ登録
                LogWrapper.d(LOG_TAG, "insert:" + photoframeGroup.getGroupId());
                this.photoframeGroupDao.insert(database, photoframeGroup);
            }
            else {
                // データ更新
                LogWrapper.d(LOG_TAG, "update:" + photoframeGroup.getGroupId());
                this.photoframeGroupDao.update(database, photoframeGroup);
            }

            // Commits the single insert or update; any exception before this point leaves it
            // rolled back.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレームグループ情報（すべて）を取得する
     * @return フォトフレームグループ情報
     */
    public List<PhotoframeGroupBean> getAllPhotoframeGroupList() {
        // Reads without a transaction. The null column and value arrays are the DAO's unfiltered
        // case, the same call that getPhotoframeGroupList makes for a null groupId.
        List<PhotoframeGroupBean> photoframeGroupList;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            photoframeGroupList = this.photoframeGroupDao.select(database, null, null);
        }
        finally {
            // The list is assigned inside the try and returned after finally, so the database is
            // closed before the caller sees the result. If select throws, the exception propagates
            // after the close.
            databaseFactory.closeDatabase();
        }

        return photoframeGroupList;
    }

    /**
     * フォトフレームグループ情報を取得する
     * @param groupId フォトフレームグループID(本イベントアプリ)
     * @return フォトフレームグループ情報
     */
    public List<PhotoframeGroupBean> getPhotoframeGroupList(String groupId) {
        List<PhotoframeGroupBean> photoframeGroupList;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            // A null groupId falls back to the unfiltered select; any other value filters on
            // group_id.
            if (groupId == null) {
                photoframeGroupList = this.photoframeGroupDao.select(database, null, null);
            }
            else {
                photoframeGroupList = this.photoframeGroupDao.select(database,
                    new String[] {
                        "group_id"
                    },
                    new String[] {
                        groupId
                    });
            }
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return photoframeGroupList;
    }

    /**
     * フォトフレームグループ情報を取得する
     * @param columnId 条件に使うカラム
     * @param groupId フォトフレームグループID(本イベントアプリ)
     * @return フォトフレームグループリスト
     */
    public List<PhotoframeGroupBean> getPhotoframeGroupData(String columnId, String groupId) {
        // columnId names the filter column and groupId is only the value compared against it. For
        // example, ("group_id", "g1") gives the same rows as getPhotoframeGroupList("g1").
        LogWrapper.d(LOG_TAG, "getData:" + groupId);

        List<PhotoframeGroupBean> fileGroupList;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            fileGroupList = this.photoframeGroupDao.select(database,
                new String[] {
                    columnId
                },
                new String[] {
                    groupId
                });
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return fileGroupList;
    }

    /**
     * フォトフレームグループ情報を削除する
     * @param groupId 削除したいフォトフレームグループID
     * @return true:成功、false:失敗
     */
    public boolean deletePhotoframeGroup(String groupId) {
        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        // Runs every statement in DELETE_FRAME_GROUP_TABLE_LIST, which holds the single
        // photoframe_group DELETE, inside one transaction. Frames and states that carry this
        // group_id are not touched by this method.
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            // データ削除
            for (String deleteSql : DELETE_FRAME_GROUP_TABLE_LIST) {
                // Each statement is compiled for this call and closed right after it runs.
                SQLiteStatement deleteStmt = database.compileStatement(deleteSql);

                int i = 0;
                // SQLiteStatement bind indices start at 1, so pre-incrementing from 0 binds
                // groupId to the first ?. bindString rejects null with IllegalArgumentException,
                // which the SQLException catch below does not handle.
                deleteStmt.bindString(++i, groupId);

                deleteStmt.execute();
                deleteStmt.close();
            }
            database.setTransactionSuccessful();

            // Returning from inside the try still runs finally. Because the success mark came
            // first, endTransaction commits. Deleting an id that has no row still returns true,
            // since a DELETE of zero rows is not an error.
            return true;
        }
        catch (SQLException exception) {
            // The success mark was never set on this path, so endTransaction rolls back and the
            // caller gets false instead of an exception.
            return false;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム情報を設定する
     * @param photoframeList 設定するフォトフレーム情報
     */
    public void setPhotoframeList(List<PhotoframeBean> photoframeList) {
        // Frames are keyed on the pair (group_id, photoframe_id), so the same photoframe_id under
        // two groups makes two rows. All upserts share one transaction and are committed or
        // discarded together.
        LogWrapper.d(LOG_TAG, "setPhotoframeList");

        // トランザクションの開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            for (PhotoframeBean photoframe : photoframeList) {
                // Both key columns must match. A bean whose group_id differs from a stored row
                // with the same photoframe_id therefore takes the insert branch.
                List<PhotoframeBean> existList = this.photoframeDao.select(database,
                    new String[] {
                        "group_id", "photoframe_id"
                    },
                    new String[] {
                        photoframe.getGroupId(), photoframe.getPhotoframeId()
                    });

                if (existList.size() == 0) {
                    // データ登録
                    LogWrapper.d(LOG_TAG, "insert:" + photoframe.getPhotoframeId());
                    this.photoframeDao.insert(database, photoframe);
                }
                else {
                    // データ更新
                    LogWrapper.d(LOG_TAG, "update:" + photoframe.getPhotoframeId());
                    this.photoframeDao.update(database, photoframe);
                }
            }

            // Marks the whole list as written; an exception on any element skips this and rolls
            // back the earlier elements too.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム情報を設定する
     * @param photoframe 設定するフォトフレーム情報
     */
    public void setPhotoframe(PhotoframeBean photoframe) {
        // Single-bean upsert with the same (group_id, photoframe_id) key as setPhotoframeList.
        LogWrapper.d(LOG_TAG, "setPhotoframe");

        // トランザクションの開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            List<PhotoframeBean> existList = this.photoframeDao.select(database,
                new String[] {
                    "group_id", "photoframe_id"
                },
                new String[] {
                    photoframe.getGroupId(), photoframe.getPhotoframeId()
                });

            if (existList.size() == 0) {
                // データ登録
                LogWrapper.d(LOG_TAG, "insert:" + photoframe.getPhotoframeId());
                this.photoframeDao.insert(database, photoframe);
            }
            else {
                // データ更新
                LogWrapper.d(LOG_TAG, "update:" + photoframe.getPhotoframeId());
                this.photoframeDao.update(database, photoframe);
            }

            // Commits the one insert or update.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム情報.イメージパスを更新する
     * @param groupId フォトグループID
     * @param photoframeId フォトフレームID
     * @param filePath 更新したいフレームのイメージパス
     */
    public void updatePhotoframeImagePath(String groupId, String photoframeId, String filePath) {
        // Changes only the image column of the row matching both group_id and photoframe_id. No
        // existence check is made here, and the transaction is always marked successful when the
        // DAO update returns.
        LogWrapper.d(LOG_TAG, "updateFrameImagePath");

        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            ContentValues contentValues = new ContentValues();
            // Only the image key is put, so only that column is handed to the DAO's update.
            contentValues.put("image", filePath);
            this.photoframeDao.update(database, contentValues,
                new String[] {
                    "group_id", "photoframe_id"
                },
                new String[] {
                    groupId, photoframeId
                });
            // A DAO exception skips this line, and finally rolls back.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム情報.使用ポイント値を設定する
     * @param groupId フォトグループID
     * @param photoframeId 設定したいフレームのフレームID
     * @param usePoint 設定するポイント値
     * @return true:成功、false:失敗
     */
    public boolean setNewTradePoint(String groupId, String photoframeId, int usePoint) {
        // Writes the use_point column of the photoframe table. setNewUsePointState writes a column
        // of the same name on photoframe_state instead.
        LogWrapper.d(LOG_TAG, "setNewTradePoint");

        // A null id returns false before any database is opened, so there is no transaction to end
        // and nothing to close.
        if (photoframeId == null) {
            return false;
        }

        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            // The existence check filters on photoframe_id alone, while the update below filters
            // on both group_id and photoframe_id.
            List<PhotoframeBean> existStateList = this.photoframeDao.select(database,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });
            // Returning here leaves the transaction unmarked, so finally rolls it back. Nothing
            // has been written yet, so the rollback loses nothing.
            if (existStateList.size() == 0) {
                // フレームがない場合
                return false;
            }

            // フレームあり
            ContentValues contentValues = new ContentValues();
            // usePoint is stored as an Integer value in ContentValues.
            contentValues.put("use_point", usePoint);
            this.photoframeDao.update(database,
                    contentValues,
                    new String[] {
                        "group_id", "photoframe_id"
                    },
                    new String[] {
                        groupId, photoframeId
                    });

            database.setTransactionSuccessful();
            // True is returned only after the success mark, so a true result means the update was
            // committed when finally ran.
            return true;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム情報(全部)を取得する
     * @return フォトフレーム情報
     */
    public List<PhotoframeBean> getAllPhotoframeList() {
        List<PhotoframeBean> photoframe;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            // Despite the method name, the hidden = "0" filter drops every frame whose hidden flag
            // was set, for example by setHiddenAllPhotoframes or by setHiddenFlag with 1.
            photoframe = this.photoframeDao.select(database,
                    new String[] {
                        "hidden"
                    },
                    new String[] {
                        "0"
                    });
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return photoframe;
    }

    /**
     * フォトフレーム情報を取得する
     * @param groupId フォトフレームグループID(本イベントアプリ)
     * @return フォトフレーム情報
     */
    public List<PhotoframeBean> getPhotoframeList(String groupId) {
        List<PhotoframeBean> photoframe;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            // A null groupId gives the same hidden = 0 result as getAllPhotoframeList. Otherwise,
            // both group_id and hidden must match.
            if (groupId == null) {
                photoframe = this.photoframeDao.select(database,
                        new String[] {
                            "hidden"
                        },
                        new String[] {
                            "0"
                        });
            }
            else {
                photoframe = this.photoframeDao.select(database,
                        new String[] {
                            "group_id",
                            "hidden"
                        },
                        new String[] {
                            groupId, "0"
                        });
            }
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return photoframe;
    }

    /**
     * フォトフレーム情報を取得する
     * @param columnId 条件に使うカラム
     * @param photoframeId 取得するフォトフレームのID
     * @return フォトフレーム情報
     */
    public List<PhotoframeBean> getPhotoframeData(String columnId, String photoframeId) {
        // Unlike getPhotoframeList, no hidden filter is applied, so hidden frames are returned
        // whenever columnId matches photoframeId.
        LogWrapper.d(LOG_TAG, "getData:" + photoframeId);

        List<PhotoframeBean> fileGroupList;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            fileGroupList = this.photoframeDao.select(database,
                new String[] {
                    columnId
                },
                new String[] {
                    photoframeId
                });
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return fileGroupList;
    }

    /**
     * フレームIDでフォトフレーム情報を取得する
     * @param groupId フォトフレームグループID(本イベントアプリ)
     * @param photoframeId フォトフレームID(本イベントアプリ)
     * @return フォトフレーム情報
     */
    public PhotoframeBean getPhotoframeDataFromId(String groupId, String photoframeId) {
        // Returns the first row matching (group_id, photoframe_id), or null when none matches.
        // Hidden rows are not excluded.
        LogWrapper.d(LOG_TAG, "getDataFromId:" + photoframeId);

        PhotoframeBean photoframe = null;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            List<PhotoframeBean> fileGroupList;
            fileGroupList = this.photoframeDao.select(database,
                new String[] {
                    "group_id", "photoframe_id"
                },
                new String[] {
                    groupId, photoframeId
                });
            // Only the first matching row is kept; photoframe stays null when the list is empty.
            if (fileGroupList.size() > 0) {
                photoframe = fileGroupList.get(0);
                LogWrapper.d(LOG_TAG, "getDataFromId id:" + photoframe.getPhotoframeId());
            }
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return photoframe;
    }

    /**
     * フォトフレーム情報を削除する
     * @param photoframeId 削除したいフレームのフレームID
     * @return true:成功、false:失敗
     */
    public boolean deletePhotoframe(String photoframeId) {
        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        // Deletes by photoframe_id alone through DELETE_TABLE_LIST, so a frame id present under
        // several groups is removed from all of them. Its photoframe_state row stays until
        // deletePhotoframeState is called.
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            // データ削除
            for (String deleteSql : DELETE_TABLE_LIST) {
                SQLiteStatement deleteStmt = database.compileStatement(deleteSql);

                int i = 0;
                // Binds photoframeId to the single placeholder at index 1; a null id throws from
                // bindString, not SQLException.
                deleteStmt.bindString(++i, photoframeId);

                deleteStmt.execute();
                deleteStmt.close();
            }
            // Marked before the return below, so the delete is committed in finally.
            database.setTransactionSuccessful();

            return true;
        }
        catch (SQLException exception) {
            // SQLException leaves the transaction unmarked, so it is rolled back and false is
            // returned.
            return false;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム状態 情報を設定する
     * @param photoframeStateList 設定するフレーム状態 情報
     */
    public void setPhotoframeStateList(List<PhotoframeStateBean> photoframeStateList) {
        // State rows are keyed on photoframe_id only, and existence is tested with count rather
        // than select. A count of 0 inserts, and any positive count updates. The list commits or
        // rolls back as one unit.
        LogWrapper.d(LOG_TAG, "setPhotoframeStateList");

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            for (PhotoframeStateBean frameState : photoframeStateList) {
                int exist = this.photoframeStateDao.count(database,
                    new String[] {
                        "photoframe_id"
                    },
                    new String[] {
                        frameState.getPhotoframeId()
                    });

                // Any positive count, including 2 or more, takes the update branch.
                if (exist == 0) {
                    // データ登録
                    LogWrapper.d(LOG_TAG, "insert:" + frameState.getPhotoframeId());
                    this.photoframeStateDao.insert(database, frameState);
                }
                else {
                    // データ更新
                    LogWrapper.d(LOG_TAG, "update:" + frameState.getPhotoframeId());
                    this.photoframeStateDao.update(database, frameState);
                }
            }

            // Marks the whole batch as written; without it every state row from this call is
            // rolled back.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム状態 情報を設定する
     * @param photoframeState 設定するフレーム状態 情報
     */
    public void setPhotoframeState(PhotoframeStateBean photoframeState) {
        // Single-bean version of setPhotoframeStateList, with the same photoframe_id key and
        // count-based insert or update choice.
        LogWrapper.d(LOG_TAG, "setPhotoframeStateList");

        // トランザクションの開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            int exist = this.photoframeStateDao.count(database,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeState.getPhotoframeId()
                });

            if (exist == 0) {
                // データ登録
                LogWrapper.d(LOG_TAG, "insert:" + photoframeState.getPhotoframeId());
                this.photoframeStateDao.insert(database, photoframeState);
            }
            else {
                // データ更新
                LogWrapper.d(LOG_TAG, "update:" + photoframeState.getPhotoframeId());
                this.photoframeStateDao.update(database, photoframeState);
            }

            // Commits the one insert or update of the state row.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フレーム状態.（各種）を設定する
     * @param photoframeId フォトフレームID
     * @param key カラムキー
     * @param state 設定する値
     * @return true:成功、false:失敗
     */
    public boolean setNewAnyState(String photoframeId, String key, int state) {
        // Generic form of the state setters: key is used as the column name. For example,
        // setNewAnyState(id, "gps_status", 1) puts the same value as setNewGPSState(id, 1).
        // Returns false for a null id or when no state row exists.
        LogWrapper.d(LOG_TAG, "setNewAnyState");

        if (photoframeId == null) {
            return false;
        }

        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            // The existence check and the update run in the same transaction, so they see the same
            // data.
            List<PhotoframeStateBean> existStateList = this.photoframeStateDao.select(database,
                new String[] {
                        "photoframe_id"
                },
                new String[] {
                        photoframeId
                });
            if (existStateList.size() == 0) {
                // フレームがない場合
                return false;
            }

            // フレームあり
            ContentValues contentValues = new ContentValues();
            // state goes into ContentValues under whatever column name key holds, as an Integer.
            contentValues.put(key, state);
            this.photoframeStateDao.update(database,
                    contentValues,
                    new String[] {
                        "photoframe_id"
                    },
                    new String[] {
                        photoframeId
                    });

            database.setTransactionSuccessful();
            // True only after the commit mark; an exception from the update propagates, and the
            // transaction rolls back.
            return true;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フレーム状態.ユーザ状態を設定する
     * @param photoframeId フォトフレームID
     * @param userState ユーザー状態
     * @return true:成功、false:失敗
     */
    public boolean setNewUserState(String photoframeId, int userState) {
        // Sets user_status of an existing state row, following the same null-check, exist-check
        // and update steps as setNewAnyState.
        LogWrapper.d(LOG_TAG, "setNewUserState");

        if (photoframeId == null) {
            return false;
        }

        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            List<PhotoframeStateBean> existStateList = this.photoframeStateDao.select(database,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });
            // No state row for this id returns false and rolls back an empty transaction; nothing
            // is inserted.
            if (existStateList.size() == 0) {
                // フレームがない場合
                return false;
            }

            // フレームあり
            ContentValues contentValues = new ContentValues();
            contentValues.put("user_status", userState);
            this.photoframeStateDao.update(database,
                contentValues,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });

            database.setTransactionSuccessful();
            return true;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フレーム状態.GPS状態を設定する
     * @param photoframeId フォトフレームID
     * @param gpsState GPS状態
     * @return true:成功、false:失敗
     */
    public boolean setNewGPSState(String photoframeId, int gpsState) {
        // Sets gps_status of an existing state row; a missing row or a null id returns false with
        // nothing written.
        LogWrapper.d(LOG_TAG, "setNewGPSState");

        if (photoframeId == null) {
            return false;
        }

        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            List<PhotoframeStateBean> existStateList = this.photoframeStateDao.select(database,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });
            if (existStateList.size() == 0) {
                // フレームがない場合
                return false;
            }

            // フレームあり
            ContentValues contentValues = new ContentValues();
            // Only gps_status is in ContentValues, so only that column is handed to the update.
            contentValues.put("gps_status", gpsState);
            this.photoframeStateDao.update(database,
                contentValues,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });

            database.setTransactionSuccessful();
            return true;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フレーム状態.習得ポイント状態を設定する
     * @param photoframeId フォトフレームID
     * @param pointState ポイント状態
     * @return true:成功、false:失敗
     */
    public boolean setNewPointState(String photoframeId, int pointState) {
        // Sets point_status of an existing state row.
        LogWrapper.d(LOG_TAG, "setNewUsePointState");

        if (photoframeId == null) {
            return false;
        }

        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            List<PhotoframeStateBean> existStateList = this.photoframeStateDao.select(database,
                new String[] {
                        "photoframe_id"
                },
                new String[] {
                        photoframeId
                });
            if (existStateList.size() == 0) {
                // フレームがない場合
                return false;
            }

            // フレームあり
            ContentValues contentValues = new ContentValues();
            // Only point_status is put, so only that column is handed to the state DAO's update.
            contentValues.put("point_status", pointState);
            this.photoframeStateDao.update(database,
                contentValues,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });

            database.setTransactionSuccessful();
            return true;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フレーム状態.使用ポイント値を設定する
     * @param photoframeId フォトフレームID
     * @param usePoint 設定するポイント値
     * @return true:成功、false:失敗
     */
    public boolean setNewUsePointState(String photoframeId, int usePoint) {
        // Writes use_point on photoframe_state, matched by photoframe_id only. setNewTradePoint
        // writes use_point on the photoframe table instead.
        LogWrapper.d(LOG_TAG, "setNewUsePointState");

        if (photoframeId == null) {
            return false;
        }

        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            List<PhotoframeStateBean> existStateList = this.photoframeStateDao.select(database,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });
            if (existStateList.size() == 0) {
                // フレームがない場合
                return false;
            }

            // フレームあり
            ContentValues contentValues = new ContentValues();
            // usePoint is stored as an Integer under use_point.
            contentValues.put("use_point", usePoint);
            this.photoframeStateDao.update(database,
                contentValues,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });

            database.setTransactionSuccessful();
            return true;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレーム状態 情報（すべて）を取得する
     * @return フレーム状態 情報
     */
    public List<PhotoframeStateBean> getAllPhotoframeStateList() {
        List<PhotoframeStateBean> photoframeStateList;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            // Unfiltered read of every state row; no hidden filter exists here, unlike the
            // photoframe reads.
            photoframeStateList = this.photoframeStateDao.select(database, null, null);
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return photoframeStateList;
    }

    /**
     * フォトフレーム状態 情報を取得する
     * @param groupId フォトフレームグループID(本イベントアプリ)
     * @return フレーム状態 情報
     */
    public List<PhotoframeStateBean> getPhotoframeStateList(String groupId) {
        List<PhotoframeStateBean> photoframeStateList;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            // A null groupId means no filter; otherwise the state table's own group_id column is
            // matched.
            if (groupId == null) {
                photoframeStateList = this.photoframeStateDao.select(database, null, null);
            }
            else {
                photoframeStateList = this.photoframeStateDao.select(database,
                    new String[] {
                        "group_id"
                    },
                    new String[] {
                        groupId
                    });
            }
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return photoframeStateList;
    }

    /**
     * フレーム状態情報を取得する
     * @param columnId 条件に使うカラム
     * @param groupId 条件の値
     * @return フレーム状態リスト
     */
    public List<PhotoframeStateBean> getPhotoframeStateData(String columnId, String groupId) {
        // Same column and value lookup as getPhotoframeGroupData, but on photoframe_state. groupId
        // is only the value compared against columnId.
        LogWrapper.d(LOG_TAG, "getData:" + groupId);

        List<PhotoframeStateBean> fileGroupList;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            fileGroupList = this.photoframeStateDao.select(database,
                new String[] {
                    columnId
                },
                new String[] {
                    groupId
                });
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return fileGroupList;
    }

    /**
     * フレームIDでフレーム状態情報を取得する
     * @param photoframeId フォトフレームID
     * @return フレーム状態情報
     */
    public PhotoframeStateBean getPhotoframeStateDataFromId(String photoframeId) {
        // Looks up state by photoframe_id only and returns the first match, or null when there is
        // none.
        LogWrapper.d(LOG_TAG, "getDataFromId:" + photoframeId);

        PhotoframeStateBean photoframe = null;

        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();

        try {
            List<PhotoframeStateBean> fileGroupList;
            fileGroupList = this.photoframeStateDao.select(database,
                new String[] {
                    "photoframe_id"
                },
                new String[] {
                    photoframeId
                });
            // Only the first row is kept if several state rows share the id.
            if (fileGroupList.size() > 0) {
                photoframe = fileGroupList.get(0);
                LogWrapper.d(LOG_TAG, "getDataFromId id:" + photoframe.getPhotoframeId());
            }
        }
        finally {
            databaseFactory.closeDatabase();
        }

        return photoframe;
    }

    /**
     * フレーム状態情報を削除する
     * @param photoframeId 削除したいフレームのフレームID
     * @return true:成功、false:失敗
     */
    public boolean deletePhotoframeState(String photoframeId) {
        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        // Removing a frame completely takes this call and deletePhotoframe. Each runs its own
        // transaction, so one can commit while the other returns false.
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            // データ削除
            for (String deleteSql : DELETE_STATE_TABLE_LIST) {
                SQLiteStatement deleteStmt = database.compileStatement(deleteSql);

                int i = 0;
                // photoframeId fills the single placeholder at index 1.
                deleteStmt.bindString(++i, photoframeId);

                deleteStmt.execute();
                deleteStmt.close();
            }
            database.setTransactionSuccessful();

            return true;
        }
        catch (SQLException exception) {
            // SQLException rolls back the delete and reports false.
            return false;
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
    }

    /**
     * フォトフレームテーブルの全てのデータを非表示フラグ＝１に更新する
     */
    public void setHiddenAllPhotoframes() {
        // Passes 1 to the DAO's updateHiddenFlagAll for the photoframe table. After that,
        // getAllPhotoframeList and getPhotoframeList return no rows until flags are set back to 0
        // through setHiddenFlag.
        LogWrapper.i(LOG_TAG, "setHiddenAllPhotoframes");
        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            // Null arrays count the whole table. With zero rows, the update is skipped and the
            // transaction is left unmarked, so finally rolls back an empty transaction.
            int exist = this.photoframeDao.count(database, null, null);
            if (exist > 0) {
                this.photoframeDao.updateHiddenFlagAll(database, 1);
                // The success mark sits inside the if, so only a performed update is committed.
                database.setTransactionSuccessful();
            }
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setHiddenAllPhotoframes end");
    }

    /**
     * フォトフレームテーブルの特定グループのデータを非表示フラグを１に更新する
     */
    public void setHiddenPhotoframes(String groupId) {
        // Same steps as setHiddenAllPhotoframes, limited to rows whose group_id equals groupId. A
        // group with no frames leaves the table unchanged.
        LogWrapper.i(LOG_TAG, "setHiddenPhotoframes");
        // トランザクション開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            int exist = this.photoframeDao.count(database,
                new String[] {
                    "group_id"
                },
                new String[] {
                    groupId
                });
            if (exist > 0) {
                // groupId and the flag value 1 are passed to updateHiddenFlagGroup; the commit
                // follows only this branch.
                this.photoframeDao.updateHiddenFlagGroup(database, groupId, 1);
                database.setTransactionSuccessful();
            }
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setHiddenPhotoframes end");
    }

    /**
     * フォトフレームテーブルの非表示フラグを独自に更新する
     */
    public void setHiddenFlag(String groupId, String frameId, int hiddenFlag) {
        // Writes any hiddenFlag value for one (group_id, photoframe_id) row. For example, 0 makes
        // the frame appear again in getPhotoframeList, which keeps hidden = 0 only. A missing row
        // is skipped without error.
        LogWrapper.i(LOG_TAG, "setHiddenFlag");
        
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {

            int exist = this.photoframeDao.count(database,
                new String[] {
                    "group_id", "photoframe_id"
                },
                new String[] {
                    groupId, frameId
                });
            if (exist > 0) {
                // Runs only when the count found a matching row; the success mark follows it
                // inside the same branch.
                this.photoframeDao.updateHiddenFlag(database, groupId, frameId, hiddenFlag);
                database.setTransactionSuccessful();
            }
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setHiddenFlag end");
    }

    /**
     * フォトフレームテーブルの非表示フラグを取得する
     */
    public void getHiddenFlag(String groupId, String frameId) {
        // Counts the matching (group_id, photoframe_id) rows and calls selectHiddenFlag only when
        // at least one exists. The method returns nothing, and the transaction is never marked
        // successful, so finally ends it with a rollback.
        LogWrapper.i(LOG_TAG, "getHiddenFlag");
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {

            int exist = this.photoframeDao.count(database,
                new String[] {
                    "group_id", "photoframe_id"
                },
                new String[] {
                    groupId, frameId
                });
            if (exist > 0) {
                this.photoframeDao.selectHiddenFlag(database, groupId, frameId, 0);
            }
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "getHiddenFlag end");
    }

    /**
     * フォトフレーム表示順序を設定する
     * @param frameId 設定するID
     * @param dispOrder 表示順序
     */
    public void updateDispOrder(String frameId, int dispOrder) {
        // Existence is tested on photoframe_id alone, and updateDispOrder receives only frameId
        // and dispOrder, not a group id.
        LogWrapper.i(LOG_TAG, "getHiddenFlag");
        // トランザクションの開始
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        SQLiteDatabase database = databaseFactory.openDatabase();
        database.beginTransaction();

        try {
            int exist = this.photoframeDao.count(database,
                new String[] {
                        "photoframe_id"
                },
                new String[] {
                        frameId
                });
            if (exist > 0) {
                this.photoframeDao.updateDispOrder(database, frameId, dispOrder);
            }
            // Marked outside the if, so the no-match case also commits, as an empty transaction.
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
            databaseFactory.closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "getHiddenFlag end");
    }

    /**
     * フォトフレームグループテーブルのカラム更新日が比較日時より前か確認する
     * @param compareDate 比較日
     * @param groupId グループID
     * @return true:前である、false:でない。
     */
    public boolean isBeforeGroup(String compareDate, String groupId) {
        // Parses compareDate with UtilDate.strToDate and asks the inherited isBefore check about
        // the photoframe_group row with this group_id. The local flag only forwards that check's
        // boolean.
        try {
            boolean isBefore = false;
            Date xmlDate = UtilDate.strToDate(compareDate);
            
            String group = "photoframe_group";
            if (isBefore(xmlDate, group, new String[] {
                "group_id"
            }, new String[] {
                groupId
            })) {
                isBefore = true;
            }

            return isBefore;
        }
        catch (ParseException exception) {
            // The warning is logged only when WARN is loggable for this tag. An unparsable
            // compareDate gives the same result as a stored date before it.
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, exception);
            }
            // otherwise return true
            return true;
        }
    }

    /**
     * フォトフレームテーブルのカラム更新日が比較日時より前か確認する
     * @param compareDate 比較日
     * @param groupId グループID
     * @param photoframeId フォトフレームID
     * @return true:前である、false:でない。
     */
    public boolean isBefore(String compareDate, String groupId, String photoframeId) {
        // Same steps as isBeforeGroup, against the photoframe table and matching both group_id and
        // photoframe_id. The call below passes a Date and two arrays, so it resolves to the
        // inherited four-argument isBefore, not to this three-String overload.
        try {
            boolean isBefore = false;

            Date xmlDate = UtilDate.strToDate(compareDate);
            
            String group = "photoframe";
            if (isBefore(xmlDate, group, new String[] {
                "group_id", "photoframe_id"
            }, new String[] {
                groupId, photoframeId
            })) {
                isBefore = true;
            }

            return isBefore;
        }
        catch (ParseException exception) {
            // A ParseException from strToDate skips the table check and answers true.
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, exception);
            }
            // otherwise return true
            return true;
        }
    }

    /**
     * フレーム状態テーブルのカラム更新日が比較日時より前か確認する
     * @param compareDate 比較日
     * @param groupId グループID
     * @param photoframeId フォトフレームID
     * @return true:前である、false:でない。
     */
    public boolean isBeforeStateData(String compareDate, String groupId, String photoframeId) {
        // Checks photoframe_state using both group_id and photoframe_id as the filter, while the
        // state setters and readers above match photoframe_id only.
        try {
            boolean isBefore = false;
            Date xmlDate = UtilDate.strToDate(compareDate);
            
            String group = "photoframe_state";
            if (isBefore(xmlDate, group, new String[] {
                "group_id", "photoframe_id"
            }, new String[] {
                groupId, photoframeId
            })) {
                isBefore = true;
            }

            return isBefore;
        }
        catch (ParseException exception) {
            // A compareDate that cannot be parsed yields true here as well, after the optional
            // warning.
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, exception);
            }
            // otherwise return true
            return true;
        }
    }

    /**
     * フォトフレーム画像の更新日が比較日時より前か確認する
     * @param photoframeId photoframe_id
     * @param compareDate 比較日
     * @param database データベース
     * @return true:前である、false:でない。
     */
    public boolean isBeforeImage(SQLiteDatabase database, String compareDate, String groupId, String photoframeId) {
        // Uses the database passed in and neither opens nor closes one, so it can run on a
        // connection the caller already holds. It loops over IMAGE_UPDATE_DATE_TABLE_LIST, which
        // lists only photoframe, and returns true at the first table whose inherited image check
        // reports an older date.
        try {
            Date xmlDate = UtilDate.strToDate(compareDate);
            for (String table : IMAGE_UPDATE_DATE_TABLE_LIST) {
                // The row is selected by the pair group_id and photoframe_id.
                if (isBeforeImage(database, xmlDate, table,
                    "group_id = ? AND photoframe_id = ?", new String[] {
                        groupId, photoframeId
                    })) {
                    return true;
                }
            }

            // Reached only when no listed table reported a date before compareDate.
            return false;
        }
        catch (ParseException exception) {
            // A ParseException skips the table loop entirely and answers true, after the optional
            // warning.
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, exception);
            }
            // otherwise return true
            return true;
        }
    }
}
