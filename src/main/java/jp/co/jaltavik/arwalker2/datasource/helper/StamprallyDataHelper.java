/*
 * Stores and reads stamp rally data in a local SQLite database through one DAO per table: the
 * rally itself, its images, custom fields, checkpoints and completion prizes, and the user's join,
 * completion and checkpoint-pass records. Every public method gets the database from the
 * DatabaseFactory singleton and hands it back with closeDatabase, in a finally block wherever a
 * try is used. Writes run in a transaction that is marked successful only at the end of the try.
 * Composite save and delete methods call the single-row public methods, which open and begin
 * again; on one thread Android nests those transactions in the caller's. Saves use a
 * count-then-insert-or-update pattern on stamprally_id plus spot_id or disp_order.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointPassBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CompleteBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.CheckpointDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.CheckpointPassDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.CompleteDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.StamprallyCompDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.StamprallyCustomfieldDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.StamprallyDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.StamprallyImageDao;
import jp.co.jaltavik.arwalker2.datasource.dao.stamprally.StamprallyJoinDao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * Extends BaseDataHelper, which supplies the context-taking constructor and the isBefore
 * comparison that the isBefore* methods below call unqualified.
 */
public class StamprallyDataHelper extends BaseDataHelper {
    /**
     * Simple class name, used as the tag on every log line written by this helper.
     */
    private static final String LOG_TAG = StamprallyDataHelper.class.getSimpleName();
    
    //スタンプラリー情報削除SQL.
    private static final String STAMPRALLY_DELETE = "DELETE FROM " + StamprallyDao.TABLE_NAME
                                                    + " WHERE stamprally_id = ?";
    
    //スタンプラリー画像削除SQL.
    private static final String STAMPRALLY_IMAGE_DELETE = "DELETE FROM " + StamprallyImageDao.TABLE_NAME
                                                            + " WHERE stamprally_id = ?";
    
    //スタンプラリーカスタムフィールド削除SQL.
    private static final String STAMPRALLY_CUSTOM_FIELD_DELETE = "DELETE FROM " + StamprallyCustomfieldDao.TABLE_NAME
                                                                    + " WHERE stamprally_id = ?";
    
    //スタンプラリー参加削除SQL.
    private static final String STAMPRALLY_JOIN_DELETE = "DELETE FROM " + StamprallyJoinDao.TABLE_NAME
                                                            + " WHERE stamprally_id = ?";
    
    //完成賞情報削除SQL.
    private static final String COMPLETE_DELETE = "DELETE FROM " + CompleteDao.TABLE_NAME
                                                    + " WHERE stamprally_id = ?";
    
    //スタンプラリー完成削除SQL.
    private static final String STAMPRALLY_COMPLETE_DELETE = "DELETE FROM " + StamprallyCompDao.TABLE_NAME
                                                                + " WHERE stamprally_id = ?";
    
    //チェックポイント削除SQL.
    private static final String CHECK_POINT_DELETE = "DELETE FROM " + CheckpointDao.TABLE_NAME
                                                        + " WHERE stamprally_id = ?";
    
    //チェックポイント通過削除SQL.
    private static final String CHECK_POINT_PASS_DELETE = "DELETE FROM " + CheckpointPassDao.TABLE_NAME
                                                            + " WHERE stamprally_id = ?";
    
    //削除SQLリスト
    private static final String DELETE_TABLE_LIST[] = {STAMPRALLY_DELETE
                                                        , STAMPRALLY_IMAGE_DELETE
                                                        , STAMPRALLY_CUSTOM_FIELD_DELETE
                                                        , STAMPRALLY_JOIN_DELETE
                                                        , COMPLETE_DELETE
                                                        , STAMPRALLY_COMPLETE_DELETE
                                                        , CHECK_POINT_DELETE
                                                        , CHECK_POINT_PASS_DELETE};
    
    /**
     * One DAO instance per table, created with the helper and reused by every call; the open
     * SQLiteDatabase is passed into each DAO method rather than held in these fields.
     */
    private StamprallyDao         stamprallyDao         = new StamprallyDao();
    private StamprallyImageDao    stamprallyImageDao    = new StamprallyImageDao();
    private StamprallyCustomfieldDao stamprallyCustomfieldDao = new StamprallyCustomfieldDao();
    private StamprallyJoinDao     stamprallyJoinDao     = new StamprallyJoinDao();
    private CompleteDao           completeDao           = new CompleteDao();
    /**
     * DAO for the completion records written by setStamprallyComplete, distinct from completeDao,
     * which holds the prize information.
     */
    private StamprallyCompDao     stampCompDao          = new StamprallyCompDao();
    private CheckpointDao         checkPointDao         = new CheckpointDao();
    private CheckpointPassDao     checkPointPassDao     = new CheckpointPassDao();
    

    /**
     * コンストラクタ.
     * @param context アプリケーションコンテキスト
     */
    public StamprallyDataHelper(Context context) {
        // Only forwards the context; no database is opened here, since each method opens and
        // closes its own.
        super(context);
    }
    

    /**
     * スタンプラリー情報リスト保存.
     * @param dataList スタンプラリー情報リスト
     */
    public void setStamprallyInfoList(List<StamprallyInfoBean> dataList) {
        LogWrapper.i(LOG_TAG, "setStamprallyInfoList start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        // This open and transaction wrap the whole batch. setStamprallyInfo opens and begins again
        // for each item, and on the same thread that inner transaction nests in this one, so the
        // batch commits or rolls back as one.
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            for(StamprallyInfoBean data: dataList){
            	// The flag is the literal true here, so each rally's stored checkpoints are
            	// cleared before its incoming ones are considered.
            	setStamprallyInfo(data,true);
            }
            // Reached only when every item saved without throwing; an exception skips it, and the
            // finally block then ends the transaction unmarked, which rolls back every item in the
            // batch.
            db.setTransactionSuccessful();
        } finally {
            // endTransaction runs before closeDatabase so the transaction is finished while the
            // database is still open.
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setStamprallyInfoList end");
    }

    /**
     * スタンプラリー情報保存.
     * @param data スタンプラリー情報
     * @param deleteflg チェックポイント削除フラグ trueの場合は削除
     */
    public void setStamprallyInfo(StamprallyInfoBean data, boolean deleteflg) {
        LogWrapper.i(LOG_TAG, "setStamprallyInfo start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        
        db.beginTransaction();
        try {
            // Upsert of the rally row: a zero count for this stamprally_id inserts the bean, any
            // other count updates it, so saving the same bean twice inserts once and then updates.
            int dataCount  = stamprallyDao.count(db, new String[] { "stamprally_id" },
                                                 new String[] { data.getStamprallyId() });
            if (dataCount == 0) {
                stamprallyDao.insert(db, data);
            } else {
                stamprallyDao.update(db, data);
            }
            
            //画像取得
            int img_cnt  = stamprallyImageDao.count(db, new String[] { "stamprally_id" },
                                                        new String[] { data.getStamprallyId() });
            // Stored images are wiped only when there are more of them than incoming ones. With 5
            // stored and 3 incoming, all 5 are deleted and the 3 are inserted below; with 2 stored
            // and 3 incoming, nothing is deleted, and setImage updates disp_order matches and
            // inserts the rest.
            if(img_cnt > data.getStamprallyImageList().size()){
            	//スタンプラリー画像削除（スタンプラリーIDをキーとする）.
            	stamprallyImageDao.delete(db, new String[] { "stamprally_id" }
            								, new String[] { data.getStamprallyId() });
            }
            
            //画像登録処理
            for (StamprallyImageBean image : data.getStamprallyImageList()) {
                // setImage keys its count on this rally ID and the image's disp_order, but the
                // insert or update itself is done from the image bean.
                setImage(data.getStamprallyId(), image);
            }
            
        	//スタンプラリーカスタムフィールド情報取得.
        	int cf_cnt  = stamprallyCustomfieldDao.count(db, new String[] { "stamprally_id" }
		                                                    , new String[] { data.getStamprallyId() });
            if(cf_cnt >0){
            	//スタンプラリーカスタムフィールド情報削除（スタンプラリーIDをキーとする）.
            	stamprallyCustomfieldDao.delete(db, new String[] { "stamprally_id" }
								                        , new String[] { data.getStamprallyId() });
            }
            
            //カスタムフィールド登録処理
            for (StamprallyCustomfieldBean custom : data.getStamprallyCustomfieldList()) {
                // With the old rows gone, each call finds a zero count and inserts; two incoming
                // fields with the same disp_order leave one row, the second applied as an update.
                setCustomFiled(data.getStamprallyId(), custom);
            }
            
            // When true, every stored checkpoint of this rally is removed first, so checkpoints
            // dropped from the server list do not survive; with false, stored checkpoints not in
            // the list are kept.
            if(deleteflg){
                //チェックポイント取得
                int cp_cnt  = checkPointDao.count(db, new String[] { "stamprally_id" },
                                                            new String[] { data.getStamprallyId() });
                if(cp_cnt >0){
                	//チェックポイント削除
                	checkPointDao.delete(db, new String[] { "stamprally_id" },
                                                            new String[] { data.getStamprallyId() });
                }
            }

            for(CheckpointBean check : data.getRelStampCheckList()){
                // A checkpoint is written only when isBeforeCheckpoint returns true, that is when
                // its update date says an update is needed or the date string fails to parse;
                // otherwise the stored row is left as it is.
                if(isBeforeCheckpoint(check.getUpdateDate(), check.getStamprallyId(),check.getSpotId())){
                	//更新
                	LogWrapper.i(LOG_TAG, "check point update");
                    // setCheckPoint upserts by (stamprally_id, spot_id) from the bean's own
                    // fields, inside this transaction.
                    setCheckPoint(check);
                }else{
                    //更新せず
                	LogWrapper.i(LOG_TAG, "check point no update");
                }
            }

            //完成賞
            for (CompleteBean comp : data.getCompleteList()) {
                // setCompleteInfo upserts by stamprally_id alone, so if the list holds several
                // prizes for one rally, the first is inserted and each later one updates that same
                // row.
                setCompleteInfo(comp);
            }

            // Marks the whole save, including the nested image, custom field, checkpoint and prize
            // writes, for commit when the finally block ends the transaction.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setStamprallyInfo end");
    }


    /**
     * スタンプラリー情報取得.<br/>
     * 
     * @param langCode 言語
     */
    public List<StamprallyInfoBean> getStamprallyInfoList(boolean isGetDetails, String langCode) {
        LogWrapper.i(LOG_TAG, "getStamprallyInfoList start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        // Replaced on the next assignment by the DAO result, which is what is returned.
        List<StamprallyInfoBean> list =new  ArrayList<StamprallyInfoBean>();

        try {
            // Reads only the rows for the requested language whose hidden column is "0", through
            // selectWithJoinFlg.
            list = stamprallyDao.selectWithJoinFlg(db, new String[] { "lang_code","hidden" }, new String[] { langCode,"0" });
            // Only a null result returns null here; an empty list falls through and is returned
            // empty, since the loops below then do nothing.
            if (list == null || list.size() < 0) {
                LogWrapper.i(LOG_TAG, "getStamprallyInfoList List is null. or List size is 0");
                return null;
            }else{
            	//各スタンプラリーのチェックポイント通過を設定する
            	for(int i = 0; i < list.size();i++){
            		// The passed count is the size of what getCheckPointPassList returns for the
            		// rally; that method opens and closes the database itself while this method
            		// still holds it open.
            		list.get(i).setPassedCheckpointCount(
                    		getCheckPointPassList(list.get(i).getStamprallyId()).size());
            	}
	            // Detail lists are loaded only on request, each through a public getter that opens
	            // the database again; the casts require those getters to hand back ArrayList
	            // instances.
	            if(isGetDetails){
	                // For a rally with no prizes, getCompleteInfoForList returns null, so the
	                // bean's complete list is set to null rather than to an empty list.
	                for (int i = 0; i < list.size(); i++) {
                        StamprallyInfoBean data = list.get(i);
	                    //画像
                        list.get(i).setStamprallyImageList((ArrayList<StamprallyImageBean>)getImage(data.getStamprallyId()));
                        //カスタムフィールド
	                    list.get(i).setStamprallyCustomfieldList((ArrayList<StamprallyCustomfieldBean>)getCustomField(data.getStamprallyId()));
	                   
	                    //チェックリスト
                        list.get(i).setStampCheckList((ArrayList<CheckpointBean>)getCheckPointList(data.getStamprallyId()));
                        
	                    //完成賞
	                    list.get(i).setCompleteList((ArrayList<CompleteBean>)getCompleteInfoForList(data.getStamprallyId()));
	                }
	            }
            }

        } finally {
            // No transaction was begun for these reads, so only the database is handed back.
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "getStamprallyInfoList end");
        return list;
    }

    /**
     * スタンプラリーデータ削除処理.<br />
     * @param stamprallyId スタンプラリーID
     * @return true:成功  false:失敗
     */
    public boolean delete(String stamprallyId) {

        // Compiled again for each table inside the loop and closed right after it executes.
        SQLiteStatement deleteStmt;
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        // All eight DELETE statements run in one transaction, so either every table loses this
        // rally's rows or none does.
        db.beginTransaction();

        try {
	        // 各テーブルから削除
	        for (String sql : DELETE_TABLE_LIST) {
	            deleteStmt = db.compileStatement(sql);
	            int i = 0;
	            // The pre-increment binds the ID to parameter index 1, the single placeholder of
	            // each statement; SQLite parameter indexes start at 1.
	            deleteStmt.bindString(++i, stamprallyId);
	            deleteStmt.execute();
	            deleteStmt.close();
	        }
        	db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The return of false waits for the finally block, which ends the transaction without
            // it being marked successful, so deletes already executed are rolled back.
            return false;
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        // Reached only after all statements ran and the transaction was committed in the finally
        // block.
        return true;
    }

    /**
     * Deletes rally rows and, when isDeleteDetails is true, each rally's prize information,
     * checkpoints, custom fields and images; the join, completion and pass records are not
     * touched.
     */
    public void deleteStamprallyInfoList(boolean isDeleteDetails) {
        LogWrapper.i(LOG_TAG, "deleteStamprallyInfoList strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Empty column and value arrays carry no condition; the rows returned supply the IDs
            // for the per-rally detail deletes.
            List<StamprallyInfoBean> list = stamprallyDao.select(db, new String[] {}, new String[] {});
            // Taken whenever the DAO returns a list, empty or not; with an empty list the detail
            // loop does nothing and the table delete below still runs.
            if (list != null && list.size() >= 0) {
                if(isDeleteDetails){
                    // Each delete helper opens and begins its own transaction, which on this
                    // thread nests inside the one begun above.
                    for(StamprallyInfoBean data: list){
                        //完成賞
                        deleteCompleteInfo(data.getStamprallyId());
                        //チェックポイント
                        deleteCheckPointList(data.getStamprallyId());
                        //カスタムフィールド
                        deleteCustomField(data.getStamprallyId());
                        //画像
                        deleteForImage(data.getStamprallyId());
                    }
                }
                // Rally rows are removed after their details, within the same transaction, so a
                // failure in any step rolls back all of them.
                stamprallyDao.delete(db, new String[] {}, new String[] {});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteStamprallyInfoList list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "deleteStamprallyInfoList end");
    }

    /**
     * コース詳細（ロケーションイベント）リスト保存.
     * @param dataList コース詳細リスト
     */
    public void setCourseDetailList(List<StamprallyInfoBean> dataList) {
        LogWrapper.i(LOG_TAG, "setCourseDetailList start");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Each item is saved by setCourseDetail inside this outer transaction, so one failing
            // item rolls back the whole list.
            for(StamprallyInfoBean data: dataList){
                setCourseDetail(data);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "setCourseDetailList end");
    }


    /**
     * コース詳細（ロケーションイベント）保存. <br/>
     * 
     * @param data コース詳細 .
     */
    public void setCourseDetail(StamprallyInfoBean data) {
        LogWrapper.i(LOG_TAG, "setCourseDetail start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        
        db.beginTransaction();
        try {
            // Same rally upsert as setStamprallyInfo, but nothing is pruned here: stored images,
            // custom fields and checkpoints missing from the bean are left in place.
            int dataCount  = stamprallyDao.count(db, new String[] { "stamprally_id" }
										                           , new String[] { data.getStamprallyId() });
            if (dataCount == 0) {
                stamprallyDao.insert(db, data);
            } else {
                stamprallyDao.update(db, data);
            }
            
            //画像登録処理
            for (StamprallyImageBean image : data.getStamprallyImageList()) {
                // Upserts by rally ID and disp_order; stored images whose disp_order is not in the
                // bean stay as they were.
                setImage(data.getStamprallyId(), image);
            }
            
        	//カスタムフィールド登録処理.
            for (StamprallyCustomfieldBean custom : data.getStamprallyCustomfieldList()) {
                // Without the prior delete used by setStamprallyInfo, a field whose disp_order
                // already exists is updated and a new one inserted.
                setCustomFiled(data.getStamprallyId(), custom);
            }

            for(CheckpointBean check : data.getRelStampCheckList()){
                // Every checkpoint is written, without the isBeforeCheckpoint date check that
                // setStamprallyInfo applies.
                setCheckPoint(check);
            }

            //完成賞
            for (CompleteBean comp : data.getCompleteList()) {
                // Prize upsert by stamprally_id, the same as in setStamprallyInfo.
                setCompleteInfo(comp);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setCourseDetail end");
    }
    
    /**
     * スタンプラリーの種別更新処理.<br />
     * @param StamprallyId スタンプラリーID
     * @param StamprallyType スタンプラリー種別
     */
    public boolean updateStamprallyType(String StamprallyId, int StamprallyType) {
        LogWrapper.d(LOG_TAG, "updateStamprallyType");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();

        try {
        	
        	// Only stamprally_type is put in the values, so only that column is handed to the
        	// update.
        	ContentValues values = new ContentValues();
    		values.put("stamprally_type", StamprallyType);
            // Uses the ContentValues overload of the DAO update, with stamprally_id as the single
            // condition column.
            stamprallyDao.update(db,values,new String[] { "stamprally_id" },
            		                       new String[] {StamprallyId});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogWrapper.e(LOG_TAG, "updateStamprallyType failed. Exception : " + e);
            return false;
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        return true;
    }


    /**
     * スタンプラリー情報取得.<br/>
     * 
     * @param stamprallyId スタンプラリーID
     * @param isGetDetails 詳細情報も取得する場合はtrue
     */
    public StamprallyInfoBean getStamprallyInfo(String stamprallyId, boolean isGetDetails) {
        LogWrapper.i(LOG_TAG, "getStamprallyInfo start:" + stamprallyId);
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        List<StamprallyInfoBean> list =new  ArrayList<StamprallyInfoBean>();
        // Default bean that the selected row replaces; it is never returned as is, because a
        // missing row returns null first.
        StamprallyInfoBean  data = new StamprallyInfoBean();

        try {
            list = stamprallyDao.select(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
            // Zero matching rows and several matching rows both give null; only exactly one row
            // yields a bean.
            if (list == null || list.size() != 1) {
                LogWrapper.i(LOG_TAG, "getStamprallyInfo List is null. or List size is not 1");
                return null;
            }
            //スタンプラリー
            data = list.get(0);

            // With details, the four lists come from the public getters, each opening the database
            // again; the prize list is null when the rally has no prizes.
            if(isGetDetails){
                //画像
            	data.setStamprallyImageList((ArrayList<StamprallyImageBean>)getImage(data.getStamprallyId()));
                //カスタムフィールド
                data.setStamprallyCustomfieldList( (ArrayList<StamprallyCustomfieldBean>) getCustomField(data.getStamprallyId()));
                //チェックリスト
                data.setStampCheckList( (ArrayList<CheckpointBean>) getCheckPointList(data.getStamprallyId()));
                //完成賞
                data.setCompleteList( (ArrayList<CompleteBean>) getCompleteInfoForList(data.getStamprallyId()));
            }

        } finally {
            // No transaction was begun for these reads, so only the database is handed back.
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "getStamprallyInfo end");
        return data;
    }

    /**
     * Single-rally form of deleteStamprallyInfoList: the same detail deletes for this ID, then its
     * rally row, all in one transaction.
     */
    public void deleteStamprallyInfo(String stamprallyId, boolean isDeleteDetails) {
        LogWrapper.i(LOG_TAG, "deleteStamprallyInfo strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // The selected list only decides the branch and drives the loop; each element carries
            // the ID that was searched for.
            List<StamprallyInfoBean> list = stamprallyDao.select(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            if (list != null && list.size() >= 0) {
                if(isDeleteDetails){
                    for(StamprallyInfoBean data: list){
                        //完成賞
                        deleteCompleteInfo(data.getStamprallyId());
                        //チェックポイント
                        deleteCheckPointList(data.getStamprallyId());
                        //カスタムフィールド
                        deleteCustomField(data.getStamprallyId());
                        //画像
                        deleteForImage(data.getStamprallyId());
                    }
                }
                // Removes the rally row after its details, still inside the transaction begun
                // above.
                stamprallyDao.delete(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteStamprallyInfo == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteStamprallyInfo end");
    }

    /**
     * チェックポイント情報リスト設定
     * @param dataList チェックポイント情報リスト
     */
    public void setCheckPointList(List<CheckpointBean> dataList) {
        LogWrapper.i(LOG_TAG, "setCheckPointList start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Each checkpoint is upserted by (stamprally_id, spot_id) inside this transaction,
            // with no date check.
            for(CheckpointBean data: dataList){
                setCheckPoint(data);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setCheckPointList end");
    }

    /**
     * チェックポイント情報登録
     * @param data チェックポイント情報
     */
    public void setCheckPoint(CheckpointBean data) {
        LogWrapper.i(LOG_TAG, "setCheckPoint start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
        	// Logs the key fields and image of the checkpoint before the write.
        	LogWrapper.i(LOG_TAG, "data : " + data.getStamprallyId());
        	LogWrapper.i(LOG_TAG, "data : " + data.getSpotId());
        	LogWrapper.i(LOG_TAG, "data : " + data.getSpotName());
        	LogWrapper.i(LOG_TAG, "data : " + data.getImage());
            // Composite key: a zero count for this rally and spot inserts the bean, any other
            // count updates it.
            int customCount  = checkPointDao.count(db, new String[] { "stamprally_id", "spot_id" }, 
            		                                   new String[] { data.getStamprallyId(), data.getSpotId() });
            if (customCount == 0) {
            	LogWrapper.i(LOG_TAG, "setCheckPoint insert");
                checkPointDao.insert(db, data);
            } else {
            	LogWrapper.i(LOG_TAG, "setCheckPoint update");
                checkPointDao.update(db, data);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setCheckPoint end");
    }
    
    /**
     * チェックポイント情報(GPS)更新
     * @param stamprallyId スタンプラリーのID
     * @param spotId       スポットのID
     * @param gpsdata      更新データ
     */
    public void updateCheckpointGpsInfo(String stamprallyId
                             , String spotId
                             , CheckpointGpsBean gpsdata) {
        LogWrapper.i(LOG_TAG, "updateCheckpointGpsInfo start");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Only an existing checkpoint is changed; for a missing (stamprally_id, spot_id) pair
            // the branch below only logs, and nothing is written.
            int count = checkPointDao.count(db, new String[] { "stamprally_id", "spot_id" },
                                                        new String[] { stamprallyId, spotId });
            if (count == 0) {
            	LogWrapper.i(LOG_TAG, "insert spotId : " + spotId);
            } else {
            	LogWrapper.i(LOG_TAG, "update spotId : " + spotId);
                
                // Passes the GPS bean with the key so the DAO can update that checkpoint row.
                checkPointDao.updateGpsInfo(db, stamprallyId, spotId, gpsdata);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "updateCheckpointGpsInfo end");
    }
    
    /**
     * チェックポイント情報(コンテンツID)更新
     * @param stamprallyId スタンプラリーのID
     * @param spotId       スポットのID
     * @param contentId    コンテンツID
     */
    public void updateContentId(String stamprallyId
                             , String spotId
                             , String contentId) {
        LogWrapper.d(LOG_TAG, "updateContentId start");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        LogWrapper.i(LOG_TAG, "updateContentId stamprallyId : " + stamprallyId);
        LogWrapper.i(LOG_TAG, "updateContentId spotId : " + spotId);
        LogWrapper.i(LOG_TAG, "updateContentId contentId : " + contentId);

        db.beginTransaction();
        try {
            // Same rule as updateCheckpointGpsInfo: a missing checkpoint is logged and not
            // created, and only an existing row gets the content ID.
            int count = checkPointDao.count(db, new String[] { "stamprally_id", "spot_id" },
                                                        new String[] { stamprallyId, spotId });
            if (count == 0) {
            	LogWrapper.i(LOG_TAG, "updateContentId insert spotId : " + spotId);
            } else {
            	LogWrapper.i(LOG_TAG, "updateContentId update spotId : " + spotId);
                checkPointDao.updateContentId(db, stamprallyId, spotId, contentId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.d(LOG_TAG, "updateContentId end");
    }

    /**
     * チェックポイント情報リスト取得
     * @param  stamprallyId スタンプラリーID
     * @return チェックポイント情報リスト
     */
    public List<CheckpointBean> getCheckPointList(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "getCheckPointList start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        List<CheckpointBean> list =new  ArrayList<CheckpointBean>();

        try {
            // Returns the DAO result as is, with no null or size check.
            list = checkPointDao.select(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
        } finally {
            DatabaseFactory.getInstance().closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "getCheckPointList end");
        return list;
    }
    
    /**
     * チェックポイント情報取得
     * @param stamprallyId スタンプラリーID
     * @param spotId       スポットID
     * @return チェックポイント情報
     */
    public CheckpointBean getCheckPoint(String stamprallyId
                                       , String spotId) {
        LogWrapper.i(LOG_TAG, "getCheckPoint start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        List<CheckpointBean> list =new  ArrayList<CheckpointBean>();
        CheckpointBean data = new CheckpointBean();

        try {
            list = checkPointDao.select(db, new String[] { "stamprally_id", "spot_id" }, new String[] { stamprallyId, spotId });
            // Exactly one row yields the checkpoint; no row or several rows give null.
            if (list != null && list.size() == 1) {
                data = list.get(0);
            } else {
                LogWrapper.i(LOG_TAG, "getCheckPoint list is null, or list size error");
                data = null;
            }
        } finally {
            DatabaseFactory.getInstance().closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "getCheckPoint end");
        return data;
    }
    
    /**
    *チェックポイント情報リスト削除処理.<br />
    * @param stamprallyId スタンプラリーID
    */
    public void deleteCheckPointList(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "deleteCheckPointList strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // The select result only decides the branch: any returned list, even an empty one,
            // leads to the delete, and only null is logged and skipped.
            List<CheckpointBean> list = checkPointDao.select(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            if (list != null && list.size() >= 0) {
                // Removes every checkpoint of the rally in one statement inside this transaction.
                checkPointDao.delete(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteCheckPointList list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteCheckPointList end");
    }

    /**
    *チェックポイント情報削除処理.<br />
    * @param stamprallyId スタンプラリーID
    * @param spotId       スポットID
    */
    public void deleteCheckPoint(String stamprallyId, String spotId) {
        LogWrapper.i(LOG_TAG, "deleteCheckPoint strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Same gate as deleteCheckPointList, narrowed to one spot by adding spot_id to the
            // condition.
            List<CheckpointBean> list = checkPointDao.select(db, new String[] { "stamprally_id", "spot_id" }
                                                                    , new String[] { stamprallyId, spotId });
            if (list != null && list.size() >= 0) {
                checkPointDao.delete(db, new String[] {"stamprally_id", "spot_id"}, new String[] {stamprallyId, spotId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteCheckPoint == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteCheckPoint end");
    }

    /**
     * 画像設定
     * @param stamprallyId スタンプラリーID
     * @param image        画像
     */
    public void setImage(String stamprallyId, StamprallyImageBean image) {
        LogWrapper.i(LOG_TAG, "setImage start");
        // Logs the bean's own rally ID, which is the one the insert or update uses, not the
        // stamprallyId argument.
        LogWrapper.i(LOG_TAG, "setImage getStamprallyId" + image.getStamprallyId());
        LogWrapper.i(LOG_TAG, "setImage getDispOrder" + image.getDispOrder());
        LogWrapper.i(LOG_TAG, "setImage getImage" + image.getImage());
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // disp_order is compared as text from Integer.toString, so disp_order 2 is matched as
            // "2"; a zero count inserts the bean, any other count updates it.
            int customCount  = stamprallyImageDao.count(db, new String[] { "stamprally_id", "disp_order" }
                                                , new String[] { stamprallyId, Integer.toString(image.getDispOrder()) });
            if (customCount == 0) {
            	LogWrapper.i(LOG_TAG, "setImage insert");
                stamprallyImageDao.insert(db, image);
            } else {
            	LogWrapper.i(LOG_TAG, "setImage update");
                stamprallyImageDao.update(db, image);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setImage end");
    }

    /**
     * 画像リスト取得
     * @param  stamprallyId スタンプラリーID
     * @return 画像リスト
     */
    public List<StamprallyImageBean> getImage(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "getImage start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        List<StamprallyImageBean> list =new  ArrayList<StamprallyImageBean>();

        try {
            // Returns the DAO result as is, with no null or size check.
            list =  stamprallyImageDao.select(db, new String[] { "stamprally_id" }, new String[] {stamprallyId});
        } finally {
            DatabaseFactory.getInstance().closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "getImage end");
        return list;
    }

    /**
     * 画像詳細テーブルデータ削除処理.<br />
     * @param stamprallyId スタンプラリーID
     */
    public void deleteForImage(String stamprallyId) {

        SQLiteStatement deleteStmt;
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();

        try {

            // Reuses the image DELETE constant that delete() also runs, here for a single rally
            // ID.
            deleteStmt = db.compileStatement(STAMPRALLY_IMAGE_DELETE);
            int i = 0;
            // Binds the ID to parameter index 1, the only placeholder in the statement.
            deleteStmt.bindString(++i, stamprallyId);
            deleteStmt.execute();
            deleteStmt.close();
            // The statement is closed before the transaction is marked, so nothing is left open
            // when the finally block runs.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
    }
    
	/**
	 * スタンプラリーカスタムフィールド登録処理.<br/>
	 * 
	 * @param stamprallyId スタンプラリーID
	 * @param custom スタンプラリーカスタムフィールド
     */
	public void setCustomFiled(String stamprallyId, StamprallyCustomfieldBean custom) {
	    LogWrapper.i(LOG_TAG, "setCustomFiled start");
		DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        
        db.beginTransaction();
        try {   
        	LogWrapper.i(LOG_TAG, "custom dispOrder : " +custom.getDispOrder());
            // Same key as setImage: rally ID plus disp_order as text; a zero count inserts the
            // bean, any other count updates it.
            int count = stamprallyCustomfieldDao.count(db, new String[] { "stamprally_id", "disp_order" }
                                                                 , new String[] { stamprallyId, Integer.toString(custom.getDispOrder()) });
            LogWrapper.i(LOG_TAG, "custom count : " +count);
		    if(count ==0){
		    	LogWrapper.d(LOG_TAG, "custom insert:");
		       	stamprallyCustomfieldDao.insert(db,custom);
	    	}else{
	    		LogWrapper.d(LOG_TAG, "custom update:");
	    		stamprallyCustomfieldDao.update(db,custom);
	    	}
	    	
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setCustomFiled end");
	}

    /**
     * カスタムフィールドリスト取得
     * @param  stamprallyId スタンプラリーID
     * @return カスタムフィールドリスト
     */
    public List<StamprallyCustomfieldBean> getCustomField(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "getCustomField strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        // A plain read with no transaction and no try block; the database is closed after the
        // select returns.
        List<StamprallyCustomfieldBean> list = stamprallyCustomfieldDao.select(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
        // Only logs when the DAO gives null; the null is still returned to the caller.
        if (list == null || list.size() < 0) {
        	LogWrapper.i(LOG_TAG, "getCustomField list == null");
        }

        factory.closeDatabase();
        LogWrapper.i(LOG_TAG, "getCustomField end");
        return list;
    }

    /**
    *カスタムフィールド情報削除処理.<br />
    * @param stamprallyId スタンプラリーID
    */
    public void deleteCustomField(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "deleteCustomField strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Any returned list, even empty, leads to the delete of all custom fields for the
            // rally; only null skips it.
            List<StamprallyCustomfieldBean> list = stamprallyCustomfieldDao.select(db, new String[] { "stamprally_id"}
                                                                                        , new String[] { stamprallyId});
            if (list != null && list.size() >= 0) {
                stamprallyCustomfieldDao.delete(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteCustomField list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteCustomField end");
    }

    /**
     * スタンプラリー参加保存.
     * @param stamprallyId スタンプラリーID
     */
    public void setStamprallyJoin(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "setStamprallyJoin start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        
        db.beginTransaction();
        try {   
            // Inserts a join row only when none exists for the ID, so repeated calls keep a single
            // row per rally.
            int count  = stamprallyJoinDao.count(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
            LogWrapper.i(LOG_TAG, "setStamprallyJoin count : " +count);
            if(count ==0){
                LogWrapper.d(LOG_TAG, "setStamprallyJoin insert:");
                stamprallyJoinDao.insert(db, stamprallyId);
            }else{
                // An existing join is left as it is; this branch only logs.
                LogWrapper.d(LOG_TAG, "already join selected stamprally[ ID : " + stamprallyId + " ].");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setStamprallyJoin end");
    }
    
    /**
     * スタンプラリー参加取得
     * @return スタンプラリー参加リスト
     */
    public ArrayList<String> getStamprallyJoinList() {
        LogWrapper.i(LOG_TAG, "getStamprallyJoinList strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        // Empty condition arrays; the list of joined rally IDs is returned as the DAO gives it, a
        // null only being logged.
        ArrayList<String> list = stamprallyJoinDao.select(db, new String[] {}, new String[] {});
        if (list == null || list.size() < 0) {
            LogWrapper.i(LOG_TAG, "getStamprallyJoinList list == null");
        }

        factory.closeDatabase();
        LogWrapper.i(LOG_TAG, "getStamprallyJoinList end");
        return list;
    }
    
    /**
     * スタンプラリー参加判定
     * @param stamprallyId     スタンプラリーID
     * @return 参加済み：true, 未参加：false
     */
    public boolean isStamprallyJoin(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "isStamprallyJoin start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        boolean isJoin = false;
        
        // A transaction wraps a read-only count; it writes nothing but keeps the open, begin, end
        // and close order of the writers.
        db.beginTransaction();
        try {   
            int count  = stamprallyJoinDao.count(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
            LogWrapper.i(LOG_TAG, "setStamprallyJoin count : " +count);
            // Only a count of exactly one means joined: 0 gives false, and so would 2.
            if(count == 1){
                LogWrapper.d(LOG_TAG, "isJoin");
                isJoin = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setStamprallyJoin end");
        return isJoin;
    }
    
    /**
    *スタンプラリー参加すべて削除処理.<br />
    */
    public void deleteAllStamprallyJoin() {
        LogWrapper.i(LOG_TAG, "deleteAllStamprallyJoin strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Empty condition arrays on both calls; any returned list, even empty, leads to the
            // delete.
            List<String> list = stamprallyJoinDao.select(db, new String[] {}, new String[] {});
            if (list != null && list.size() >= 0) {
                stamprallyJoinDao.delete(db, new String[] {}, new String[] {});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteAllStamprallyJoin list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteAllStamprallyJoin end");
    }
    
    /**
    *スタンプラリー参加削除処理.<br />
    * @param stamprallyId スタンプラリーID
    */
    public void deleteStamprallyJoin(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "deleteStamprallyJoin strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Same gate as deleteAllStamprallyJoin, restricted to one stamprally_id.
            List<String> list = stamprallyJoinDao.select(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            if (list != null && list.size() >= 0) {
                stamprallyJoinDao.delete(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteStamprallyJoin list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteStamprallyJoin end");
    }

    /**
     * 完成賞情報登録
     * @param dataList 登録データ
     */
    public void setCompleteInfoList(List<CompleteBean> dataList) {
        LogWrapper.i(LOG_TAG, "setCompleteInfoList start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Each prize is upserted by stamprally_id inside this transaction, so two prizes for
            // the same rally leave one row holding the later one.
            for(CompleteBean data: dataList){
                setCompleteInfo(data);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setCompleteInfoList end");
    }

    /**
     * 完成賞情報登録
     * @param data 登録データ
     */
    public void setCompleteInfo(CompleteBean data) {
        LogWrapper.i(LOG_TAG, "setCompleteInfo start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Keyed on stamprally_id alone, so through this method the table holds at most one
            // prize row per rally.
            int customCount  = completeDao.count(db, new String[] { "stamprally_id" }, 
                                                                 new String[] { data.getStamprallyId()});
            if (customCount == 0) {
            	LogWrapper.i(LOG_TAG, "setCompleteInfo insert stamprally id :" +data.getStamprallyId());
                completeDao.insert(db, data);
            } else {
            	LogWrapper.i(LOG_TAG, "setCompleteInfo update stamprally id :" +data.getStamprallyId());
                completeDao.update(db, data);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setCompleteInfo end");
    }

    /**
     * 完成賞情報リスト取得
     * @return 完成賞情報リスト
     */
    public List<CompleteBean> getCompleteInfoList() {
        LogWrapper.i(LOG_TAG, "getCompleteInfoList start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        List<CompleteBean> list =new  ArrayList<CompleteBean>();

        try {
            // Empty condition arrays, so the DAO is given no condition.
            list = completeDao.select(db, new String[] { }, new String[] { });
            if (list == null) {
                LogWrapper.i(LOG_TAG, "getCompleteInfoList list is null.");
            }
           
            if(list.size() < 0){
            	LogWrapper.i(LOG_TAG, "getCompleteInfoList list is under 0.");
            	list = null;
            }
        } finally {
            DatabaseFactory.getInstance().closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "getCompleteInfoList end");
        return list;
    }

    /**
     * 完成賞情報リスト取得
     * @param stamprallyId
     * @return 完成賞情報リスト
     */
    public List<CompleteBean> getCompleteInfoForList(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "getCompleteInfoForList start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        // If the select below throws, the catch only logs, and this empty list is what the method
        // returns.
        List<CompleteBean> list =new  ArrayList<CompleteBean>();

        try {
    		list = completeDao.select(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
            // An empty result becomes null, so callers see null for a rally with no prizes and an
            // empty list only after an exception.
            if (list == null || list.size() < 1) {
                LogWrapper.i(LOG_TAG, "getCompleteInfoForList list is null, or list size is under 1");
                list = null;
            }else{
            	LogWrapper.i(LOG_TAG, "getCompleteInfoForList list size : " +list.size());
            }
        } catch(Exception ex){
            // Logs the exception without rethrowing; the finally block still closes the database.
            LogWrapper.e(LOG_TAG, "getCompleteInfoForList Exception :" +ex);
        } finally {
            DatabaseFactory.getInstance().closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "getCompleteInfoForList end");
        return list;
    }

    /**
     * 完成賞情報取得
     * @param  stamprallyId スタンプラリーID
     * @return 完成賞情報
     */
    public CompleteBean getCompleteInfo(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "getCompleteInfo start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        List<CompleteBean> list =new  ArrayList<CompleteBean>();
        CompleteBean data = new CompleteBean();

        try {
            list = completeDao.select(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
            // Exactly one row yields the prize; no row or several rows give null.
            if (list != null && list.size() == 1) {
                data = list.get(0);
            } else {
                LogWrapper.i(LOG_TAG, "getCompleteInfo list is null, or list size error");
                data = null;
            }
        } finally {
            DatabaseFactory.getInstance().closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "getCompleteInfo end");
        return data;
    }

    /**
     * 完成賞情報リスト削除
     */
    public void deleteCompleteInfoList() {
        LogWrapper.i(LOG_TAG, "deleteCompleteInfoList strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Empty condition arrays on both calls; any returned list, even empty, leads to the
            // delete.
            List<CompleteBean> list = completeDao.select(db, new String[] {}, new String[] {});
            if (list != null && list.size() >= 0) {
                completeDao.delete(db, new String[] {}, new String[] {});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteCompleteInfoList list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteCompleteInfoList end");
    }

    /**
    *完成賞情報削除処理.<br />
    * @param stamprallyId スタンプラリーID
    */
    public void deleteCompleteInfo(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "deleteCompleteInfo strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Same gate, restricted to one stamprally_id; only a null list skips the delete.
            List<CompleteBean> list = completeDao.select(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            if (list != null && list.size() >= 0) {
                completeDao.delete(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteCompleteInfo == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteCompleteInfo end");
    }

    /********  スタンプラリー完成  *******/
    /**
     * スタンプラリー完成保存.
     * @param stamprallyId スタンプラリーID
     */
    public void setStamprallyComplete(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "setStamprallyComplete start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        
        db.beginTransaction();
        try {   
            // Inserts a completion row only when none exists, so completing a rally again keeps
            // the first record.
            int count  = stampCompDao.count(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
            LogWrapper.i(LOG_TAG, "setStamprallyComplete count : " +count);
            if(count ==0){
                LogWrapper.d(LOG_TAG, "setStamprallyComplete insert:");
                stampCompDao.insert(db, stamprallyId);
            }else{
                LogWrapper.d(LOG_TAG, "already completed selected stamprally[ ID : " + stamprallyId + " ].");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setStamprallyComplete end");
    }
    
    /**
     * スタンプラリー完成取得
     * @return スタンプラリー完成リスト
     */
    public ArrayList<String> getStamprallyCompleteList() {
        LogWrapper.i(LOG_TAG, "getStamprallyCompleteList strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        // Empty condition arrays; the list of completed rally IDs is returned as the DAO gives it.
        ArrayList<String> list = stampCompDao.select(db, new String[] {}, new String[] {});
        if (list == null || list.size() < 0) {
            LogWrapper.i(LOG_TAG, "getStamprallyCompleteList list == null");
        }

        factory.closeDatabase();
        LogWrapper.i(LOG_TAG, "getStamprallyCompleteList end");
        return list;
    }
    
    /**
     * スタンプラリー完成判定
     * @param stamprallyId     スタンプラリーID
     * @return 完成済み：true, 未完成：false
     */
    public boolean isStamprallyComplete(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "isStamprallyComplete start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        boolean isCompleted = false;
        
        db.beginTransaction();
        try {   
            // Read-only count inside a transaction, in the same open, begin, end and close order
            // as the writers.
            int count  = stampCompDao.count(db, new String[] { "stamprally_id" }, new String[] { stamprallyId });
            LogWrapper.i(LOG_TAG, "isStamprallyComplete count : " +count);
            // Only a count of exactly one means completed: 0 gives false, and so would 2.
            if(count == 1){
                LogWrapper.d(LOG_TAG, "isCompleted");
                isCompleted = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "isStamprallyComplete end");
        return isCompleted;
    }
    
    /**
    *スタンプラリー完成すべて削除処理.<br />
    */
    public void deleteAllStamprallyComplete() {
        LogWrapper.i(LOG_TAG, "deleteAllStamprallyComplete strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            List<String> list = stamprallyJoinDao.select(db, new String[] {}, new String[] {});
            if (list != null && list.size() >= 0) {
                // Empty condition arrays, so the delete is given no condition.
                stampCompDao.delete(db, new String[] {}, new String[] {});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteAllStamprallyComplete list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteAllStamprallyComplete end");
    }

    /**
    *スタンプラリー完成削除処理.<br />
    * @param stamprallyId スタンプラリーID
    */
    public void deleteStamprallyComplete(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "deleteStamprallyComplete strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Any returned list, even empty, leads to the delete of this rally's completion row;
            // only null skips it.
            List<String> list = stampCompDao.select(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            if (list != null && list.size() >= 0) {
                stampCompDao.delete(db, new String[] {"stamprally_id"}, new String[] {stamprallyId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteStamprallyComplete list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteStamprallyComplete end");
    }

    /********  チェックポイント通過 *******/
    /**
     * チェックポイント通過保存.<br/>
     * 
     * @param stamprallyId スタンプラリーID
     * @param data         チェックポイント通過情報
     */
    public void setCheckPointPass(String stamprallyId, CheckpointPassBean data) {
        LogWrapper.i(LOG_TAG, "setCheckPointPass start");

        DatabaseFactory factory = DatabaseFactory.getInstance();  // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {   
            // Counts by the stamprallyId argument and the bean's spot ID, but inserts the bean
            // itself; an existing pass is left unchanged, so the first recorded pass is kept.
            int count  = checkPointPassDao.count(db, new String[] { "stamprally_id", "spot_id" }
                                                                 , new String[] { stamprallyId, data.getSpotId() });
            LogWrapper.i(LOG_TAG, "setCheckPointPass count : " +count);
            if(count ==0){
                LogWrapper.d(LOG_TAG, "setCheckPointPass insert:");
                checkPointPassDao.insert(db, data);
            }else{
                // This branch only logs; no update is made to an already recorded pass.
                LogWrapper.d(LOG_TAG, "already completed selected stamprally[ ID : " + stamprallyId + " ].");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "setCheckPointPass end");
    }

    /**
     * チェックポイント通過リスト取得
     * @param stamprallyId スタンプラリーID
     * @return チェックポイント通過リスト
     */
	public List<CheckpointPassBean> getCheckPointPassList(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "getCheckPointPassList strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        List<CheckpointPassBean> list = new ArrayList<CheckpointPassBean>();
        
        // select_exist takes the rally ID directly rather than column and value arrays; its
        // result, null included, is returned as is.
        list = checkPointPassDao.select_exist(db,stamprallyId);
        if (list == null || list.size() < 0) {
            LogWrapper.i(LOG_TAG, "getCheckPointPassList list == null");
        }

        factory.closeDatabase();
        LogWrapper.i(LOG_TAG, "getCheckPointPassList end");
        return list;
    }

	/**
     * チェックポイント通過取得
     * @param stamprallyId スタンプラリーID
     * @param spotId       スポットID
     * @return チェックポイント通過情報
     */
	public CheckpointPassBean getCheckPointPass(String stamprallyId, String spotId) {
        LogWrapper.i(LOG_TAG, "getCheckPointPassList strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        CheckpointPassBean data = new CheckpointPassBean();
        List<CheckpointPassBean> list = new ArrayList<CheckpointPassBean>();
        
        // A plain read with no transaction; the database is closed after it returns.
        list = checkPointPassDao.select(db, new String[] { "stamprally_id", "spot_id" }
			     							  , new String[] { stamprallyId, spotId });
        if (list == null || list.size() < 0) {
            LogWrapper.i(LOG_TAG, "getCheckPointPass list == null");
        }
        
        // Exactly one row yields the pass; no row or several rows give null.
        if (list != null && list.size() == 1) {
            //チェックポイント通過
            data = list.get(0);
        } else {
            LogWrapper.i(LOG_TAG, "getCheckPointPass list == null or size null");
            data = null;
        }
        
        factory.closeDatabase();
        LogWrapper.i(LOG_TAG, "getCheckPointPassList end");
        return data;
    }

	 /**
     * チェックポイント通過判定
     * @param stamprallyId スタンプラリーID
     * @param spotId       スポットID
     * @return 通過済み：true, 未通過：false
     */
	public boolean isCheckPointPass(String stamprallyId, String spotId) {
        LogWrapper.i(LOG_TAG, "isCheckPointPass start");
        DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
        SQLiteDatabase db = factory.openDatabase();
        boolean isPassed = false;
        
        db.beginTransaction();
        try {   
            // Read-only count on (stamprally_id, spot_id) inside a transaction, in the same shape
            // as the other checks.
            int count  = checkPointPassDao.count(db, new String[] { "stamprally_id", "spot_id" }
            													, new String[] { stamprallyId, spotId });
            LogWrapper.i(LOG_TAG, "isCheckPointPass count : " +count);
            // Only a count of exactly one means passed: 0 gives false, and so would 2.
            if(count == 1){
                LogWrapper.d(LOG_TAG, "isPassed");
                isPassed = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "isCheckPointPass end");
        return isPassed;
	}
	
    /**
    *チェックポイント通過すべて削除処理.<br />
    */
    public void deleteAllCheckPointPass(String stamprallyId) {
        LogWrapper.i(LOG_TAG, "deleteAllCheckPointPass strat");
        DatabaseFactory factory = DatabaseFactory.getInstance(); 
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();

        try {
            // Scoped to one stamprally_id; the select result only decides whether the delete runs.
            List<CheckpointPassBean> list = checkPointPassDao.select(db,new String[]{"stamprally_id"}, new String[]{stamprallyId});
            if (list != null && list.size() >= 0) {
                checkPointPassDao.delete(db,new String[]{"stamprally_id"}, new String[]{stamprallyId});
            } else {
            	LogWrapper.i(LOG_TAG, "deleteAllCheckPointPass list == null");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            DatabaseFactory.getInstance().closeDatabase();
        }
        LogWrapper.i(LOG_TAG,"deleteAllCheckPointPass end");
    }
    
   /**
   *チェックポイント通過削除処理.<br />
   * @param stamprallyId スタンプラリーID
   * @param spotId       スポットID
   */
   public void deleteCheckPointPass(String stamprallyId, String spotId) {
       LogWrapper.i(LOG_TAG, "deleteCheckPointPass strat");
       DatabaseFactory factory = DatabaseFactory.getInstance(); 
       SQLiteDatabase db = factory.openDatabase();
       db.beginTransaction();

       try {
           // Same gate as deleteAllCheckPointPass, narrowed to one spot by adding spot_id to the
           // condition.
           List<CheckpointPassBean> list = checkPointPassDao.select(db,new String[]{"stamprally_id", "spot_id"}, new String[]{stamprallyId, spotId});
           if (list != null && list.size() >= 0) {
               checkPointPassDao.delete(db,new String[]{"stamprally_id", "spot_id"}, new String[]{stamprallyId, spotId});
           } else {
           	LogWrapper.i(LOG_TAG, "deleteCheckPointPass list == null");
           }
           db.setTransactionSuccessful();
       } finally {
           db.endTransaction();
           DatabaseFactory.getInstance().closeDatabase();
       }
       LogWrapper.i(LOG_TAG,"deleteCheckPointPass end");
   }
   
   /********  全部削除 *******/
   /**
    * ローカルのスタンプラリー情報を全て削除する.
    */
   public void deleteAllLocalStamprallyInfo(){
	   // Clears the records written on the device: completions, then checkpoint passes, then
	   // joins. There is no outer transaction, so each call commits on its own, and a failure in a
	   // later one leaves the earlier deletions in place.
	   LogWrapper.i(LOG_TAG, "deleteAllLocalStamprallyInfo");
	   /* ローカルで作成したものを削除 */
	   deleteAllStamprallyComplete();
	   deleteAllCheckPointPass(null);
	   deleteStamprallyJoin(null);
	   LogWrapper.i(LOG_TAG, "deleteAllLocalStamprallyInfo end");
   }
   
   /**
    * 指定したスタンプラリーデータの更新が必要か判断する.
    * @param date データの更新日時
    * @return true: 更新が必要, false: その必要はない
    */
   public boolean isBeforeStamprally(String date, String stamprallyId) {
	   boolean before;
	   try {
		   // Parses the server date with UtilDate.strToDate and passes it, with the table name and
		   // key, to the inherited isBefore.
		   Date xmlDate = UtilDate.strToDate(date);
		   before = isBefore(xmlDate, StamprallyDao.TABLE_NAME, 
				   new String[] { "stamprally_id" }, new String[] { stamprallyId });
	   } catch (ParseException e) {
		   LogWrapper.w(LOG_TAG, e);
		   // An unparsable date gives true, which callers treat as "update needed", so a bad date
		   // does not block a write.
		   before = true;
	   }
	   return before;
   }
   
   /**
    * Same check as isBeforeStamprally against the checkpoint row for (stamprally_id, spot_id);
    * setStamprallyInfo writes a checkpoint only when this returns true, and a ParseException also
    * gives true.
    */
   public boolean isBeforeCheckpoint(String date, String stamprallyId, String spotId) {
	   boolean before;
	   try {
		   Date xmlDate = UtilDate.strToDate(date);
		   before = isBefore(xmlDate, CheckpointDao.TABLE_NAME, 
				   new String[] { "stamprally_id", "spot_id" }, 
				   new String[] { stamprallyId, spotId });
	   } catch (ParseException e) {
		   LogWrapper.w(LOG_TAG, e);
		   before = true;
	   }
	   return before;
   }
   
   /**
    * Same check against the prize row keyed by stamprally_id alone; a ParseException gives true,
    * as in the other two checks.
    */
   public boolean isBeforeComplete(String date, String stamprallyId) {
	   boolean before;
	   try {
		   Date xmlDate = UtilDate.strToDate(date);
		   before = isBefore(xmlDate, CompleteDao.TABLE_NAME, 
				   new String[] { "stamprally_id" }, 
				   new String[] { stamprallyId });
	   } catch (ParseException e) {
		   LogWrapper.w(LOG_TAG, e);
		   before = true;
	   }
	   return before;
   }
   
   /**
    * データステータス設定.<br/>
    * 
    * @param data スタンプラリー情報
    * @param dataStatus データステータス
    */
   public void setDataStatus(StamprallyInfoBean data, int dataStatus) {
       LogWrapper.i(LOG_TAG, "setDataStatus start");
       DatabaseFactory factory = DatabaseFactory.getInstance(); 
       SQLiteDatabase db = factory.openDatabase();

       db.beginTransaction();
       try {
           // Only an existing rally row gets the status; a missing ID is logged and no row is
           // inserted.
           int count = stamprallyDao.count(db, new String[] { "stamprally_id" }, new String[] { data.getStamprallyId() });
           if (count == 0) {
        	   //INSERTしない
           	LogWrapper.i(LOG_TAG, "insert spotId : " + data.getStamprallyId());
           } else {
           	LogWrapper.i(LOG_TAG, "update spotId : " + data.getStamprallyId());
               
               // Writes the status through updateDataStatus, keyed by the bean's rally ID.
               stamprallyDao.updateDataStatus(db, data.getStamprallyId(), dataStatus);
           }
           db.setTransactionSuccessful();
       } finally {
           db.endTransaction();
           DatabaseFactory.getInstance().closeDatabase();
       }
       LogWrapper.i(LOG_TAG, "setDataStatus end");
   }

	/**
	 * スタンプラリーの非表示フラグすべて「非表示」に処理.<br />
	 *
	 */
	public void setHiddenAllCourse() {
	    LogWrapper.i(LOG_TAG, "setHiddenAllCourse");
	    DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
	    SQLiteDatabase db = factory.openDatabase();
	
	    db.beginTransaction();
	    try {
	    	// Null column and value arrays are passed here, unlike the empty arrays used
	    	// elsewhere.
	    	int count = stamprallyDao.count(db, null ,null);
	    	if(count > 0){
	    		// Passes 1 to updateHiddenFlagAll; getStamprallyInfoList reads only rows whose
	    		// hidden column is "0".
	    		stamprallyDao.updateHiddenFlagAll(db, 1);
	    		// Marked successful only when rows exist; with a zero count the transaction ends
	    		// unmarked and nothing is committed.
	    		db.setTransactionSuccessful();
	    	}
	    } finally {
	        db.endTransaction();
	        DatabaseFactory.getInstance().closeDatabase();
	    }
	    LogWrapper.i(LOG_TAG, "setHiddenAllSpots end");
	}
	
	/**
	 * スタンプラリーの非表示フラグ設定.<br />
	 * @param stamprallyId スタンプラリーID
	 * @param hiddenFlag  非表示フラグ
	 */
	public void setHiddenFlag(String stamprallyId, int hiddenFlag) {
	    LogWrapper.i(LOG_TAG, "setHiddenFlag");
	    DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
	    SQLiteDatabase db = factory.openDatabase();
	
	    db.beginTransaction();
	    try {
	    	// Only an existing rally gets the flag; with no matching row the transaction ends
	    	// unmarked.
	    	int count = stamprallyDao.count(db, new String[] {"stamprally_id"} ,new String[] {stamprallyId});
	    	if(count > 0){
	    		// The flag is passed on as given; getStamprallyInfoList lists a rally only while
	    		// its hidden column matches "0".
	    		stamprallyDao.updateHiddenFlag(db, stamprallyId, hiddenFlag);
	    		db.setTransactionSuccessful();
	    	}
	    } finally {
	        db.endTransaction();
	        DatabaseFactory.getInstance().closeDatabase();
	    }
	    LogWrapper.i(LOG_TAG, "setHiddenFlag end");
	}
	
	/**
	 * スタンプラリーの非表示フラグ取得.
	 * @param stamprallyId スタンプラリーID
	 */
	public void getHiddenFlag(String stamprallyId) {
	    LogWrapper.i(LOG_TAG, "getHiddenFlag");
	    DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
	    SQLiteDatabase db = factory.openDatabase();
	
	    db.beginTransaction();
	    try {
	    	// The hidden flag is queried only when the rally row exists.
	    	int count = stamprallyDao.count(db, new String[] {"stamprally_id"} ,new String[] {stamprallyId});
	    	if(count > 0){
	    		stamprallyDao.selectHiddenFlag(db, stamprallyId,0 );
	    	}
	    	db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	        DatabaseFactory.getInstance().closeDatabase();
	    }
	    LogWrapper.i(LOG_TAG, "getHiddenFlag end");
	}
	
	/**
	 * スタンプラリーの表示順更新.
	 * @param stamprallyId スタンプラリーID
	 * @param dispOrder    表示順
	 */
	public void updateDispOrder(String stamprallyId,int dispOrder) {
	    LogWrapper.i(LOG_TAG, "getHiddenFlag");
	    DatabaseFactory factory = DatabaseFactory.getInstance(); // DB操作インスタンスを生成
	    SQLiteDatabase db = factory.openDatabase();
	
	    db.beginTransaction();
	    try {
	    	// Updates only an existing row; unlike setHiddenFlag, the transaction is marked
	    	// successful whether or not a row was found, which commits nothing when the count is
	    	// zero.
	    	int count = stamprallyDao.count(db, new String[] {"stamprally_id"} ,new String[] {stamprallyId});
	    	if(count > 0){
	    		// Writes the new display order through updateDispOrder, keyed by stamprally_id.
	    		stamprallyDao.updateDispOrder(db, stamprallyId, dispOrder);
	    	}
	    	db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	        DatabaseFactory.getInstance().closeDatabase();
	    }
	    LogWrapper.i(LOG_TAG, "getHiddenFlag end");
	}
}
