/*
 * Parcelable form of DeepCloudConfigItem carrying a bucket and its content. writeToParcel and
 * createFromParcel must agree on order, bucket then content; changing one side alone swaps the two
 * fields in the receiving process. Parcel.writeString accepts null, so either string may be null.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A config item as it crosses processes through ICloudConfigService.
 */
public final class CloudConfigItem extends DeepCloudConfigItem implements Parcelable {

    public CloudConfigItem(String bucket, String content) {
        super(bucket, content);
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucket);
        dest.writeString(content);
    }

    public static final Creator<CloudConfigItem> CREATOR = new Creator<CloudConfigItem>() {
        @Override
        public CloudConfigItem createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString is the bucket,
            // matching the write order.
            return new CloudConfigItem(source.readString(), source.readString());
        }

        @Override
        public CloudConfigItem[] newArray(int size) {
            return new CloudConfigItem[size];
        }
    };
}
