/*
 * Fetches one book by id: the text that get returns for the "book" call is parsed as a JSON object
 * and turned into a DBook by parseBook. A malformed reply surfaces as HttpException.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One book's details.
 */
public class NBookManager extends NBaseManager {

	public DBook getBook(int bookid) throws HttpException {
		try {
			return parseBook(new JSONObject(get("book", "bookid", bookid)));
		} catch (JSONException e) {
			throw new HttpException(e);
		}
	}
}
