/*
 * Carries a market book between screens as a Parcelable, filled from the market JSON by
 * NBaseManager.parseBook. The Parcel constructor must read the seven fields in exactly the order
 * writeToParcel writes them: bookid, name, author, image, intro, tags, urls.
 */
package com.mirotro.framework.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book of the market, passed to the detail screen as the "book" extra. tags and urls hold JSON
 * arrays as text: tags a list of names, urls a list of {"downid", "name", "url"} download links.
 */
public class DBook implements Parcelable {
	public int bookid;
	public String name;
	public String author;
	public String image;
	public String intro;
	/**
	 * tags and urls are kept as JSON text, not parsed, so each crosses the Parcel as a single
	 * string; each is null when the answer had no such array.
	 */
	public String tags;
	public String urls;

	public DBook() {
	}

	private DBook(Parcel in) {
		bookid = in.readInt();
		name = in.readString();
		author = in.readString();
		image = in.readString();
		intro = in.readString();
		tags = in.readString();
		urls = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(bookid);
		dest.writeString(name);
		dest.writeString(author);
		dest.writeString(image);
		dest.writeString(intro);
		dest.writeString(tags);
		dest.writeString(urls);
	}

	public static final Parcelable.Creator<DBook> CREATOR = new Parcelable.Creator<DBook>() {
		public DBook createFromParcel(Parcel in) {
			return new DBook(in);
		}

		public DBook[] newArray(int size) {
			return new DBook[size];
		}
	};
}
