/*
 * Stores and reads AR media, marker and channel rows in a local SQLite database, using one DAO per
 * table and a connection from the shared DatabaseFactory singleton, which the BaseDataHelper
 * constructor gives the Context. Every public method opens the database through the factory and
 * closes it in a finally block. Write methods also wrap their work in a transaction that commits
 * only if every step finishes. Media and marker records are upserts keyed by content_id: a numeric
 * type picks a child table (picture or streaming, NFT or ID marker), and the parent row is written
 * after it. Reads rebuild the same beans from the child rows, and the isBefore checks compare
 * stored update dates with a given date to decide whether stored data is stale.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.bean.IdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MediaBean;
import jp.co.jaltavik.arwalker2.datasource.bean.NftMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.Pic1Bean;
import jp.co.jaltavik.arwalker2.datasource.bean.StreamingBean;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.ChannelCacheDao;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.ChannelInfoDao;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.ContentsDao;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.IdMarkerDao;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.MarkerDao;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.NftMarkerDao;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.Pic1Dao;
import jp.co.jaltavik.arwalker2.datasource.dao.arcontents.StreamingDao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * AR コンテンツ、マーカーデータ整頓クラス.
 */
public class ArContentsDataHelper extends BaseDataHelper {
    private static final String LOG_TAG = ArContentsDataHelper.class.getSimpleName();

    /**
     * Each delete statement has a single placeholder for the content id, so delete can bind one
     * value at index 1 for every entry in DELETE_TABLE_LIST.
     */
    private static final String AR_CHANNEL_DELETE =
            "DELETE FROM " + ChannelInfoDao.TABLE_NAME
            + " WHERE content_id = ?";
    private static final String AR_CONTENT_DELETE =
            "DELETE FROM " + ContentsDao.TABLE_NAME
            + " WHERE content_id = ?";
    private static final String CONTENT_PIC1_DELETE =
            "DELETE FROM " + Pic1Dao.TABLE_NAME
            + " WHERE content_id = ?";
    private static final String CONTENT_STREAMING_DELETE =
            "DELETE FROM " + StreamingDao.TABLE_NAME
            + " WHERE content_id = ?";

    private static final String AR_MARKER_DELETE =
            "DELETE FROM " + MarkerDao.TABLE_NAME
            + " WHERE content_id = ?";
    private static final String MARKER_ID_DELETE =
            "DELETE FROM " + IdMarkerDao.TABLE_NAME
            + " WHERE content_id = ?";
    private static final String MARKER_NFT_DELETE =
            "DELETE FROM " + NftMarkerDao.TABLE_NAME
            + " WHERE content_id = ?";

    /**
     * delete runs these statements in this order inside one transaction, so the channel, content,
     * media and marker rows for a content id are removed together or not at all.
     */
    private static final String[] DELETE_TABLE_LIST = {
        AR_CHANNEL_DELETE,
        AR_CONTENT_DELETE,
        CONTENT_PIC1_DELETE,
        CONTENT_STREAMING_DELETE,
        AR_MARKER_DELETE,
        MARKER_ID_DELETE,
        MARKER_NFT_DELETE,
    };

    /**
     * The tables whose update_date the two-argument isBefore checks by content_id; the first table
     * that reports stale data ends the check.
     */
    private static final String[] UPDATE_DATE_CONTENT_TABLE_LIST = {
        ContentsDao.TABLE_NAME,
        MarkerDao.TABLE_NAME,
    };
    /**
     * Checked by isBeforeChanelInfo with the composite key channel_id plus content_id.
     */
    private static final String[] UPDATE_DATE_CHANNEL_TABLE_LIST = {
        ChannelInfoDao.TABLE_NAME,
    };

    /**
     * One DAO instance per table, created with the helper; each call receives the open
     * SQLiteDatabase as a parameter instead of holding its own connection.
     */
    private ChannelInfoDao channelInfoDao = new ChannelInfoDao();
    private ContentsDao contentsDao = new ContentsDao();
    private Pic1Dao pic1Dao = new Pic1Dao();
    private StreamingDao streamingDao = new StreamingDao();
    private MarkerDao markerDao = new MarkerDao();
    private IdMarkerDao idMarkerDao = new IdMarkerDao();
    private NftMarkerDao nftMarkerDao = new NftMarkerDao();
    private ChannelCacheDao channelCacheDao = new ChannelCacheDao();

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public ArContentsDataHelper(Context context) {
        // The superclass constructor hands the Context to the DatabaseFactory singleton, so a
        // helper must be constructed before any of these methods can open the database.
        super(context);
    }

    /**
     * メディアデータの設定.
     * @param list メディアリスト
     */
    public void setMediaData(ArrayList<MediaBean> list) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        // All items in the list share this transaction: one unknown type or failing DAO call rolls
        // back every item written earlier in the same call.
        db.beginTransaction();
        try {
            for (MediaBean contents : list) {
                // Type 0 is stored in the picture table and type 4 in the streaming table; the
                // child row is written before the parent contents row.
                if (0 == contents.getContentType()) {
                    setPicture1(db, contents.getPic1());
                } else if (4 == contents.getContentType()) {
                    setStreamingMovie(db, contents.getStreaming());
                } else {
                    String errMsg = "Unknown content type. type=[" + contents.getContentType() + "]";
                    // Thrown only to leave the try block; the catch below logs it, and because
                    // setTransactionSuccessful is skipped, endTransaction rolls back the whole
                    // batch.
                    throw new Exception(errMsg);
                }
                // Upsert by content_id: no existing row means insert, otherwise update, so calling
                // this again with the same list does not create duplicate rows.
                List<MediaBean> existList =
                        contentsDao.select(db, new String[]{"content_id"},
                                new String[]{contents.getContentId()});
                if (existList.size() == 0) {
                    contentsDao.insert(db, contents);
                } else {
                    contentsDao.update(db, contents);
                }
            }

            // Reached only when the loop finishes for every item; an empty list still commits an
            // empty transaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller gets no signal that nothing was
            // saved.
            LogWrapper.w(LOG_TAG, e);
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * メディアデータの取得.
     * @return メディアリスト
     */
    public List<MediaBean> getMediaData() {
        List<MediaBean> list = null;
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        try {
            // Null columns and values select every contents row; each row is then filled with its
            // child record by content type.
            list = contentsDao.select(db, null, null);

            for (MediaBean content : list) {
                if (0 == content.getContentType()) {
                    laodPicture1(db, content.getContentId(), content);
                } else if (4 == content.getContentType()) {
                    loadStreamingMovie(db, content.getContentId(), content);
                } else {
                    // An unknown type stops the loop, and the catch below returns the list already
                    // assigned, so later items may lack their picture or streaming data. If the
                    // select itself fails, the result is null.
                    String errMsg = "Unknown content type. type=[" + content.getContentType() + "]";
                    throw new Exception(errMsg);
                }
            }
        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
        } finally {
            factory.closeDatabase();
        }
        return list;
    }

    /**
     * メディアデータの取得.
     * コンテントID指定.
     * @param contentId コンテントID
     * @return メディアデータ
     */
    public List<MediaBean> getMediaData(String contentId) {
        List<MediaBean> list = null;
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        try {
            // Same flow as getMediaData(), restricted to one content id; getChannelData calls this
            // while holding its own database handle.
            list = contentsDao.select(db, new String[]{"content_id"}, new String[]{contentId});

            for (MediaBean content : list) {
                if (0 == content.getContentType()) {
                    laodPicture1(db, contentId, content);
                } else if (4 == content.getContentType()) {
                    loadStreamingMovie(db, contentId, content);
                } else {
                    String errMsg = "Unknown content type. type=[" + content.getContentType() + "]";
                    throw new Exception(errMsg);
                }
            }
        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
        } finally {
            factory.closeDatabase();
        }
        return list;
    }

    /**
     * 画像設定.
     * @param db DB
     * @param pic1 　画像
     */
    private void setPicture1(SQLiteDatabase db, Pic1Bean pic1) {
        // Upsert keyed on the picture bean's own content id rather than the parent MediaBean's.
        List<Pic1Bean> list =
                pic1Dao.select(db, new String[]{"content_id"}, new String[]{pic1.getContentId()});
        if (list.size() == 0) {
            pic1Dao.insert(db, pic1);

        } else {
            pic1Dao.update(db, pic1);
        }
    }

    /**
     * ストリーミングムービー設定.
     * @param db DB
     * @param movie ムービー
     */
    private void setStreamingMovie(SQLiteDatabase db, StreamingBean movie) {
        List<StreamingBean> list =
                streamingDao.select(db, new String[]{"content_id"},
                        new String[]{movie.getContentId()});
        if (list.size() == 0) {
            streamingDao.insert(db, movie);

        } else {
            streamingDao.update(db, movie);
        }
    }

    /**
     * 画像取得.
     * @param db DB
     * @param contentId コンテントID
     * @param content コンテント
     */
    private void laodPicture1(SQLiteDatabase db, String contentId, MediaBean content) {
        List<Pic1Bean> list =
                pic1Dao.select(db, new String[]{"content_id"}, new String[]{contentId});
        // When no picture row exists, the bean is left without picture data rather than failing.
        if (list.size() > 0) {
            content.setPic1Set(list.get(0));
        }
    }

    /**
     * ストリーミングムービー取得.
     * @param db DB
     * @param contentId コンテントID
     * @param content コンテント
     */
    private void loadStreamingMovie(SQLiteDatabase db, String contentId, MediaBean content) {
        List<StreamingBean> list =
                streamingDao.select(db, new String[]{"content_id"}, new String[]{contentId});
        if (list.size() > 0) {
            content.setStreaming(list.get(0));
        }
    }

    /**
     * チャンネルデータ設定.
     * @param bean チャンネルデータ
     */
    public void setChannelData(ContentBean bean) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();
        try {
            // A channel row is identified by the channel id together with the content id of its
            // marker, so one channel can hold several content rows.
            List<ContentBean> existList =
                    channelInfoDao.select(db, new String[]{"channel_id", "content_id"},
                                          new String[]{bean.getChannelId(),
                                                       bean.getMarker().getContentId()});
            if (existList.size() == 0) {
                LogWrapper.d(LOG_TAG, "channelInfoDao insert");
                channelInfoDao.insert(db, bean);
            } else {
                LogWrapper.d(LOG_TAG, "channelInfoDao update");
                channelInfoDao.update(db, bean);
            }

            // Single-row upsert; on any exception the row change is rolled back and only logged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * マーカーデータの設定.
     * @param list　マーカーリスト
     */
    public void setMarkerData(ArrayList<MarkerBean> list) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();
        try {
            for (MarkerBean marker : list) {
                // Marker type 2 goes to the NFT marker table and type 3 to the ID marker table;
                // any other type aborts and rolls back the whole list.
                if (2 == marker.getMarkerType()) {
                    setNftMarker(db, marker.getNftMarker());
                } else if (3 == marker.getMarkerType()) {
                    setIDMarker(db, marker.getIdMarker());
                } else {
                    String errMsg =
                            "Unknown content type. type=[" + marker.getMarkerType() + "]";
                    throw new Exception(errMsg);
                }
                // The parent marker row is upserted by content_id after its child row, using the
                // list-specific insert and update calls of MarkerDao.
                List<MarkerBean> existList =
                        markerDao.select(db, new String[]{"content_id"},
                                new String[]{marker.getContentId()});
                if (existList.size() == 0) {
                    markerDao.insertForList(db, marker);
                } else {
                    markerDao.updateForList(db, marker);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * IDマーカーの設定.
     * @param db DB
     * @param idMarker IDマーカー
     */
    private void setIDMarker(SQLiteDatabase db, IdMarkerBean idMarker) {
        List<IdMarkerBean> list =
                idMarkerDao.select(db, new String[]{"content_id"},
                        new String[]{idMarker.getContentId()});
        if (list.size() == 0) {
            idMarkerDao.insert(db, idMarker);

        } else {
            idMarkerDao.update(db, idMarker);
        }
    }

    /**
     * NFTマーカーの設定.
     * @param db DB
     * @param nftMarker NFTマーカー
     */
    private void setNftMarker(SQLiteDatabase db, NftMarkerBean nftMarker) {
        List<NftMarkerBean> list =
                nftMarkerDao.select(db, new String[]{"content_id"},
                        new String[]{nftMarker.getContentId()});
        if (list.size() == 0) {
            nftMarkerDao.insert(db, nftMarker);

        } else {
            nftMarkerDao.update(db, nftMarker);
        }
    }

    /**
     * 全てのコンテントをDBから取得.
     * @return コンテントリスト
     */
    public ArrayList<ContentBean> getAllContentData() {
        LogWrapper.d(LOG_TAG, "getAllContentData : start");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        ArrayList<ContentBean> list;
        // There is no catch, so a select failure propagates to the caller.
        try {
            // Only the channel rows are returned; unlike getChannelData, markers and media are not
            // loaded here.
            list = channelInfoDao.select(db, null, null);

        } finally {
            factory.closeDatabase();
        }
        return list;
    }

    /**
     * チャンネルデータ取得.
     * @param channelId チャンネルID
     * @return チャンネルリスト
     */
    public ArrayList<ContentBean> getChannelData(String channelId) {
        LogWrapper.d(LOG_TAG, "getChannelData(" + channelId + ")");
        ArrayList<ContentBean> existList = null;

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        try {
            // Each channel row is then completed with its full marker and media through the public
            // getters, each of which opens and closes the database again through the factory while
            // this handle is still open.
            existList = channelInfoDao.select(db, new String[]{"channel_id"}, new String[]{channelId});
            for (ContentBean bean : existList) {
                // The marker looked up here replaces the bean's marker, and the next lookup reads
                // the content id from that replacement, which was selected by the same id.
                List<MarkerBean> markers = getMarker(bean.getMarker().getContentId());
                if (markers.size() > 0) {
                    bean.setMarker(markers.get(0));
                }
                List<MediaBean> media = getMediaData(bean.getMarker().getContentId());
                if (media.size() > 0) {
                    bean.setMedia(media.get(0));
                }
            }

        } catch (Exception e) {
            // Any failure is logged and the list is returned as it stands, so some beans may lack
            // marker or media data, and the result is null if the channel select failed.
            LogWrapper.w(LOG_TAG, e);
        } finally {
            factory.closeDatabase();
        }
        return existList;
    }

    /**
     * マーカーデータを取得.
     * @param markerId マーカーID
     * @return マーカーリスト
     */
    public List<MarkerBean> getMarker(String markerId) {
        List<MarkerBean> existList = null;

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        try {
            // Selected by content_id even though the parameter is called markerId; the same id is
            // used for the NFT or ID child lookup.
            existList = markerDao.select(db, new String[]{"content_id"}, new String[]{markerId});
            for (MarkerBean bean : existList) {
                if (2 == bean.getMarkerType()) {
                    // Only the first child row is attached; a missing child leaves the marker bean
                    // without it.
                    List<NftMarkerBean> nfts = getNftMarker(db, markerId);
                    if (nfts.size() > 0) {
                        bean.setNftMarker(nfts.get(0));
                    }
                } else if (3 == bean.getMarkerType()) {
                    List<IdMarkerBean> ids = getIDMarker(db, markerId);
                    if (ids.size() > 0) {
                        bean.setIdMarker(ids.get(0));
                    }
                } else {
                    // An unknown marker type ends the loop; the catch returns the partly filled
                    // list.
                    String errMsg =
                            "Unknown content type. type=[" + bean.getMarkerType() + "]";
                    throw new Exception(errMsg);
                }
            }

        } catch (Exception e) {
            LogWrapper.w(LOG_TAG, e);
        } finally {
            factory.closeDatabase();
        }
        return existList;
    }

    /**
     * IDマーカー取得.
     * @param db DB
     * @param markerId マーカーID
     * @return マーカーリスト
     */
    private List<IdMarkerBean> getIDMarker(SQLiteDatabase db, String markerId) {
        // Reuses the caller's open handle, so it must be called only while that database is open.
        List<IdMarkerBean> list =
                idMarkerDao.select(db, new String[]{"content_id"}, new String[]{markerId});
        return list;
    }

    /**
     * NFTマーカー取得.
     * @param db DB
     * @param markerId マーカーID
     * @return マーカーリスト
     */
    private List<NftMarkerBean> getNftMarker(SQLiteDatabase db, String markerId) {
        List<NftMarkerBean> list =
                nftMarkerDao.select(db, new String[]{"content_id"}, new String[]{markerId});
        return list;
    }

    /**
     * チャンネルIDの設定.
     * @param channelId チャンネルID
     */
    public void setContentCacheId(String channelId) {
        // A null or empty id does nothing, leaving the cached channel and its data unchanged.
        if (!TextUtils.isEmpty(channelId)) {
            DatabaseFactory factory = DatabaseFactory.getInstance();
            SQLiteDatabase db = factory.openDatabase();
            db.beginTransaction();
            try {
                // The DAO is called with no filter and returns a single string, the currently
                // stored channel id.
                String cachedId = channelCacheDao.select(db, null, null);
                // Switching to a different channel first deletes every row of the previously
                // cached channel through deleteChannel, which opens its own transaction inside
                // this one, and then records the new id. The same id is a no-op.
                if (!channelId.equals(cachedId)) {
                    deleteChannel(cachedId);
                    channelCacheDao.insert(db, channelId);
                }
                // There is no catch, so an exception propagates to the caller after endTransaction
                // rolls back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                factory.closeDatabase();
            }
        }
    }

    /**
     * 保存しているチャンネルIDを取得.
     * @return チャンネルＩＤ
     */
    public String getCachedId() {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        try {
            // The finally still closes the factory after the value is returned; exceptions from
            // the select propagate.
            return channelCacheDao.select(db, null, null);
        } finally {
            factory.closeDatabase();
        }
    }

    /**
     * テーブルの削除処理.
     * @param contentId コンテントID
     * @return 成否(true : 成功, false : 失敗)
     */
    public boolean delete(String contentId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // A statement is compiled per table, and each is closed after executing, before the
            // next one is compiled.
            for (String sql : DELETE_TABLE_LIST) {
                SQLiteStatement deleteStmt = db.compileStatement(sql);
                // Pre-increment makes the bind index 1, the first and only placeholder.
                int i = 0;
                deleteStmt.bindString(++i, contentId);
                deleteStmt.execute();
                deleteStmt.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The finally still runs: endTransaction without setTransactionSuccessful rolls back
            // deletes already executed, so false means no table changed. Exceptions other than
            // SQLException propagate.
            return false;
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        return true;
    }

    /**
     * チャンネルデータ削除.
     * @param channelId
     * @return 成否(true : 成功, false : 失敗)
     */
    public boolean deleteChannel(String channelId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Markers are found through the channel rows before those rows are deleted, since the
            // rows hold the marker content ids.
            List<ContentBean> list =
                    channelInfoDao.select(db, new String[]{"channel_id"},
                            new String[]{channelId});
            for (ContentBean channel : list) {
                // Each deleteMarker call opens its own transaction, nested inside this one.
                // Contents and media rows are not removed here.
                deleteMarker(channel.getMarker().getContentId());
            }
            channelInfoDao.delete(db, new String[]{"channel_id"}, new String[]{channelId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        return true;
    }

    /**
     * チャンネルデータ削除.
     * @param channelId
     * @param contentId
     * @return 成否(true : 成功, false : 失敗)
     */
    public boolean deleteChannel(String channelId, String contentId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            List<ContentBean> list =
                    channelInfoDao.select(db, new String[]{"channel_id", "content_id"},
                            new String[]{channelId, contentId});
            for (ContentBean channel : list) {
                deleteMarker(channel.getMarker().getContentId());
            }
            // Only the rows matching both the channel and the content id are removed, so other
            // contents of the channel stay.
            channelInfoDao.delete(db, new String[]{"channel_id", "content_id"},
                    new String[]{channelId, contentId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        return true;
    }

    /**
     * コンテンツ削除.
     * @param contentsId
     * @return 成否(true : 成功, false : 失敗)
     */
    public boolean deleteContents(String contentsId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Removes the contents row and both possible child rows without checking the content
            // type; tables with no matching row are unaffected.
            contentsDao.delete(db, new String[]{"content_id"}, new String[]{contentsId});
            pic1Dao.delete(db, new String[]{"content_id"}, new String[]{contentsId});
            streamingDao.delete(db, new String[]{"content_id"}, new String[]{contentsId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        return true;
    }

    /**
     * マーカー削除.
     * @param contentId コンテントID
     * @return 成否(true : 成功, false : 失敗)
     */
    public boolean deleteMarker(String contentId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Removes the parent marker row and both possible marker child rows for this content
            // id in one transaction.
            markerDao.delete(db, new String[]{"content_id"}, new String[]{contentId});
            idMarkerDao.delete(db, new String[]{"content_id"}, new String[]{contentId});
            nftMarkerDao.delete(db, new String[]{"content_id"}, new String[]{contentId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        return true;
    }

    /**
     * XMLの更新日が、DBのデータの更新日より新しい場合 (DBにデータが無い場合、更新日が解析できない場合も同様） <br/>
     * trueを返す チェック対象となるのは、コンテンツテーブル、マーカーテーブル
     * @param date 更新日時
     * @param contentId コンテントID
     * @return 成否
     */
    public boolean isBefore(String date, String contentId) {
        boolean result = false;
        try {
            // A date string that cannot be parsed jumps to the catch and yields true, so
            // unreadable input counts as newer than the stored data.
            Date xmlDate = UtilDate.strToDate(date);
            // The base isBefore returns true when no row matches or any matching row's update_date
            // is earlier than the given date. For example, if the contents row for "c1" is dated
            // before xmlDate, true is returned and the marker table is not queried.
            for (String table : UPDATE_DATE_CONTENT_TABLE_LIST) {
                if (isBefore(xmlDate, table, new String[]{"content_id"},
                        new String[]{contentId})) {
                    return true;
                }
            }
        } catch (ParseException e) {
            LogWrapper.w(LOG_TAG, e);
            // Also reached when a stored update_date fails to parse inside the base check, so
            // unreadable stored dates also trigger a refresh.
            result = true;
        }
        return result;
    }

    /**
     * XMLの更新日が、DBのデータの更新日より新しい場合 (DBにデータが無い場合、更新日が解析できない場合も同様） <br/>
     * trueを返す チェック対象となるのは、チャンネル情報テーブル
     * @param date 更新日時
     * @param channelId
     * @param contentId コンテントID
     * @return 成否
     */
    public boolean isBeforeChanelInfo(String date, String channelId, String contentId) {
        boolean result = false;
        try {
            Date xmlDate = UtilDate.strToDate(date);
            // Same rule as isBefore, applied only to the channel info table with the composite
            // channel and content key.
            for (String table : UPDATE_DATE_CHANNEL_TABLE_LIST) {
                if (isBefore(xmlDate, table, new String[]{"channel_id", "content_id"},
                        new String[]{channelId, contentId})) {
                    return true;
                }
            }
        } catch (ParseException e) {
            LogWrapper.w(LOG_TAG, e);
            // As in isBefore, a parse failure of either date reports the stored data as out of
            // date.
            result = true;
        }
        return result;
    }
}
