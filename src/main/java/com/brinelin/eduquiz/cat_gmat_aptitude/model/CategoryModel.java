package com.brinelin.eduquiz.cat_gmat_aptitude.model;

import java.io.Serializable;

/**
 * Model class for a category.
 *
 */
public class CategoryModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int categoryId;
	private String categoryName;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
