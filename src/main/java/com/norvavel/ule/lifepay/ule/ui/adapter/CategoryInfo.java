/*
 * Holds one top category for CategoryListAdapter: its id, and its name and item count, both shown
 * as text in the group row, plus the child categories listed under it.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import com.norvavel.ule.common.ule.domain.Category;

import java.util.List;

/**
 * A top category of the category list with its item count and the child categories loaded for it.
 */
public class CategoryInfo {
	public String parentCategoryId;
	public String parentCategoryName;
	public String itemCount;
	/**
	 * May be null; CategoryListAdapter then counts no children for this group.
	 */
	public List<Category.ChildCategory> childCategories;

	public String getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	public void setParentCategoryName(String parentCategoryName) {
		this.parentCategoryName = parentCategoryName;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public List<Category.ChildCategory> getChildCategories() {
		return childCategories;
	}

	public void setChildCategories(List<Category.ChildCategory> childCategories) {
		this.childCategories = childCategories;
	}
}
