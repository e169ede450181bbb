/*
 * Carries one note as an integer id and its text through plain getters and setters, with no
 * validation.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.model;

import java.io.Serializable;

/**
 * Model class for a note.
 *
 */
public class NotesModel implements Serializable{

	/**
	 * Java serialization compares this value when reading a saved note back.
	 */
	private static final long serialVersionUID = 1L;
	
	private int notesId;
	private String notesText;
	
	public int getNotesId() {
		return notesId;
	}
	public void setNotesId(int notesId) {
		this.notesId = notesId;
	}
	public String getNotesText() {
		return notesText;
	}
	public void setNotesText(String notesText) {
		this.notesText = notesText;
	}
}
