/*
 * Stores and reads spot records in a local SQLite database, together with each spot's category
 * links, images, custom fields and beacon entries, and clears cached bitmaps for spot images.
 * Write methods get a connection from DatabaseFactory, run inside a transaction, and upsert rows
 * by first counting or selecting matching keys. Read methods fetch spot rows and then attach
 * related lists with further per-spot queries. Methods that call openDatabase also call
 * closeDatabase before returning, even when they call another method that opens the database
 * again. Deletions run child tables before the spot table, and the image cache is cleared while
 * the rows holding its URLs still exist.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.MapLocationDataBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.RelSpotCategoryDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SelectCategoryDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SpotBeaconInfoDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SpotCategoryDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SpotCustomfieldDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SpotDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SpotImageDao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * スポットのデータ操作を行うヘルパークラス
 *
 */
public class SpotDataHelper extends BaseDataHelper {
    /** ログ用 */
    private static final String LOG_TAG = SpotDataHelper.class.getSimpleName();

    /** スポット一覧をDBに補修する */
    private SpotDao spotDao;
    /** スポットIDに紐づく画像を取得 */
    private SpotImageDao spotImageDao;
    /** カテゴリーの情報を取得 */
    private SpotCategoryDao spotCategoryDao;
    /** スポットIDに設定されたカテゴリーIDを取得 */
    private RelSpotCategoryDao relSpotCategoryDao;
    /** 選択されたカテゴリーID取得 */
    private SelectCategoryDao selectCategoryDao;

    /** スポットに紐づくカスタムフィールドの情報をDB登録する */
    private SpotCustomfieldDao spotCustomFieldDao;

    /** スポットIDに紐づくビーコン情報を取得/登録/更新 */
    private SpotBeaconInfoDao spotBeaconInfoDao;

    /** スポットID単位の削除SQL */
    private static final String SPOT_DELETE = "DELETE FROM " + SpotDao.TABLE_NAME + " WHERE spot_id = ?";
    /**
     * Per-spot DELETE statements, each with the spot id as its single bound parameter; the beacon
     * statement names its table directly instead of through a DAO constant.
     */
    private static final String REL_SPOT_CATEGORY_DELETE = "DELETE FROM " + RelSpotCategoryDao.TABLE_NAME + " WHERE spot_id = ?";
    private static final String SPOT_IMAGE_DELETE = "DELETE FROM " + SpotImageDao.TABLE_NAME + " WHERE spot_id = ?";
    private static final String SPOT_CUSTOM_FIELD_DELETE = "DELETE FROM " + SpotCustomfieldDao.TABLE_NAME + " WHERE spot_id = ?";
    private static final String SPOT_BEACON_INFO_DELETE = "DELETE FROM spot_beacon_info WHERE spot_id = ?";

    /** 削除コマンドsqlの順番重要：上位のスポット情報が一番最後 */
    private static final String[] DELETE_TABLE_LIST = {
            SPOT_BEACON_INFO_DELETE,
            SPOT_CUSTOM_FIELD_DELETE,
            SPOT_IMAGE_DELETE,
            REL_SPOT_CATEGORY_DELETE,
            SPOT_DELETE,
    };

    /** SQL */
    private static final String SELECT_BY_CATEGORY_SQL;
    static {
        /** SQLStringBuilder */
        StringBuilder selectSb = new StringBuilder();
        // Column list for getListByCategory. spot_id and update_date are qualified with the spot
        // table because that query also joins the category link table, which has its own spot_id.
        // The trailing space lets the FROM clause be appended directly.
        selectSb.append("SELECT DISTINCT ");
        selectSb.append(SpotDao.TABLE_NAME).append(".spot_id, ");
        selectSb.append("lang_code, ");
        selectSb.append("data_status, ");
        selectSb.append("name, ");
        selectSb.append("summary, ");
        selectSb.append("description, ");
        selectSb.append("address, ");
        selectSb.append("hash_tag, ");
        selectSb.append("latitude, ");
        selectSb.append("longitude, ");
        selectSb.append(SpotDao.TABLE_NAME).append(".update_date ");
        /** カテゴリを絞り込み条件とするSQL */
        SELECT_BY_CATEGORY_SQL = selectSb.toString();
    }
    /**
     * Passed to CheckLocale in getCategoryList, so category rows are queried for the current app
     * language.
     */
    private Context mContext;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public SpotDataHelper(Context context) {
        super(context);
        // Each DAO receives the database as an argument on every call, so the DAOs hold no
        // connection and every method opens its own.
        spotDao = new SpotDao();
        spotImageDao = new SpotImageDao();
        spotCategoryDao = new SpotCategoryDao();
        relSpotCategoryDao = new RelSpotCategoryDao();
        selectCategoryDao = new SelectCategoryDao();
        spotCustomFieldDao = new SpotCustomfieldDao();
        spotBeaconInfoDao = new SpotBeaconInfoDao();
        mContext = context;
    }

    /**
     * サーバーから取得した一覧をDB保存する
     *
     * @param list
     */
    public void setList(List<SpotInfoBean> list) {

        // Saves a server list in one outer transaction. For each spot it adds missing category
        // links and upserts images, then inserts or updates the spot row, then upserts beacons by
        // spot id and sequence number. Links or beacons missing from the list are left in place,
        // unlike setData, which replaces them. If anything throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the batch.
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            for (SpotInfoBean spot : list) {
                // カテゴリー情報がある場合のみカテゴリーと画像を登録
                if (spot.getRelSpotCategoryList() != null) {
                    // カテゴリーを登録
                    for (SpotCategoryBean spotCategory : spot.getRelSpotCategoryList()) {
                        // A link is inserted only when no row for this spot and category pair
                        // exists, so repeated syncs never duplicate it. For example, an already
                        // linked category gives count 1 and is skipped.
                        int count = relSpotCategoryDao.count(db, new String[] {"spot_id","spot_category_id"},
                                new String[] {spot.getSpotId(), spotCategory.getSpotCategoryId()});
                        if (count == 0) {
                            relSpotCategoryDao.insert(db, spot.getSpotId(), spotCategory.getSpotCategoryId());
                        }
                        // Sub-categories are stored as flat links to the same spot and checked the
                        // same way. getSpotCategoryList must return a list here, because a
                        // for-each over null throws.
                        for (SpotCategoryBean spotSubCategory : spotCategory.getSpotCategoryList()) {
                            int subCount = relSpotCategoryDao.count(db, new String[] {"spot_id","spot_category_id"},
                                    new String[] {spot.getSpotId(), spotSubCategory.getSpotCategoryId()});
                            if (subCount == 0) {
                                relSpotCategoryDao.insert(db, spot.getSpotId(), spotSubCategory.getSpotCategoryId());
                            }
                        }
                    }

                    // スポットの画像を登録
                    for (SpotImageBean spotImageBean : spot.getSpotImageList()) {
                        LogWrapper.d(LOG_TAG, "setImage");
                        // Images are written only when the category list is present. setImage
                        // opens the database and its own transaction on each call, and matches
                        // rows by spot id and display order.
                        setImage(spot.getSpotId(), spotImageBean);
                    }
                }

                // スポット登録
                int spotCount = spotDao.count(db, new String[] {"spot_id"},
                        new String[] {spot.getSpotId()});
                // Spot rows use the list variants insertForList and updateForList, while setDetail
                // uses the full insert and update.
                if (spotCount == 0) {
                    LogWrapper.d(LOG_TAG, "insert:" + spot.getSpotId());
                    spotDao.insertForList(db, spot);
                } else {
                    LogWrapper.d(LOG_TAG, "update:" + spot.getSpotId());
                    spotDao.updateForList(db, spot);
                }

                // ビーコン情報登録/更新
                for (SpotBeaconInfoBean beacon : spot.getSpotBeaconInfoList()) {
                    // Beacon rows are matched by spot_id and seq_no, with the sequence number
                    // turned into text for binding. The spot id comes from the beacon bean, not
                    // from the enclosing spot.
                    int count = spotBeaconInfoDao.count(db, new String[] {"spot_id", "seq_no"},
                            new String[] {beacon.getSpotId(), Integer.toString(beacon.getSeqNo())});
                    if(count == 0){
                        LogWrapper.d(LOG_TAG, "insert:" + beacon.getSpotId()+ "/" + beacon.getSeqNo());
                        spotBeaconInfoDao.insert(db, beacon);
                    } else {
                        LogWrapper.d(LOG_TAG, "update:" + beacon.getSpotId()+ "/" + beacon.getSeqNo());
                        spotBeaconInfoDao.update(db, beacon);
                    }
                }

            }

            // Reached only when every spot was written. Without this call, endTransaction discards
            // all writes made above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closing in finally keeps each open paired with a close even when a write throws.
            dbFactory.closeDatabase();
        }
    }

    /**
     * DBからスポット一覧を取得
     *
     * @return SpotInfoBean_arry
     */
    public List<SpotInfoBean> getList() {
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        // Loads only spots whose hidden column is 0. It then runs one category query, one image
        // query and one beacon query per spot, so the number of queries grows with the number of
        // spots.
        List<SpotInfoBean> list = spotDao.select(db, new String[]{"hidden"},
                new String[]{"0"});

        for (SpotInfoBean bean : list) {
            LogWrapper.d(LOG_TAG, "get spot:" + bean.getSpotId());

            // getCategoryList opens and closes the database again while this method still holds it
            // open.
            ArrayList<SpotCategoryBean> categoryList = getCategoryList(bean.getSpotId());
            bean.setRelSpotCategoryList(categoryList);
            // The casts assume the DAO select methods return ArrayList instances.
            ArrayList<SpotImageBean> images = (ArrayList<SpotImageBean>)spotImageDao.select(db, new String[] {"spot_id"}, new String[] {bean.getSpotId()});
            bean.setSpotImageList(images);
            ArrayList<SpotBeaconInfoBean> beacons = (ArrayList<SpotBeaconInfoBean>)spotBeaconInfoDao.select(db, new String[] {"spot_id"}, new String[] {bean.getSpotId()});
            bean.setSpotBeaconInfoList(beacons);
        }
        dbFactory.closeDatabase();
        return list;
    }

    /**
     * 表示スポット情報取得
     *
     * @param ctgIdStr カテゴリID
     * @param locationData Map位置情報データ
     * @param bitflg 表示可否フラグ
     * @param langCode 言語コード
     * @return スポット情報リスト
     */
    public List<SpotInfoBean> getListByCategory(String ctgIdStr, MapLocationDataBean locationData, int bitflg, String langCode) {

        // SQL文を定義
        String selectSql    = SELECT_BY_CATEGORY_SQL;
        // An implicit join of the spot table and the link table. Before GROUP BY, a spot appears
        // once per matching link row, and only spots with at least one link row can appear at all.
        String fromSql      = "FROM " + SpotDao.TABLE_NAME + ", " + RelSpotCategoryDao.TABLE_NAME + " ";
        // Only visible spots are kept. Latitude BETWEEN bottom AND top and longitude BETWEEN left
        // AND right are appended below as text; SQL BETWEEN matches nothing when its lower bound
        // exceeds its upper bound.
        String whereSql     = "WHERE " + SpotDao.TABLE_NAME + ".spot_id = " + RelSpotCategoryDao.TABLE_NAME + ".spot_id "
                + "AND " + SpotDao.TABLE_NAME + ".hidden = 0 " ;

        // 選択カテゴリ条件作成
        String temp = createCategoryWhere(ctgIdStr);
        // createCategoryWhere returns an empty string when no ids are given. In that case the
        // category filter is left out and any linked, visible spot in range matches.
        if (! "".equals(temp)) {
            // When the lowest bit of bitflg is clear and ids were given, the HAVING clause built
            // below demands one link row per listed id. For ids "3,5,8" it becomes HAVING COUNT >=
            // 3, so only spots linked to all three categories remain. This relies on link pairs
            // being unique, which the insert paths keep by counting first. With the bit set, one
            // match is enough.
            whereSql += "AND ";
            whereSql += "(" + temp + ")";
        }

        // 展開情報を条件に追加
        whereSql += " AND " + SpotDao.TABLE_NAME + ".latitude BETWEEN " + locationData.bottom + " AND "
                + locationData.top + " AND " + SpotDao.TABLE_NAME + ".longitude BETWEEN " + locationData.left
                + " AND " + locationData.right;

        // 言語コードを条件に追加
        whereSql += " AND " + SpotDao.TABLE_NAME + ".lang_code = ?";

        // グループ化条件作成
        String groupBySql   = " GROUP BY " + SpotDao.TABLE_NAME + ".spot_id";

        // 全カテゴリ条件式追加
        if (((bitflg & 0x01) == 0) && (!TextUtils.isEmpty(ctgIdStr))) {
            // 全カテゴリ表示オフかつカテゴリ絞り込み有効
            groupBySql += " HAVING COUNT(" + SpotDao.TABLE_NAME + ".spot_id) >= " + getCategoryLength(ctgIdStr);
        }

        // グリッド内の優先順位付け
        String orderBySql  = " ORDER BY "
                + "(" + locationData.centerY + " - latitude)"
                + " * (" + locationData.centerY + " - latitude)"
                + " + (" + locationData.centerX + " - longitude)"
                + " * (" + locationData.centerX + " - longitude)"
                + " ASC";

        // 各条件をつなげる
        String sql = selectSql + fromSql + whereSql + groupBySql + orderBySql;

        // DEBUG出力
        LogWrapper.d(LOG_TAG, "sql = [" + sql + "]");

        // SQL実行
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        // The assembled SQL is logged above before it runs; the database stays open until the
        // cursor loop ends.
        SQLiteDatabase db = dbFactory.openDatabase();
        List<SpotInfoBean> list = new ArrayList<SpotInfoBean>();
        Cursor c = null;

        try {

            // langCode is bound to the only ? placeholder. String.valueOf turns a null value into
            // the text "null" rather than a SQL NULL.
            c = db.rawQuery(sql, new String[] {String.valueOf(langCode)});
            c.moveToFirst();

            // The loop runs exactly getCount times starting from the first row, so an empty result
            // gives an empty list.
            int count = c.getCount();

            // Rows arrive nearest first, because ORDER BY sorts by squared degree difference from
            // the map centre. For example, centre (35.0, 139.0) and spot (35.1, 139.2) give 0.01 +
            // 0.04 = 0.05. That order is kept in the returned list.
            for (int i = 0; i < count; i++) {

                // getDistanceBetween fills this array, and only its first element is stored as the
                // spot's range.
                float[] results = new float[3];
                SpotInfoBean data = new SpotInfoBean();

                data.setSpotId(c.getString(c.getColumnIndex("spot_id")));
                data.setDataStatus(c.getInt(c.getColumnIndex("data_status")));
                data.setName(c.getString(c.getColumnIndex("name")));
                data.setSummary(c.getString(c.getColumnIndex("summary")));
                double latitude = c.getDouble(c.getColumnIndex("latitude"));
                double longitude = c.getDouble(c.getColumnIndex("longitude"));
                data.setLatitude(latitude);
                data.setLongitude(longitude);
                data.setDescription(c.getString(c.getColumnIndex("description")));
                data.setLangCode(c.getString(c.getColumnIndex("lang_code")));
                data.setAddress(c.getString(c.getColumnIndex("address")));
                data.setHashtag(c.getString(c.getColumnIndex("hash_tag")));
                data.setUpdateDate(c.getString(c.getColumnIndex("update_date")));

                // 中央からの距離計算
                MapUtils.getDistanceBetween(locationData.centerY, locationData.centerX, latitude, longitude, results);
                data.setRange(results[0]);

                // スポットのカテゴリ
                ArrayList<SpotCategoryBean> categoryList = getCategoryList(data.getSpotId());
                data.setRelSpotCategoryList(categoryList);

                // スポットの画像
                ArrayList<SpotImageBean> images = (ArrayList<SpotImageBean>) spotImageDao.select(db, new String[] {"spot_id"}, new String[] {data.getSpotId()});
                data.setSpotImageList(images);
                ArrayList<SpotBeaconInfoBean> beacons = (ArrayList<SpotBeaconInfoBean>) spotBeaconInfoDao.select(db, new String[] {"spot_id"}, new String[] {data.getSpotId()});
                data.setSpotBeaconInfoList(beacons);
                // データを追加
                list.add(data);
                // Advancing at the end of each pass keeps the cursor row in step with i.
                c.moveToNext();
            }
        } finally {
            // The cursor is closed before the database is released. c stays null only when
            // rawQuery itself threw.
            if(c != null){
                c.close();
            }
            dbFactory.closeDatabase();
        }

        return list;
    }

    /**
     * カテゴリをクエリの条件に組み込む.
     *
     * @param ctgIdStr カテゴリID
     * @return カテゴリをクエリの条件
     */
    private String createCategoryWhere(String ctgIdStr) {

        // Builds "<link table>.spot_category_id IN (ids) " from the comma-separated id text, which
        // is inserted as given. ctgIdStr must therefore already be list text such as "3,5,8". An
        // empty or null string gives an empty result.
        StringBuilder temp = new StringBuilder();

        if (! TextUtils.isEmpty(ctgIdStr)) {
            if (! temp.toString().equals("")) {
                temp.append("OR ");
            }
            temp.append(RelSpotCategoryDao.TABLE_NAME).append(".spot_category_id IN (").append(ctgIdStr).append(") ");
        }

        return temp.toString();
    }

    /**
     * 全カテゴリー取得条件数
     *
     * @return カテゴリID数
     */
    private int getCategoryLength(String ctgIdStr) {

        // Counts ids by splitting on commas: "3,5,8" gives 3, and an empty or null string gives 0.
        // String.split drops trailing empty parts, so "3,5," gives 2.
        int length = 0;

        if (! TextUtils.isEmpty(ctgIdStr)) {

            String[] ctgIdArray = ctgIdStr.split(",");
            length = ctgIdArray.length;
        }
        return length;
    }

    /**
     * サーバーから取得したスポットをDB保存する
     *
     * @param data スポット情報
     */
    public void setData(SpotInfoBean data) {

        // Saves one spot in a single transaction. When a category list is present, its links are
        // replaced. The spot row is then inserted or updated, and its beacons are deleted and
        // reinserted. Images and custom fields are not written here.
        LogWrapper.i(LOG_TAG, "setData");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            if (data.getRelSpotCategoryList() != null) {
                LogWrapper.i(LOG_TAG, "data.getRelSpotCategoryList() != null");

                int spot_count = relSpotCategoryDao.count(db, new String[] {"spot_id"},
                        new String[] {data.getSpotId()});

                // Existing links are removed before reinserting, so categories dropped on the
                // server disappear locally. The count only avoids a delete that would find
                // nothing.
                if (spot_count != 0) {
                    relSpotCategoryDao.delete(db, new String[] {"spot_id"},
                            new String[] {data.getSpotId()});
                }

                for (SpotCategoryBean spotCategoryBean : data.getRelSpotCategoryList()) {

                    // After the delete this count is zero, unless the same category appears twice
                    // in the list; in that case the second one is skipped.
                    int count = relSpotCategoryDao.count(db, new String[] {"spot_id","spot_category_id"},
                            new String[] {data.getSpotId(), spotCategoryBean.getSpotCategoryId()});

                    if (count == 0) {
                        LogWrapper.i(LOG_TAG, "relSpotCategoryDao.insert spotId :" + data.getSpotId());
                        relSpotCategoryDao.insert(db, data.getSpotId(), spotCategoryBean.getSpotCategoryId());
                    } else {
                        LogWrapper.i(LOG_TAG, "relSpotCategoryDao. do not update");
                    }

                    // Sub-category links are added beside their parent's link, with the same
                    // duplicate check.
                    for (SpotCategoryBean subCategoryBean : spotCategoryBean.getSpotCategoryList()) {

                        int category_count = relSpotCategoryDao.count(db, new String[] {"spot_id","spot_category_id"},
                                new String[] {data.getSpotId(), subCategoryBean.getSpotCategoryId()});

                        if (category_count == 0) {
                            LogWrapper.i(LOG_TAG, "relSpotCategoryDao.insert spotId :" + data.getSpotId());
                            relSpotCategoryDao.insert(db, data.getSpotId(), subCategoryBean.getSpotCategoryId());
                        } else {
                            LogWrapper.i(LOG_TAG, "relSpotCategoryDao. do not update");
                        }


                    }
                }
            }

            // スポット登録/更新
            int spot_count = spotDao.count(db, new String[] {"spot_id"},
                    new String[] {data.getSpotId()});

            // Spot upsert keyed by spot_id alone, using the same list variants as setList.
            if (spot_count == 0) {
                LogWrapper.d(LOG_TAG, "insert spotId:" + data.getSpotId());
                spotDao.insertForList(db, data);
            } else {
                LogWrapper.d(LOG_TAG, "update spotId:" + data.getSpotId());
                spotDao.updateForList(db, data);
            }

            // ビーコン情報の登録：すべて消去して登録
            spotBeaconInfoDao.delete(db, new String[] {"spot_id"}, new String[] {data.getSpotId()});
            // Beacons are replaced as a whole: the delete above clears every row for the spot,
            // then each bean is inserted. getSpotBeaconInfoList must return a list, not null.
            for (SpotBeaconInfoBean sbib : data.getSpotBeaconInfoList()) {
                LogWrapper.d(LOG_TAG, "insert:" + sbib.getSpotId() + "/" + sbib.getSeqNo());
                spotBeaconInfoDao.insert(db, sbib);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
            LogWrapper.d(LOG_TAG, "setData end");
        }
    }


    /**
     * DBを登録更新する
     * (詳細データ取得時)
     * @param spot スポット詳細クラス
     */
    public void setDetail(SpotInfoBean spot) {
        LogWrapper.d(LOG_TAG, "setDetail start");

        // Writes a spot's full detail in one transaction. It rebuilds category links, writes
        // images, replaces custom fields, then inserts or updates the spot row with the full
        // insert and update. The nested setImage and setCustomFiled calls each open their own
        // transaction inside this one.
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            int cat_count = relSpotCategoryDao.count(db, new String[] {"spot_id"},
                    new String[] {spot.getSpotId()});

            // Links are deleted first so the rebuilt set matches the detail data exactly.
            if (cat_count != 0) {
                relSpotCategoryDao.delete(db, new String[] {"spot_id"},
                        new String[] {spot.getSpotId()});
            }

            // カテゴリーの登録
            ArrayList<SpotCategoryBean> ctglist = spot.getRelSpotCategoryList();
            // getRelSpotCategoryList must return a list here; setData checks for null, but this
            // method iterates it directly.
            for (SpotCategoryBean spotCategoryBean : ctglist) {

                int count = relSpotCategoryDao.count(db, new String[] {"spot_id","spot_category_id"},
                        new String[] {spot.getSpotId(), spotCategoryBean.getSpotCategoryId()});

                LogWrapper.d(LOG_TAG, "rel count " + count);

                if (count == 0) {
                    LogWrapper.d(LOG_TAG, "relSpotCategoryDao.insert");
                    relSpotCategoryDao.insert(db, spot.getSpotId(), spotCategoryBean.getSpotCategoryId());
                }

                for (SpotCategoryBean subCategoryBean : spotCategoryBean.getSpotCategoryList()) {

                    int category_count = relSpotCategoryDao.count(db, new String[] {"spot_id","spot_category_id"},
                            new String[] {spot.getSpotId(), subCategoryBean.getSpotCategoryId()});


                    LogWrapper.d(LOG_TAG, "rel count " + category_count);

                    // Sub-categories with an empty id are skipped, so no link with an empty
                    // category id is stored.
                    if (TextUtils.isEmpty(subCategoryBean.getSpotCategoryId())) {
                        // 子カテゴリ部分が空だったらスキップ
                        continue;
                    }

                    if (category_count == 0) {
                        LogWrapper.d(LOG_TAG, "relSpotCategoryDao.insert");
                        relSpotCategoryDao.insert(db, spot.getSpotId(), subCategoryBean.getSpotCategoryId());
                    }
                }
            }

            // スポットの画像登録
            int img_cnt = spotImageDao.count(db, new String[] {"spot_id"},
                    new String[] {spot.getSpotId()});
            // サーバー側の画像数とDBのデータ数を比較
            if (img_cnt > spot.getSpotImageList().size()) {
                // All images for the spot are deleted only when the database holds more rows than
                // the server list. For example, 5 stored and 3 received deletes all 5, then
                // inserts 3. With 2 stored and 3 received, the rows stay and setImage updates or
                // inserts each one by display order.
                spotImageDao.delete(db, new String[] {"spot_id"},
                        new String[] {spot.getSpotId()});
            }
            ArrayList<SpotImageBean> imglist = spot.getSpotImageList();
            for (SpotImageBean spotImageBean : imglist) {
                LogWrapper.d(LOG_TAG, "setImage");
                // Each setImage call sets the spot id on the bean and upserts it.
                setImage(spot.getSpotId(), spotImageBean);
            }

            // カスタムフィールドの登録
            int cf_cnt = spotCustomFieldDao.count(db, new String[] {"spot_id"},
                    new String[] {spot.getSpotId()});

            // Custom fields are always cleared for the spot before writing, so the count checks in
            // setCustomFiled find nothing and insert each entry.
            if (cf_cnt > 0) {
                spotCustomFieldDao.delete(db, new String[] {"spot_id"},
                        new String[] {spot.getSpotId()});
            }

            if ((spot.getSpotCustomfieldList() != null) && (spot.getSpotCustomfieldList().size() > 0)) {
                // Called only for a non-empty list; with none, the spot ends up with no custom
                // field rows.
                setCustomFiled(spot);
            }

            // スポットの登録
            int count = spotDao.count(db, new String[] {"spot_id"},
                    new String[] {spot.getSpotId()});

            LogWrapper.d(LOG_TAG, "spot count " + count);

            // The full insert and update are used here, not the list variants used by setList and
            // setData.
            if (count == 0) {
                LogWrapper.d(LOG_TAG, "insert");
                spotDao.insert(db, spot);

            } else {
                LogWrapper.d(LOG_TAG, "update");
                spotDao.update(db, spot);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }

        LogWrapper.d(LOG_TAG, "setDetail end");
    }

    /**
     * スポットデータステータスを更新する
     * @param spot スポット詳細クラス
     * @param dataStatus スポットデータステータス
     */
    public void setDataStatus(SpotInfoBean spot, int dataStatus) {
        LogWrapper.i(LOG_TAG, "setDataStatus");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            // Only a spot that is already stored has its status changed. When none exists, the
            // branch only logs, and the empty transaction commits nothing.
            int count = spotDao.count(db, new String[] {"spot_id"},
                    new String[] {spot.getSpotId()});

            if (count == 0) {
                LogWrapper.i(LOG_TAG, "insert spotId : " + spot.getSpotId());
            } else {
                LogWrapper.i(LOG_TAG, "update spotId : " + spot.getSpotId());
                spotDao.updateDataStatus(db, spot.getSpotId(), dataStatus);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }
    }

    /**
     * DBを取得
     *
     * @param spotId スポットID
     * @return スポット詳細
     */
    public SpotInfoBean getDetail(String spotId) {
        // Returns the first row with this spot id, or null when there is none, with categories,
        // images and custom fields attached. Beacons are not loaded here, unlike getList and
        // getListByCategory.
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        SpotInfoBean spot = null;
        List<SpotInfoBean> list = spotDao.select(db, new String[] {"spot_id"},
                new String[] {spotId});
        if (list.size() > 0) {
            spot = list.get(0);

            spot.setRelSpotCategoryList(getCategoryList(spot.getSpotId()));

            ArrayList<SpotImageBean> images = (ArrayList<SpotImageBean>)spotImageDao.select(db, new String[] {"spot_id"}, new String[] {spotId});
            spot.setSpotImageList(images);

            List<SpotCustomfieldBean> customField = getCustomField(spot.getSpotId());

            // The cast assumes getCustomField returns an ArrayList.
            spot.setSpotCustomfieldList((ArrayList<SpotCustomfieldBean>) customField);
        }
        dbFactory.closeDatabase();

        return spot;
    }

    /**
     * DBを取得
     *
     * @param spotId スポットID
     * @param langCode 言語コード
     * @return スポット詳細
     */
    public SpotInfoBean getDetail(String spotId,String langCode) {
        // Same as the one-argument form, except the spot row must also match langCode. Images and
        // custom fields are still looked up by spot id alone.
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        SpotInfoBean spot = null;
        List<SpotInfoBean> list = spotDao.select(db, new String[] {"spot_id","lang_code"},
                new String[] {spotId,langCode});
        if (list.size() > 0) {
            spot = list.get(0);

            spot.setRelSpotCategoryList(getCategoryList(spot.getSpotId()));

            ArrayList<SpotImageBean> images = (ArrayList<SpotImageBean>)spotImageDao.select(db, new String[] {"spot_id"}, new String[] {spotId});
            spot.setSpotImageList(images);

            List<SpotCustomfieldBean> customField = getCustomField(spot.getSpotId());

            spot.setSpotCustomfieldList((ArrayList<SpotCustomfieldBean>) customField);
        }
        dbFactory.closeDatabase();

        return spot;
    }

    /**
     * Removes one spot and its dependent rows in one transaction, running DELETE_TABLE_LIST in
     * order so child tables go before the spot table. It returns false on an SQLException, and the
     * finally block still ends the transaction without success, so every delete is rolled back. An
     * id with no rows still returns true.
     */
    public boolean delete(String spotId) {

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            for(String sql: DELETE_TABLE_LIST) {
                // A statement is compiled for each table. Bind indexes start at 1, hence the
                // pre-increment from 0.
                SQLiteStatement deleteStmt = db.compileStatement(sql);
                int bind = 0;
                deleteStmt.bindString(++bind, spotId);
                deleteStmt.execute();
                deleteStmt.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }

        return true;
    }

    /**
     * カテゴリーの取得
     *
     * @param spotId スポットID
     * @return カテゴリーの取得
     */
    public ArrayList<SpotCategoryBean> getCategoryList(String spotId) {

        // Builds a two-level tree from the flat link rows. Rows with an empty main category id
        // become top-level entries. Every other row is attached to the top-level entry whose spot
        // category id equals its main category id. Rows whose parent is not linked to this spot
        // are left out of the result.
        ArrayList<SpotCategoryBean> master = new ArrayList<SpotCategoryBean>();
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        // DB操作
        try {
            List<SpotCategoryBean> tscbList =
                    relSpotCategoryDao.selectCategory(db, spotId, CheckLocale.getCurrentAppLanguage(mContext));
            for ( SpotCategoryBean scbList : tscbList) {
                if ( TextUtils.isEmpty(scbList.getMainCategoryId())){
                    // masterBean is the same object as scbList, so addSpotCategory adds children
                    // to the bean taken from the DAO list.
                    SpotCategoryBean masterBean = scbList;
                    for ( SpotCategoryBean subBean : tscbList) {
                        // Top-level rows and parents without an id are skipped, so a row is never
                        // compared against an empty parent id.
                        if (TextUtils.isEmpty(subBean.getMainCategoryId()) || TextUtils.isEmpty(scbList.getSpotCategoryId())) {
                            continue;
                        }

                        if ( subBean.getMainCategoryId().equals(scbList.getSpotCategoryId()) ) {
                            masterBean.addSpotCategory(subBean);
                        }

                    }
                    master.add(masterBean);
                }
            }
            // 表示順にソートする
            Collections.sort(master, new Comparator<SpotCategoryBean>() {
                @Override
                public int compare(SpotCategoryBean lhs, SpotCategoryBean rhs) {
                    // Ascending display order. For example, orders 3 and 1 give 2, so the entry
                    // with order 1 comes first.
                    return (lhs.getDispOrder() - rhs.getDispOrder());
                }

            });
        } finally {
            // Closing in finally keeps the open and close paired even when the category query
            // throws.
            dbFactory.closeDatabase();
        }

        return master;
    }

    /**
     * 画像をDB登録・更新する
     *
     * @param spotId スポットID
     * @param stImg スポット画像情報
     */
    public void setImage(String spotId, SpotImageBean stImg) {
        LogWrapper.i(LOG_TAG, "setImage");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            // Upserts one image keyed by spot id and display order: an empty lookup inserts,
            // otherwise the existing row is updated.
            List<SpotImageBean> list = spotImageDao.select(db, new String[]{"spot_id", "disp_order"},
                    new String[]{spotId, Integer.toString(stImg.getDispOrder())});

            // The bean's spot id is overwritten with spotId before writing, so the caller's bean
            // is changed too.
            stImg.setSpotId(spotId);
            if (list.size() == 0) {
                // DBのデータに存在しない場合は、登録を行う
                LogWrapper.i(LOG_TAG, "setImage insert");
                spotImageDao.insert(db, stImg);
            } else {
                // DBに登録されている場合は、更新をする
                LogWrapper.i(LOG_TAG, "setImage update");
                spotImageDao.update(db, stImg);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }
    }

    /**
     * Spotの画像を取得
     *
     * @param spotId スポットID
     * @return List<SpotImageBean> スポット画像リスト
     */
    public List<SpotImageBean> getImage(String spotId) {
        LogWrapper.i(LOG_TAG, "setImage");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        // Starts as an empty list and is replaced by whatever the DAO returns.
        List<SpotImageBean> imageList = new ArrayList<SpotImageBean>();

        try {
            /** DBから取得 */
            imageList = spotImageDao.select(db, new String[] { "spot_id" }, new String[]{spotId});
        } finally {
            dbFactory.closeDatabase();
        }

        return imageList;
    }

    /**
     * setCustomField カスタムフィールドをDBに登録する。
     * @param spot スポット情報
     */
    public void setCustomFiled(SpotInfoBean spot) {

        LogWrapper.i(LOG_TAG, "setCustomFiled start");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {

            // Each entry is matched by spot id and display order, inserted when absent and updated
            // otherwise. A null list commits an empty transaction.
            ArrayList<SpotCustomfieldBean> ctlist = spot.getSpotCustomfieldList();
            if(ctlist != null) {

                for (SpotCustomfieldBean spotCustomfieldBean : ctlist) {
                    LogWrapper.i(LOG_TAG, "custom dispOrder : " + spotCustomfieldBean.getDispOrder());
                    int count = spotCustomFieldDao.count(db, new String[]{"spot_id", "disp_order"},
                            new String[]{spot.getSpotId(), Integer.toString(spotCustomfieldBean.getDispOrder())});
                    LogWrapper.i(LOG_TAG, "custom count : " + count);
                    if (count == 0) {
                        LogWrapper.d(LOG_TAG, "custom insert:" + spot.getSpotId());
                        // The bean is written as given; unlike setImage, its spot id is not set
                        // from spot here.
                        spotCustomFieldDao.insert(db, spotCustomfieldBean);
                    } else {
                        LogWrapper.d(LOG_TAG, "custom update:" + spot.getSpotId());
                        spotCustomFieldDao.update(db, spotCustomfieldBean);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "setCustomFiled end");

    }

    /**
     * getCustomField カスタムフィールドを取得
     *
     * @param spotId スポットID
     * @return カスタムフィールドリスト
     */
    public List<SpotCustomfieldBean> getCustomField(String spotId) {

        LogWrapper.i(LOG_TAG, "getCustomField strat");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        // The DAO result is returned unchanged; the check below only logs and never replaces the
        // list.
        List<SpotCustomfieldBean> list = spotCustomFieldDao.select(db, new String[] { "spot_id" }, new String[]{spotId});
        if (list == null || list.size() < 0) {
            // There isn't the custom field.
            LogWrapper.i(LOG_TAG, "getCustomField list == null");
        }
        dbFactory.closeDatabase();

        LogWrapper.i(LOG_TAG, "getCustomField end");

        return list;
    }

    /**
     * 全スポットを非表示にする。
     */
    public void setHiddenAllSpots() {
        LogWrapper.i(LOG_TAG, "setHiddenAllSpots");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            // With no spots, the transaction ends without success and nothing is written.
            // Otherwise every spot's hidden flag becomes 1, and getList and getListByCategory then
            // skip those spots through their hidden = 0 filter.
            int count = spotDao.count(db, null, null);
            if (count > 0) {
                // 全スポットを更新
                spotDao.updateHiddenFlagAll(db, 1);
                db.setTransactionSuccessful();
            }

        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "setHiddenAllSpots end");
    }

    /**
     * スポットの表示設定
     *
     * @param spotId スポットID
     * @param hiddenValue 表示フラグ
     */
    public void setHiddenFlag(String spotId, int hiddenValue) {
        LogWrapper.i(LOG_TAG, "setHiddenFlag");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        db.beginTransaction();

        try {
            // Only an existing spot is updated. For an unknown id, the transaction ends without
            // success and nothing changes.
            int count = spotDao.count(db, new String[]{"spot_id"}, new String[]{spotId});
            if (count > 0) {
                // 特定スポットのみ更新
                spotDao.updateHiddenFlag(db, spotId, hiddenValue);
                db.setTransactionSuccessful();
            }

        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "setHiddenFlag end");
    }

    /**
     * 現在のスポットデータの最終更新日時より、新しい日時のデータか判定する。
     *
     * @param updateDate 現在のスポットデータの最終更新日時
     * @param spotId スポットID
     * @return true:すべての更新対象、false:以外
     */
    public boolean isBeforeSpot(String updateDate, String spotId) {
        boolean result = false;

        try {
            // Parses the server update date and passes it to the inherited isBefore check against
            // the stored spot row. A date that cannot be parsed is logged and yields true, so the
            // spot is treated as due for update.
            Date xmlDate = UtilDate.strToDate(updateDate);
            if(isBefore(xmlDate, SpotDao.TABLE_NAME, new String[]{"spot_id"},
                    new String[] { spotId })) {
                result = true;
            }
        } catch (ParseException e) {
            LogWrapper.w(LOG_TAG, e);
            result = true;
        }

        return result;
    }

    /**
     * スポット画像にキャッシュデータを削除する。
     *
     * @param db SQLiteDatabase
     * @return true：成功 false:失敗
     */
    public boolean deleteSpotImageCache(SQLiteDatabase db) {
        // Passes null as the spot id, which the three-argument form forwards to both URL queries;
        // deleteAllSpotData uses this form.
        return deleteSpotImageCache(db, null);
    }

    /**
     * スポット画像にキャッシュデータを削除する。
     *
     * @param spotId スポットID
     * @return true：成功 false:失敗
     */
    public boolean deleteSpotImageCache(@Nullable String spotId) {
        LogWrapper.i(LOG_TAG, "deleteSpotImageCache Start(" + spotId + ")");

        // Opens its own connection and turns any exception into a false result, whereas the
        // three-argument form lets exceptions propagate.
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        boolean ret = false;

        try {
            ret = deleteSpotImageCache(db, spotId);
        } catch (Exception e) {
            LogWrapper.e(LOG_TAG, e.toString(), e);
        } finally {
            dbFactory.closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "deleteSpotImageCache End(" + ret + ")");

        return ret;
    }

    /**
     * スポット画像にキャッシュデータを削除する。
     *
     * @param db SQLiteDatabase
     * @param spotId スポットID 省略可
     * @return true：成功 false:失敗
     */
    public boolean deleteSpotImageCache(SQLiteDatabase db, @Nullable String spotId) {
        LogWrapper.d(LOG_TAG, "deleteSpotImageCache Start(" + spotId + ")");

        // ret starts true and is not changed below, so failures only surface as exceptions.
        boolean ret = true;

        // スポットの画像
        List<String> spotImageList = spotImageDao.selectImageUrl(db, spotId);
        // Spot image URLs are removed from the cache first, then custom field image URLs. Each
        // list is cleared after use, so both DAO results must be non-null.
        removeImageCache(spotImageList);
        spotImageList.clear();
        LogWrapper.d(LOG_TAG, "Clear Spot Image Cache(" + spotId + ").");

        // カスタムフィールドの画像
        List<String> spotCustomImageList = spotCustomFieldDao.selectImageUrl(db, spotId);
        removeImageCache(spotCustomImageList);
        spotCustomImageList.clear();
        LogWrapper.d(LOG_TAG, "Clear Spot Custom Image Cache(" + spotId + ").");


        LogWrapper.d(LOG_TAG, "deleteSpotImageCache End(" + ret + ")");
        return ret;
    }

    /**
     * DBに登録されているスポットデータを全消去する。
     *
     * @return true: 成功, false: 失敗
     */
    public boolean deleteAllSpotData() {
        LogWrapper.i(LOG_TAG, "deleteAllSpotData");

        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        SQLiteDatabase db = dbFactory.openDatabase();
        // Everything runs on one connection and one transaction, so the table deletes commit
        // together or not at all.
        db.beginTransaction();
        boolean ret = false;

        try {
            //キャッシュ削除
            ret = deleteSpotImageCache(db);

            // 子のデータを先に削除
            relSpotCategoryDao.delete(db, null, null);
            // Child tables are emptied before the spot table, the same order that delete uses for
            // a single spot.
            LogWrapper.d(LOG_TAG, "Delete relSpotCategory DB.");

            spotBeaconInfoDao.delete(db, null, null);
            LogWrapper.d(LOG_TAG, "Delete spotBeaconInfo DB.");

            spotCustomFieldDao.delete(db, null, null);
            LogWrapper.d(LOG_TAG, "Delete spotCustomField DB.");

            spotImageDao.delete(db, null, null);
            LogWrapper.d(LOG_TAG, "Delete spotImage DB.");

            // 親データを削除
            spotDao.delete(db, null, null);
            LogWrapper.d(LOG_TAG, "Delete spotInfo DB.");

            // その他必要なDBを削除
            selectCategoryDao.delete(db, null, null);
            // Category selection rows and category master rows are cleared as well, so nothing
            // spot-related remains.
            LogWrapper.d(LOG_TAG, "Delete selectCategory DB.");

            spotCategoryDao.delete(db, null, null);
            LogWrapper.d(LOG_TAG, "Delete SpotCategory DB.");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception skips setTransactionSuccessful, rolls back every table delete and
            // returns false.
            LogWrapper.e(LOG_TAG, e.toString(), e);
            ret = false;
        } finally {
            db.endTransaction();
            dbFactory.closeDatabase();
        }

        LogWrapper.i(LOG_TAG, "deleteAllSpotData end(" + ret + ")");

        return ret;
    }

    /**
     * 画像キャッシュを削除する。
     *
     * @param list URLリスト
     */
    public void removeImageCache(List<String> list) {
        LogWrapper.d(LOG_TAG, "removeImageCache Start");

        if (list != null) {
            for (String url : list) {
                try {
                    if (! TextUtils.isEmpty(url)) {
                        // The cache key is the last path segment of each URL. A path of
                        // /images/spot/photo.jpg gives key photo.jpg, and a query string is not
                        // included because getPath excludes it. Empty entries are skipped, and a
                        // malformed URL is logged without stopping the loop.
                        URL imageUrl = new URL(url);
                        String urlPath = imageUrl.getPath();
                        // A path ending in a slash gives an empty key, and a path with no slash
                        // gives the whole path.
                        String key = urlPath.substring(urlPath.lastIndexOf('/') + 1);
                        // キャッシュ削除
                        BitmapCacheUtils.deleteBitmapCache(key);
                    }
                } catch (MalformedURLException e) {
                    LogWrapper.w(LOG_TAG, e.toString(), e);
                }
            }
        }

        LogWrapper.d(LOG_TAG, "removeImageCache End");
    }
}
