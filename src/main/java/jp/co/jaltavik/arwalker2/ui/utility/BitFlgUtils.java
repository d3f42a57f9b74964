/*
 * Turns a bit-flag integer into display labels. Bit 0x0001 chooses between an OR and an AND label,
 * and bit 0x0002 adds a favorites label.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * ビットフラグの表示文字列の組み立てクラス.
 */
public class BitFlgUtils {
    /** 検索タイプbit位置 */
    public static final int FIX_SEARCH_TYPE = 0x0001;
    /** お気に入り */
    public static final int FIX_CATEGORY_FAVORITE = 0x0002;

    /**
     * フラグ表記組み立て.
     *
     * @param bitflg ビットフラグ番号
     * @return 表記文字列
     */
    public static List<String> getBitflgNames(int bitflg) {
        List<String> tempNames = new ArrayList<String>();

        // The first entry is always added, so the list is never empty. For example, 3 gives [{OR},
        // [お気に入り]] and 0 gives [{AND}].
        if ((bitflg & FIX_SEARCH_TYPE) != 0) {
            tempNames.add("{OR}");
        } else {
            tempNames.add("{AND}");
        }

        if ((bitflg & FIX_CATEGORY_FAVORITE) != 0) {
            tempNames.add("[お気に入り]");
        }
        return tempNames;
    }
}
