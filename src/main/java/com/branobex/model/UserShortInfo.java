/*
 * Holds a user's nickname and profile path, which Gson fills from the JSON keys "nickname" and
 * "profilepath", and which Android can pass between components as a Parcelable.
 */
package com.branobex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserShortInfo implements Parcelable {
	@SerializedName("nickname")			public String nickname;
	@SerializedName("profilepath")		public String profilepath;

	public UserShortInfo(String nickname, String profilepath) {
		this.nickname = nickname;
		this.profilepath = profilepath;
	}

	/**
	 * Reads the strings in the same order writeToParcel writes them, nickname then profilepath;
	 * changing one order without the other swaps the two fields.
	 */
	UserShortInfo(Parcel in) {
		nickname = in.readString();
		profilepath = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeString(profilepath);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances, and arrays of them, from a
	 * parcel.
	 */
	public static final Parcelable.Creator<UserShortInfo> CREATOR = new Parcelable.Creator<UserShortInfo>() {
		@Override
		public UserShortInfo createFromParcel(Parcel in) {
			return new UserShortInfo(in);
		}

		@Override
		public UserShortInfo[] newArray(int size) {
			return new UserShortInfo[size];
		}
	};

	@Override
	public String toString() {
		return "UserShortInfo{" +
				"nickname='" + nickname + '\'' +
				", profilepath='" + profilepath + '\'' +
				'}';
	}
}
