/*
 * Backs a two-level category list whose rows read and toggle the selected flag in the category
 * beans themselves. Group and child rows reuse convertView with a ViewHolder. A parent without
 * children toggles itself; a child toggles itself and then sets its parent from whether any
 * sibling is selected. Each click calls notifyDataSetChanged so every checkbox is redrawn from the
 * beans.
 */
package jp.co.jaltavik.arwalker2.ui.spot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スポットカテゴリ絞り込みのアダプター<br>
 * Groups are the parent categories and children their sub categories (getSpotCategoryList()). The
 * selection lives in the beans: MainFragment reads it back from them when Done is pressed.
 */
public class SpotSearchMultiCategoryAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Held, not copied: clicks change these beans directly, and the caller reads them afterwards.
     */
    private List<SpotCategoryBean> groups;

    /**
     * コンストラクター
     *
     * @param context
     * @param resource 未使用(行のレイアウトは固定)
     * @param groups   親カテゴリ一覧
     */
    public SpotSearchMultiCategoryAdapter(Context context, int resource, List<SpotCategoryBean> groups) {
        mContext = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group's getSpotCategoryList must be non-null; a leaf parent has an empty list.
        return groups.get(groupPosition).getSpotCategoryList().size();
    }

    @Override
    public SpotCategoryBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SpotCategoryBean getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSpotCategoryList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they are not stable, matching hasStableIds.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row creates its ViewHolder; a reused row takes it from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_spot_search_group_cell, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SpotCategoryBean item = getGroup(groupPosition);
        holder.name.setText(item.getName());
        // A parent with children counts as selected when any child is; its flag is kept so by the
        // child click below and by MainFragment.adjustSearchViewList.
        holder.check.setChecked(item.isSelected());

        // Only a parent with no children is selected by tapping its row.
        if (item.getSpotCategoryList().size() == 0) {
            // 子カテゴリがない場合は親カテゴリ自体を選択
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.toggle();
                    notifyDataSetChanged();
                }
            });
        } else {
            // Without a listener the tap goes to the ExpandableListView, which expands or
            // collapses the group.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_spot_search_child_cell, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SpotCategoryBean parentItem = getGroup(groupPosition);
        final SpotCategoryBean item = getChild(groupPosition, childPosition);
        holder.name.setText(item.getName());
        holder.check.setChecked(item.isSelected());

        // Example: a parent with children X and Y where only X is selected; tapping X clears it,
        // the loop finds none selected and the parent becomes unselected, while tapping Y instead
        // keeps the parent selected.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.toggle();
                // 親カテゴリは子カテゴリが1つでも選択されていれば選択状態
                boolean selected = false;
                for (SpotCategoryBean child : parentItem.getSpotCategoryList()) {
                    if (child.isSelected()) {
                        selected = true;
                        break;
                    }
                }
                parentItem.setSelected(selected);
                // Redraws the parent's checkbox as well as the child's.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows can be selected, so they take taps.
        return true;
    }

    /**
     * Caches the two views; both the group and the child cell layouts must contain these ids.
     */
    private static class ViewHolder {

        TextView name;
        CheckBox check;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.spot_search_cell_name);
            check = (CheckBox) view.findViewById(R.id.spot_search_cell_check);
        }
    }
}
