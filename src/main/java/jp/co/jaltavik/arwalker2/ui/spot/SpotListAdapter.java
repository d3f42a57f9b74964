/*
 * Binds each SpotInfoBean to a recycled list cell. The cell shows an image, the name, the distance
 * from the device, top-level categories, the summary, and a marker when a detected beacon matches
 * the spot's first beacon. Images come from BitmapCacheUtils by file name. When the image is not
 * cached, a placeholder is shown and an ImageDownloadTask starts on the thread pool. positionView
 * records which cell view shows which position, for getPositionView. setBeaconList and setListener
 * supply the beacons and the tap target used while binding.
 */
package jp.co.jaltavik.arwalker2.ui.spot;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.ui.customview.CustomAdapterImageView;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.ImageDownloadTask;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

import org.altbeacon.beacon.Beacon;

/**
 * スポットリストのアダプター<br>
 * スポットを一覧形式で表示
 * 
 */
public class SpotListAdapter extends ArrayAdapter<SpotInfoBean> {

    private Context mContext;

    /**
     * The same list given to the superclass, searched by getSpotIdPosition.
     */
    private List<SpotInfoBean> objects;

    /**
     * Beacons currently detected. When null or empty, no cell shows the beacon marker.
     */
    private ArrayList<Beacon> mBeaconList;

    /**
     * Holds the last view bound for each position. A recycled view is kept only under the position
     * it now shows.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, View> positionView = new HashMap<Integer, View>();

    /**
     * Receives taps on a cell, so it must be set before any cell is tapped.
     */
    private SpotSelectListener listener = null;

    /**
     * コンストラクター
     * 
     * @param context
     * @param resource
     * @param objects
     */
    public SpotListAdapter(Context context, int resource, List<SpotInfoBean> objects,
            LoaderManager loaderManager) {
        super(context, resource, objects);

        mContext = context;
        this.objects = objects;

    }

    public void setBeaconList(ArrayList<Beacon> beaconList) {
        // Takes effect only when cells are next bound, for example after notifyDataSetChanged.
        mBeaconList = beaconList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New cells get a ViewHolder tag. A recycled view reuses its tag, so every convertView
        // must come from this method.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.layout_spotlist_cell, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SpotInfoBean item = getItem(position);

        // スポット画像
        holder.spotImage.setAspectRatio(14, 3);
        holder.spotImage.setScaleType(ImageView.ScaleType.MATRIX);
        ArrayList<SpotImageBean> images = item.getSpotImageList();
        // The cache key is the last path segment of the first image URL, so a path
        // /img/spot/pic.jpg gives "pic.jpg".
        Bitmap img = images.size() != 0
                ? BitmapCacheUtils.getBitmapCache(getFileName(images.get(0).getImage()))
                : null;
        // Reset on every bind so a recycled view never keeps the URL from its earlier position. It
        // is set again below only when a download starts.
        holder.spotImage.setTag(null);
        if (images.size() == 0 || img == null) {
            // The placeholder is shown both for a spot with no images and for a first image not
            // yet cached.
            holder.spotImage.setImageResource(R.drawable.dummy_spot_image);
            if (images.size() != 0) {
                String strUrl = images.get(0).getImage();
                holder.spotImage.setUrl(strUrl);
                holder.spotImage.setTag(strUrl);
                ImageDownloadTask<Bitmap> idt = new ImageDownloadTask<Bitmap>(
                        mContext, holder.spotImage);
                // Runs on THREAD_POOL_EXECUTOR so several cell downloads proceed in parallel. It
                // receives the URL and the cache file name.
                idt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl,
                        getFileName(strUrl));
            }
        } else {
            holder.spotImage.setImageBitmap(img);
        }

        // スポット名
        holder.spotTitle.setText(item.getName());

        // 距離
        String betweenDistance = MapUtils
                .getDistanceUnit(MapUtils.myLocationLat,
                        MapUtils.myLocationLon, item.getLatitude(),
                        item.getLongitude());
        // Distance from MapUtils.myLocationLat/Lon to the spot, as text formatted by
        // getDistanceUnit.
        holder.spotRange.setText(betweenDistance);

        // カテゴリ
        boolean isFirst = true;
        String categoryName = "";
        ArrayList<SpotCategoryBean> relCat = item.getRelSpotCategoryList();
        if (relCat != null && relCat.size() > 0) {
            for (SpotCategoryBean relC : relCat) {
                // Only categories with an empty main-category id are listed, joined by ", ". For
                // example, A (no main id), B (main id set), C (no main id) gives "A, C", and no
                // match leaves "".
                if (TextUtils.isEmpty(relC.getMainCategoryId())) {
                    if (isFirst == false) {
                        categoryName += ", ";
                    } else {
                        isFirst = false;
                    }
                    categoryName += relC.getName();
                }
            }
        }
        holder.spotCategory.setText(categoryName);

        // スポット概要
        holder.spotSummary.setText(item.getSummary());

        // A recycled view may still be mapped to the position it showed before. Removing every
        // entry that holds it keeps each view under one position only. Removing from values()
        // deletes those map entries.
        positionView.values().removeAll(Collections.singleton(convertView));
        positionView.put(position, convertView);

        boolean isRangeIn = false;
        // ビーコン範囲なかにいるかどうか
        if (item.getSpotBeaconInfoList() != null && item.getSpotBeaconInfoList().size() > 0
                && mBeaconList != null && mBeaconList.size() > 0) {
            // Only the spot's first beacon entry is compared. A match needs uuid, major and minor
            // to equal id1, id2 and id3, ignoring case.
            SpotBeaconInfoBean spotBeacon = item.getSpotBeaconInfoList().get(0);
            for (Beacon beacon : mBeaconList) {
                if (spotBeacon.getUuid().equalsIgnoreCase(beacon.getId1().toString())
                        && spotBeacon.getMajor().equalsIgnoreCase(beacon.getId2().toString())
                        && spotBeacon.getMinor().equalsIgnoreCase(beacon.getId3().toString())) {
                    isRangeIn = true;
                    break;
                }
            }
        }
        if (isRangeIn) {
            holder.spotBeaconin.setVisibility(View.VISIBLE);
        } else {
            holder.spotBeaconin.setVisibility(View.GONE);
        }

        // Replaced on every bind so a tap reports the item now shown, not the one this recycled
        // view held before.
        holder.spotCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onSpotSelect(v, item);
            }
        });

        return convertView;
    }

    private static class ViewHolder {

        LinearLayout spotCell;
        CustomAdapterImageView spotImage;
        TextView spotTitle;
        TextView spotRange;
        TextView spotCategory;
        TextView spotSummary;
        ImageView spotBeaconin;

        public ViewHolder(View view) {
            spotCell = (LinearLayout) view.findViewById(R.id.spot_cell);
            spotImage = (CustomAdapterImageView) view.findViewById(R.id.spot_cell_image);
            spotTitle = (TextView) view.findViewById(R.id.spot_cell_title);
            spotRange = (TextView) view.findViewById(R.id.spot_cell_range);
            spotCategory = (TextView) view.findViewById(R.id.spot_cell_category);
            spotSummary = (TextView) view.findViewById(R.id.spot_cell_summary);
            spotBeaconin = (ImageView) view.findViewById(R.id.spot_cell_beacon_in);

        }
    }

    /**
     * 対象Spot のIndexを返します。
     */
    public int getSpotIdPosition(String spotId) {
        // Stays -1 when no spot matches. With duplicate ids, the first index wins.
        int position = -1;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getSpotId().equals(spotId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns null for empty input or a malformed URL. Otherwise it returns the part of the path
     * after the last "/", with trailing slashes dropped by split, so "/a/b/" gives "b".
     */
    static String getFileName(String strUrl) {
        String filePath = null;
        if (!TextUtils.isEmpty(strUrl)) {
            URL url;
            try {
                url = new URL(strUrl);
                String[] pathElements = url.getPath().split("/");
                filePath = pathElements[pathElements.length - 1];
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
        return filePath;
    }

    /**
     * 指定位置のViewを取得する
     * 
     * @param targetPosition
     * @return 指定位置のView
     */
    public View getPositionView(int targetPosition) {
        // Null when the position has not been bound yet or its view was since reused for another
        // position.
        return positionView.get(targetPosition);
    }

    /**
     * リスナーを登録する.
     * 
     * @param listener リスナー
     */
    public void setListener(SpotSelectListener listener) {
        this.listener = listener;
    }

}
