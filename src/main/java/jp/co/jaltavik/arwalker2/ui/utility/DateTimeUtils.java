/*
 * Parses date strings with SimpleDateFormat patterns supplied by the caller, and describes a
 * start/end period relative to a stored current time. The result is either a localized label or
 * one of the DATETIME_TERM codes. State is static: the constructor stores Resources for the
 * labels, and setCurrentDateTime stores the reference time. Both must run before getDiffDateTime,
 * and setCurrentDateTime must run before getTermStatus or getBadgeStatus, or the reference time
 * stays 0. convertDateTime turns each string into epoch milliseconds, giving 0 when parsing fails.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;
import android.content.res.Resources;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * [DateTimeUtils Class] 日付/時間表記クラス.
 */
public class DateTimeUtils {
    /** リソース. */
    private static Resources mResources;
    /** 現在日時. */
    private static long mCurrentDatetime;

    /** 期間不明. */
    public static final int DATETIME_TERM_UNKNOWN = -1;
    /** 指定した期間以前. */
    public static final int DATETIME_TERM_BEFORE = 0;
    /** 指定した期間内. */
    public static final int DATETIME_TERM_DURING = 1;
    /** 指定した期間以降. */
    public static final int DATETIME_TERM_AFTER = 2;

    /**
     * コンストラクタ.
     *
     * @param context Context
     */
    public DateTimeUtils(Context context) {
        mResources = context.getResources();
    }

    /**
     * 現在日時保持.
     */
    public static void setCurrentDateTime() {
        // 現在日時の日本時間を取得
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("JST"));
        // The stored value is epoch milliseconds and stays fixed until this method is called
        // again, so all comparisons use the same instant.
        mCurrentDatetime = cal.getTimeInMillis();
    }

    /**
     * 日付表記の変換.
     *
     * @param dateFormat 日付表記フォーマット
     * @param datetime 文字列の日付
     * @param convertFormat 表示変更後のフォーマット
     * @return 変換後の日付文字列
     */
    public static String getFullDateTime(String dateFormat, String datetime, String convertFormat) {
        // An unparseable input gives 0, so the output is the epoch start formatted with
        // convertFormat instead of an error.
        long unixtime = convertDateTime(dateFormat, datetime);
        Date date = new Date(unixtime);
        SimpleDateFormat sdf = new SimpleDateFormat(convertFormat);

        return sdf.format(date);
    }

    /**
     * 曜日表記リソースの取得.
     *
     * @param dayOfWeek 曜日番号(1-7)
     * @return 表記文字列
     */
    private static String getDayOfWeek(int dayOfWeek) {
        String string;

        // Numbers follow Calendar's DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; any other
        // value falls back to the Sunday label.
        switch (dayOfWeek) {
        case 1:
            string = mResources.getString(R.string.day_of_week_sun);
            break;
        case 2:
            string = mResources.getString(R.string.day_of_week_mon);
            break;
        case 3:
            string = mResources.getString(R.string.day_of_week_tues);
            break;
        case 4:
            string = mResources.getString(R.string.day_of_week_wed);
            break;
        case 5:
            string = mResources.getString(R.string.day_of_week_thurs);
            break;
        case 6:
            string = mResources.getString(R.string.day_of_week_fri);
            break;
        case 7:
            string = mResources.getString(R.string.day_of_week_sat);
            break;
        default:
            string = mResources.getString(R.string.day_of_week_sun);
        }
        return string;
    }

    /**
     * 期間表示文字列取得.
     *
     * @param dateFormat 日付表記フォーマット
     * @param start_datetime 開始日時
     * @param end_datetime 終了日時
     * @return 表記文字列
     */
    public static String getDiffDateTime(String dateFormat, String start_datetime, String end_datetime) {
        long start = convertDateTime(dateFormat, start_datetime);
        long end = convertDateTime(dateFormat, end_datetime);
        String view_string = null;
        // 0 is convertDateTime's parse-failure value, so a failure on either side shows the
        // unknown-term label.
        if ((start == 0) || (end == 0)) {
            view_string = mResources.getString(R.string.label_stamprally_term_unknown);
        } else {
            // The pair is passed earliest first, so reversed input is handled; equal times take
            // the first branch.
            if (start <= end) {
                view_string = calcDiffDateTime(start, end);
            } else if (end <= start) {
                view_string = calcDiffDateTime(end, start);
            }
        }
        return view_string;
    }

    /**
     * 日付文字列をUnix時間に変換.
     *
     * @param dateFormat 日付表記フォーマット
     * @param datetime 文字列の日付
     * @return Unix時間(解析失敗時は0)
     */
    private static Long convertDateTime(String dateFormat, String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        long unixtime = 0;
        try {
            // Only ParseException is caught; any other exception from parse reaches the caller.
            unixtime = sdf.parse(datetime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return unixtime;
    }

    /**
     * 時間差のUnix時間の詳細な表記文字列の組み立て.
     *
     * @param start_datetime 開始日時(Unix時間)
     * @param end_datetime 終了日時(Unix時間)
     * @return 表示文字列
     */
    private static String calcDiffDateTime(long start_datetime, long end_datetime) {
        String s;
        long difference;
        long diffDay;
        // Branches are tested in order, so a current time equal to the start or the end counts as
        // inside the period.
        if (start_datetime <= mCurrentDatetime && mCurrentDatetime <= end_datetime) {
            difference = end_datetime - mCurrentDatetime;
            // Integer division truncates to whole days. With 36 hours left this gives 1; with 20
            // hours it gives 0, which selects the ends-today label.
            diffDay = difference / (1000 * 60 * 60 * 24);
            if (diffDay == 0) {
                s = mResources.getString(R.string.label_stamprally_term_end_today);
            } else {
                s = mResources.getString(R.string.label_stamprally_term_end, diffDay);
            }
        } else if (mCurrentDatetime <= start_datetime) {
            difference = start_datetime - mCurrentDatetime;
            // The time until the start is truncated the same way, so 47 hours ahead gives 1 day.
            diffDay = difference / (1000 * 60 * 60 * 24);
            if (diffDay == 0) {
                s = mResources.getString(R.string.label_stamprally_term_start_today);
            } else {
                s = mResources.getString(R.string.label_stamprally_term_start, diffDay);
            }
        } else if (end_datetime <= mCurrentDatetime) {
            s = mResources.getString(R.string.label_stamprally_term_finished);
        } else {
            s = mResources.getString(R.string.label_stamprally_term_unknown);
        }
        return s;
    }

    /**
     * 現在日時での指定期間のステータス取得.
     *
     * @param dateFormat 日付フォーマット
     * @param start_datetime 開始日時
     * @param end_datetime 終了日時
     * @return 期間ステータス
     */
    public static int getTermStatus(String dateFormat, String start_datetime, String end_datetime) {
        long start = convertDateTime(dateFormat, start_datetime);
        long end = convertDateTime(dateFormat, end_datetime);
        int s;
        // This uses the same order as calcDiffDateTime but has no zero check. If both strings fail
        // to parse they become 0, which is earlier than the current time, so the result is
        // DATETIME_TERM_AFTER.
        if (start <= mCurrentDatetime && mCurrentDatetime <= end) {
            // 指定期間内
            s = DATETIME_TERM_DURING;
        } else if (mCurrentDatetime <= start) {
            // 指定期間前
            s = DATETIME_TERM_BEFORE;
        } else if (end <= mCurrentDatetime) {
            // 指定期間後
            s = DATETIME_TERM_AFTER;
        } else {
            // 不明
            s = DATETIME_TERM_UNKNOWN;
        }

        return s;
    }

    /**
     * 現在日時でのバッジステータス取得.
     *
     * @param dateFormat 日付フォーマット
     * @param start_datetime 開始日時
     * @param end_datetime 終了日時
     * @return 期間ステータス
     */
    public static int getBadgeStatus(String dateFormat, String start_datetime, String end_datetime) {
        long start = convertDateTime(dateFormat, start_datetime);
        long end = convertDateTime(dateFormat, end_datetime);
        int s;
        // There is no unknown code here: anything neither inside the period nor before its start
        // is reported as DATETIME_TERM_AFTER.
        if (start <= mCurrentDatetime && mCurrentDatetime <= end) {
            // 指定期間内
            s = DATETIME_TERM_DURING;
        } else if (mCurrentDatetime <= start) {
            // 指定期間前
            s = DATETIME_TERM_BEFORE;
        } else {
            // 指定期間後
            s = DATETIME_TERM_AFTER;
        }

        return s;
    }
}
