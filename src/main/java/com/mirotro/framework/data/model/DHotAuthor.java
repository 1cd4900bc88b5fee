/*
 * Carries a market author between screens as a Parcelable, with the name as its single written and
 * read value.
 */
package com.mirotro.framework.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An author of the market (the "author" extra); the books are looked up by name.
 */
public class DHotAuthor implements Parcelable {
	/**
	 * The only identifying value carried; there is no id.
	 */
	public String name;

	public DHotAuthor() {
	}

	private DHotAuthor(Parcel in) {
		name = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
	}

	public static final Parcelable.Creator<DHotAuthor> CREATOR = new Parcelable.Creator<DHotAuthor>() {
		public DHotAuthor createFromParcel(Parcel in) {
			return new DHotAuthor(in);
		}

		public DHotAuthor[] newArray(int size) {
			return new DHotAuthor[size];
		}
	};
}
