/*
 * A plain holder for one comment's author, origin and text.
 */
package com.mirotro.framework.data.model;

/**
 * A reader's comment on a book: who wrote it, where from, and its text.
 */
public class DComment {
	public String user;
	public String source;
	public String content;
}
