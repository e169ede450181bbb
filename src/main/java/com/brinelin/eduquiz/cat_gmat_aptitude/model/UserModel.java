/*
 * Carries a user's id, terms flag and points total as serializable state with unchecked getters
 * and setters.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.model;

import java.io.Serializable;

/**
 * Model class for a user.
 * 
 */
public class UserModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	/**
	 * Kept as a String, so any value, null included, is accepted unchanged.
	 */
	private String termsFlag;
	private int points;

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTermsFlag() {
		return this.termsFlag;
	}

	public void setTermsFlag(String termsFlag) {
		this.termsFlag = termsFlag;
	}

	public int getPoints() {
		return this.points;
	}

	/**
	 * Negative totals are stored as given.
	 */
	public void setPoints(int points) {
		this.points = points;
	}
}
