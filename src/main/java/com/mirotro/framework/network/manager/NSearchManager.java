/*
 * Hands keyword and page to getBookList for the "search" call; the keyword is passed as given, so
 * an empty or null keyword reaches getBookList unchanged.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import java.util.List;

/**
 * The books whose name or author holds a keyword, one 1-based page at a time.
 */
public class NSearchManager extends NBaseManager {

	public List<DBook> getSearch(String keyword, int page) throws HttpException {
		return getBookList("search", "keyword", keyword, "page", page);
	}
}
