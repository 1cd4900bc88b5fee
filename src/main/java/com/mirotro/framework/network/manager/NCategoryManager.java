/*
 * Asks getBookList for the "category" list, passing cid, parentid and page as name and value pairs
 * in that order; parsing and errors are left to getBookList.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import java.util.List;

/**
 * The books of a category, one 1-based page at a time.
 */
public class NCategoryManager extends NBaseManager {

	public List<DBook> getCategory(int cid, int parentid, int page) throws HttpException {
		return getBookList("category", "cid", cid, "parentid", parentid, "page", page);
	}
}
