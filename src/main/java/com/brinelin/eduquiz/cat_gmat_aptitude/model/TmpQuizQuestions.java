package com.brinelin.eduquiz.cat_gmat_aptitude.model;

import java.io.Serializable;

/**
 * Model class for the saved answers of a test in progress.
 *
 */
public class TmpQuizQuestions implements Serializable {

	private static final long serialVersionUID = 1L;

	private int testId;
	private int[] questions;
	private int correctAnswers;
	private int incorrectAnswers;
	private int unattemptedQuestions;

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public int[] getQuestions() {
		return questions;
	}

	public void setQuestions(int[] questions) {
		this.questions = questions;
	}

	public int getCorrectAnswers() {
		return correctAnswers;
	}

	public void setCorrectAnswers(int correctAnswers) {
		this.correctAnswers = correctAnswers;
	}

	public int getIncorrectAnswers() {
		return incorrectAnswers;
	}

	public void setIncorrectAnswers(int incorrectAnswers) {
		this.incorrectAnswers = incorrectAnswers;
	}

	public int getUnattemptedQuestions() {
		return unattemptedQuestions;
	}

	public void setUnattemptedQuestions(int unattemptedQuestions) {
		this.unattemptedQuestions = unattemptedQuestions;
	}
}
