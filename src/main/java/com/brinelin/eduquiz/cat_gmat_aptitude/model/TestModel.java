package com.brinelin.eduquiz.cat_gmat_aptitude.model;

import java.io.Serializable;

/**
 * Model class for a test.
 *
 */
public class TestModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int testId;
	private String testName;
	private int totalQuestions;
	private int correctQuestions;
	private int incorrectQuestions;
	private int unattemptedQuestions;
	private int starRating;
	private int pointsValue;
	private String isUnlocked;

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public void setTotalQuestions(int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

	public int getCorrectQuestions() {
		return correctQuestions;
	}

	public void setCorrectQuestions(int correctQuestions) {
		this.correctQuestions = correctQuestions;
	}

	public int getIncorrectQuestions() {
		return incorrectQuestions;
	}

	public void setIncorrectQuestions(int incorrectQuestions) {
		this.incorrectQuestions = incorrectQuestions;
	}

	public int getUnattemptedQuestions() {
		return unattemptedQuestions;
	}

	public void setUnattemptedQuestions(int unattemptedQuestions) {
		this.unattemptedQuestions = unattemptedQuestions;
	}

	public int getStarRating() {
		return starRating;
	}

	public void setStarRating(int starRating) {
		this.starRating = starRating;
	}

	public int getPointsValue() {
		return pointsValue;
	}

	public void setPointsValue(int pointsValue) {
		this.pointsValue = pointsValue;
	}

	public String getIsUnlocked() {
		return isUnlocked;
	}

	public void setIsUnlocked(String isUnlocked) {
		this.isUnlocked = isUnlocked;
	}
}
