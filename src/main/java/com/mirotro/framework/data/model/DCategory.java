/*
 * Carries a market category between screens as a Parcelable. cid, parentid and name are written
 * and read back in that order, so the constructor and writeToParcel must stay in step.
 */
package com.mirotro.framework.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of the market (the "category" extra); parentid is 0 for a top category.
 */
public class DCategory implements Parcelable {
	public int cid;
	public int parentid;
	public String name;

	public DCategory() {
	}

	private DCategory(Parcel in) {
		cid = in.readInt();
		parentid = in.readInt();
		name = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cid);
		dest.writeInt(parentid);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<DCategory> CREATOR = new Parcelable.Creator<DCategory>() {
		public DCategory createFromParcel(Parcel in) {
			return new DCategory(in);
		}

		public DCategory[] newArray(int size) {
			return new DCategory[size];
		}
	};
}
