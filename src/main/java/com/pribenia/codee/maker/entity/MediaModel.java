/*
 * An immutable pair of path and name for one media file. Its identity is the path alone, and it
 * can be passed between screens in a Parcel.
 */
package com.pribenia.codee.maker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体库中的一个文件
 */
public class MediaModel implements Parcelable {

    private final String path;
    private final String name;

    public MediaModel(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Reads path and then name, the order writeToParcel writes them. Changing the order on one
     * side only would swap the two fields.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Two models with the same path and different names are equal. hashCode also uses only the
        // path, so they land in the same hash bucket.
        return o instanceof MediaModel && path.equals(((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }
}
