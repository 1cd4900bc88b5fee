/*
 * Fetches one page of an album's books: albumid 3 and page 1 request album?albumid=3&page=1.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import java.util.List;

/**
 * The books of an album, one 1-based page at a time.
 */
public class NAlbumManager extends NBaseManager {

	public List<DBook> getAlbum(int albumid, int page) throws HttpException {
		return getBookList("album", "albumid", albumid, "page", page);
	}
}
