/*
 * Parcelable with no state: it writes nothing, and reading returns a new empty instance, so a
 * parcelled message comes back blank.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息
 */
public class PushMessage implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
		@Override
		public PushMessage createFromParcel(Parcel source) {
			return new PushMessage();
		}

		@Override
		public PushMessage[] newArray(int size) {
			return new PushMessage[size];
		}
	};
}
