/*
 * Plain holder of a book's id, title and cover image URL, the last two shown by YueDu_listAdapter.
 */
package com.mb.bean;

/** A book in the reading list. */
public class BookDetail {
	private int id;
	private String title;
	private String bookImg;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getBookImg() { return bookImg; }
	public void setBookImg(String bookImg) { this.bookImg = bookImg; }
}
