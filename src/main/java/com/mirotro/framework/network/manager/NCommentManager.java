/*
 * Turns the reply to the "comments" call for one book and page into DComment objects, one for each
 * element of a JSON array, in the array's order.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DComment;
import com.mirotro.framework.network.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's comments, one 1-based page at a time.
 */
public class NCommentManager extends NBaseManager {

	public List<DComment> getDComments(int bookid, int page) throws HttpException {
		try {
			JSONArray array = new JSONArray(get("comments", "bookid", bookid, "page", page));
			List<DComment> comments = new ArrayList<DComment>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				DComment comment = new DComment();
				// A missing key leaves the field null rather than an empty string, so code that
				// shows a comment must cope with a null user, source or content.
				comment.user = json.optString("user", null);
				comment.source = json.optString("source", null);
				comment.content = json.optString("content", null);
				comments.add(comment);
			}
			return comments;
		} catch (JSONException e) {
			// One malformed element, or a reply that is not an array, fails the whole page; no
			// partial list is returned.
			throw new HttpException(e);
		}
	}
}
