/*
 * Lists the books of the "guess" call for one bookid through getBookList; unlike the other lists,
 * it takes no page.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import java.util.List;

/**
 * The books guessed for the readers of a book.
 */
public class NRecBookManager extends NBaseManager {

	public List<DBook> getBooks(int bookid) throws HttpException {
		return getBookList("guess", "bookid", bookid);
	}
}
