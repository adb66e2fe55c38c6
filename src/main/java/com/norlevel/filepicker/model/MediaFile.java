/*
 * Carries one picked file's size, name, path, MIME type and temporary flag between activities as a
 * Parcelable, with plain getters and setters. writeToParcel and the Parcel constructor must list
 * the fields in the same order, with size first and the flag last.
 */
package com.norlevel.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked file; a temporary one (a capture copied into the cache) is deleted after its upload.
 */
public class MediaFile implements Parcelable {
    private long size;
    private String name;
    private String path;
    private String mimeType;
    private boolean isTemp;

    public MediaFile() {
    }

    /**
     * Reads in writeToParcel's order; isTemp travels as one byte, 1 for true and 0 for false.
     */
    protected MediaFile(Parcel in) {
        size = in.readLong();
        name = in.readString();
        path = in.readString();
        mimeType = in.readString();
        isTemp = in.readByte() != 0;
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeByte((byte) (isTemp ? 1 : 0));
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isTemp() {
        return isTemp;
    }

    /**
     * Takes no argument and only sets the flag. Nothing here clears it again, so an object meant
     * to be non-temporary has to be a fresh one.
     */
    public void setIsTemp() {
        isTemp = true;
    }
}
