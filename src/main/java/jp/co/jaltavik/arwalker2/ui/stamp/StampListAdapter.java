/*
 * Binds each stamp rally to a list row showing its first image, name, valid period, stamp progress
 * and a joined label. getView reuses rows through a ViewHolder kept in the view's tag, so the
 * layout is inflated and its child views looked up once per row view. The image comes from
 * BitmapCacheUtils when it is already cached under its file name; otherwise a placeholder is shown
 * and an ImageDownloadTask fetches it. The view bound last for each position is kept for
 * getPositionView, and taps on a row go to the registered StampSelectListener.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.ui.customview.CustomAdapterImageView;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.DateTimeUtils;
import jp.co.jaltavik.arwalker2.ui.utility.ImageDownloadTask;
import jp.co.jaltavik.arwalker2.ui.utility.ImageUtils;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スタンプラリーリストのアダプター<br>
 * スタンプラリーを一覧形式で表示
 *
 */
public class StampListAdapter extends ArrayAdapter<StamprallyInfoBean> {

    /**
     * Used to read string resources and given to each ImageDownloadTask.
     */
    private Context mContext;

    /**
     * Holds the last view bound for each position. StampViewFragment measures the row at position
     * 0 to work out how many rows fit on screen.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, View> positionView = new HashMap<Integer, View>();

    /**
     * Stays null until setListener is called.
     */
    private StampSelectListener listener = null;

    /**
     * コンストラクター
     *
     * @param context
     * @param resource
     * @param objects
     */
    public StampListAdapter(Context context, int resource, List<StamprallyInfoBean> objects,
            LoaderManager loaderManager) {
        // The loaderManager argument is not stored; images are loaded by ImageDownloadTask.
        super(context, resource, objects);

        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a view with no recycled instance is inflated; the holder rides in the view's tag so
        // later binds skip the findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.layout_stamplist_cell, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bean is final so the click listener below can capture it.
        final StamprallyInfoBean item = getItem(position);

        // スタンプラリー画像
        holder.stampImage.setAspectRatio(ImageUtils.STAMP_CELL_ASPECT_RATIO_X,
                ImageUtils.STAMP_CELL_ASPECT_RATIO_Y);
        holder.stampImage.setScaleType(ImageView.ScaleType.MATRIX);
        ArrayList<StamprallyImageBean> images = item.getStamprallyImageList();
        // Only the first image is shown, looked up in the cache by the last path segment of its
        // URL.
        Bitmap img = images != null && images.size() != 0
                ? BitmapCacheUtils.getBitmapCache(getFileName(images.get(0).getImage()))
                : null;
        // The tag is reset for every bind, so a download still running for the recycled row no
        // longer matches this view.
        holder.stampImage.setTag(null);
        // On a cache miss the placeholder is set at once, so a recycled row never keeps showing
        // the previous row's bitmap. With no image list, or an empty one, the placeholder stays
        // and nothing is downloaded.
        if (img == null) {
            holder.stampImage.setImageResource(R.drawable.dummy_spot_image);
            if (images != null && images.size() != 0) {
                String strUrl = images.get(0).getImage();
                holder.stampImage.setUrl(strUrl);
                // The tag must be set before the task is made; the task keeps it to check that
                // the view still wants this image, and sets "COMPLETE" when it is shown.
                holder.stampImage.setTag(strUrl);
                ImageDownloadTask<Bitmap> idt = new ImageDownloadTask<Bitmap>(
                        mContext, holder.stampImage);
                // THREAD_POOL_EXECUTOR runs downloads in parallel, not queued on the serial
                // default. The second argument is the same file name the cache lookup above uses.
                idt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl,
                        getFileName(strUrl));
            }
        } else {
            // Cache hit: the bitmap is shown directly and no task is started.
            holder.stampImage.setImageBitmap(img);
        }

        // スタンプラリー名
        holder.stampTitle.setText(item.getName());

        // 開催期間
        holder.stampTerm.setText(DateTimeUtils.getDiffDateTime(
                mContext.getString(R.string.simple_date_format_origin),
                item.getValidStart(), item.getValidEnd()));

        // 取得済みスタンプ数 / チェックポイント数
        holder.stampProgress.setText(mContext.getString(R.string.stamp_progress_format,
                item.getPassedCheckpointCount(), item.getCheckpointCount()));

        // 参加済み
        holder.stampJoined.setVisibility(item.getJoinFlg() == 1 ? View.VISIBLE : View.GONE);

        // Every bind replaces the view stored for this position, so the map holds the most recent
        // view for each position bound so far.
        positionView.put(position, convertView);

        // A new listener is set on every bind so that a recycled row reports the item now at its
        // position, not the item it showed before.
        holder.stampCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setListener must be called before any cell is clicked.
                listener.onStampSelect(v, item);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row.
     */
    private static class ViewHolder {

        LinearLayout stampCell;
        CustomAdapterImageView stampImage;
        TextView stampTitle;
        TextView stampTerm;
        TextView stampProgress;
        TextView stampJoined;

        public ViewHolder(View view) {
            stampCell = (LinearLayout) view.findViewById(R.id.stamp_cell);
            stampImage = (CustomAdapterImageView) view.findViewById(R.id.stamp_cell_image);
            stampTitle = (TextView) view.findViewById(R.id.stamp_cell_title);
            stampTerm = (TextView) view.findViewById(R.id.stamp_cell_term);
            stampProgress = (TextView) view.findViewById(R.id.stamp_cell_progress);
            stampJoined = (TextView) view.findViewById(R.id.stamp_cell_joined);
        }
    }

    /**
     * Returns null for an empty or malformed URL, otherwise the last path segment.
     */
    private String getFileName(String strUrl) {
        // Stays null for an empty or null URL and for one that does not parse.
        String filePath = null;
        if (!TextUtils.isEmpty(strUrl)) {
            try {
                String[] pathElements = new URL(strUrl).getPath().split("/");
                filePath = pathElements[pathElements.length - 1];
            } catch (MalformedURLException e) {
                // The exception is only printed, and null is returned as the file name.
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
        // Returns null for a position that has never been bound.
        return positionView.get(targetPosition);
    }

    /**
     * リスナーを登録する.
     *
     * @param listener リスナー
     */
    public void setListener(StampSelectListener listener) {
        // Replaces any listener set before. Every row's click handler reads this field when it is
        // clicked.
        this.listener = listener;
    }

}
