/*
 * Feeds an expandable list from a list of CategoryInfo. Each group row is a plain TextView with
 * the category's name and count, and each child row a TextView with a child category's name. Both
 * kinds of row are built in code by row(), so no layout file is involved.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Category;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;

/**
 * The second-level categories as groups (name and item count) and their third-level categories as
 * children.
 */
public class CategoryListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CategoryInfo> list;

	public CategoryListAdapter(Context context, List<CategoryInfo> list) {
		this.context = context;
		this.list = list;
	}

	public int getGroupCount() {
		return list.size();
	}

	public int getChildrenCount(int groupPosition) {
		List<Category.ChildCategory> children = list.get(groupPosition).childCategories;
		// A null child list counts as no children, so the group expands into nothing.
		return children == null ? 0 : children.size();
	}

	public CategoryInfo getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public Category.ChildCategory getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).childCategories.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions and repeat across groups, in line with hasStableIds returning false.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = row(convertView, 16, 0xFF292929, 12);
		CategoryInfo info = getGroup(groupPosition);
		// The count goes in full-width brackets: name Fruit and count 12 give Fruit（12）.
		view.setText(info.parentCategoryName + "（" + info.itemCount + "）");
		return view;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView view = row(convertView, 14, 0xFF666666, 28);
		view.setText(getChild(groupPosition, childPosition).childCategoryName);
		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Styles a row only when it is first created; a reused view keeps its look. Group rows get
	 * 16sp dark text indented 12dip, children 14sp grey text indented 28dip, and both get 12dip
	 * top and bottom padding.
	 */
	private TextView row(View convertView, int textSize, int color, int leftDip) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			view.setTextSize(textSize);
			view.setTextColor(color);
			view.setPadding(UtilTools.dip2Px(context, leftDip), UtilTools.dip2Px(context, 12), 0,
					UtilTools.dip2Px(context, 12));
		}
		return view;
	}
}
