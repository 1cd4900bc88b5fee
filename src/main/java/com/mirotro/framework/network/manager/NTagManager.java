/*
 * Hands the tag text and page to getBookList for the "tag" call, using "tag" as both the call name
 * and the key.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import java.util.List;

/**
 * The books that carry a tag, one 1-based page at a time.
 */
public class NTagManager extends NBaseManager {

	public List<DBook> getBooks(String tag, int page) throws HttpException {
		return getBookList("tag", "tag", tag, "page", page);
	}
}
