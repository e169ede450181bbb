package com.brinelin.eduquiz.cat_gmat_aptitude.model;

import java.io.Serializable;

/**
 * Model class for a question.
 *
 */
public class QuestionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int questionId;
	private int questionNumber;
	private String questionText;
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private int correct_option;
	private String explanation;
	private String explanationImageName;
	private int isBookmarked;
	private int isQuestionImagePresent;
	private String questionImagename;
	private int isExplanationTextPresent;
	private int isExplanationImagePresent;
	private int isQuestionAdditionalTextPresent;
	private String questionAdditionalText;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public int getCorrect_option() {
		return correct_option;
	}

	public void setCorrect_option(int correct_option) {
		this.correct_option = correct_option;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getExplanationImageName() {
		return explanationImageName;
	}

	public void setExplanationImageName(String explanationImageName) {
		this.explanationImageName = explanationImageName;
	}

	public int getIsBookmarked() {
		return isBookmarked;
	}

	public void setIsBookmarked(int isBookmarked) {
		this.isBookmarked = isBookmarked;
	}

	public int getIsQuestionImagePresent() {
		return isQuestionImagePresent;
	}

	public void setIsQuestionImagePresent(int isQuestionImagePresent) {
		this.isQuestionImagePresent = isQuestionImagePresent;
	}

	public String getQuestionImagename() {
		return questionImagename;
	}

	public void setQuestionImagename(String questionImagename) {
		this.questionImagename = questionImagename;
	}

	public int getIsExplanationTextPresent() {
		return isExplanationTextPresent;
	}

	public void setIsExplanationTextPresent(int isExplanationTextPresent) {
		this.isExplanationTextPresent = isExplanationTextPresent;
	}

	public int getIsExplanationImagePresent() {
		return isExplanationImagePresent;
	}

	public void setIsExplanationImagePresent(int isExplanationImagePresent) {
		this.isExplanationImagePresent = isExplanationImagePresent;
	}

	public int getIsQuestionAdditionalTextPresent() {
		return isQuestionAdditionalTextPresent;
	}

	public void setIsQuestionAdditionalTextPresent(int isQuestionAdditionalTextPresent) {
		this.isQuestionAdditionalTextPresent = isQuestionAdditionalTextPresent;
	}

	public String getQuestionAdditionalText() {
		return questionAdditionalText;
	}

	public void setQuestionAdditionalText(String questionAdditionalText) {
		this.questionAdditionalText = questionAdditionalText;
	}
}
