/*
 * Carries a market album between screens as a Parcelable. The Parcel constructor reads albumid,
 * name, imgurl and total in the same order writeToParcel writes them, so a new field must be added
 * at the same place in both.
 */
package com.mirotro.framework.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album (a themed book collection) of the market (the "album" extra).
 */
public class DAlbum implements Parcelable {
	public int albumid;
	public String name;
	public String imgurl;
	public int total;

	public DAlbum() {
	}

	private DAlbum(Parcel in) {
		albumid = in.readInt();
		name = in.readString();
		imgurl = in.readString();
		total = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(albumid);
		dest.writeString(name);
		dest.writeString(imgurl);
		dest.writeInt(total);
	}

	public static final Parcelable.Creator<DAlbum> CREATOR = new Parcelable.Creator<DAlbum>() {
		public DAlbum createFromParcel(Parcel in) {
			return new DAlbum(in);
		}

		public DAlbum[] newArray(int size) {
			return new DAlbum[size];
		}
	};
}
