/*
 * Passes the author name and page to getBookList for the "author" call; the name goes through
 * exactly as given.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import java.util.List;

/**
 * The books of an author, by name, one 1-based page at a time.
 */
public class NHotAuthorManager extends NBaseManager {

	public List<DBook> getAuthor(String name, int page) throws HttpException {
		return getBookList("author", "name", name, "page", page);
	}
}
