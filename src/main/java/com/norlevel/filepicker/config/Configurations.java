/*
 * Holds the picker options, set through its nested Builder, and travels between activities as a
 * Parcelable. The eight booleans go into the parcel as one array in a fixed order, followed by
 * maxSelection and then suffixes. The Parcel constructor reads them back in that same order.
 * accepts applies the options to one file at a time.
 */
package com.norlevel.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What FilePickerActivity lists and offers: the kinds of files, their suffixes, the number that may
 * be picked and the captures.
 */
public class Configurations implements Parcelable {
    boolean checkPermission;
    int maxSelection = 1;
    boolean skipZeroSizeFiles;
    /**
     * An empty array means any suffix is allowed.
     */
    String[] suffixes = new String[0];
    boolean videoCapture;
    boolean imageCapture;
    boolean showFiles;
    boolean showImages;
    boolean showVideos;
    boolean showAudios;

    Configurations() {
    }

    protected Configurations(Parcel in) {
        // The length must match the eight values written in writeToParcel, because
        // readBooleanArray throws when the lengths differ.
        boolean[] flags = new boolean[8];
        in.readBooleanArray(flags);
        // Indices follow the array order in writeToParcel, so adding a flag means changing both
        // places together.
        checkPermission = flags[0];
        skipZeroSizeFiles = flags[1];
        videoCapture = flags[2];
        imageCapture = flags[3];
        showFiles = flags[4];
        showImages = flags[5];
        showVideos = flags[6];
        showAudios = flags[7];
        maxSelection = in.readInt();
        // Read last, matching writeStringArray in writeToParcel; the suffix order is kept.
        suffixes = in.createStringArray();
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            return new Configurations(in);
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{checkPermission, skipZeroSizeFiles, videoCapture, imageCapture,
                showFiles, showImages, showVideos, showAudios});
        dest.writeInt(maxSelection);
        dest.writeStringArray(suffixes);
    }

    public boolean isCheckPermission() {
        return checkPermission;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public boolean isVideoCapture() {
        return videoCapture;
    }

    public boolean isImageCapture() {
        return imageCapture;
    }

    /**
     * Whether a file of this name, MIME type and size is listed: its kind must be shown, its suffix
     * (when suffixes are given) among them, and an empty file only when those are not skipped.
     */
    public boolean accepts(String name, String mimeType, long size) {
        // The size check comes first, so an empty file is dropped even when its kind is shown.
        if (size == 0 && skipZeroSizeFiles)
            return false;
        String lower = name.toLowerCase();
        boolean anySuffix = false;
        boolean suffixMatches = false;
        for (String suffix : suffixes) {
            // Each suffix is trimmed, lowercased and stripped of every dot, so " .PDF", "pdf" and
            // ".pdf" all match report.pdf, while "tar.gz" becomes "targz". A blank entry is
            // ignored.
            String s = suffix.trim().toLowerCase().replace(".", "");
            if (s.length() == 0)
                continue;
            anySuffix = true;
            if (lower.endsWith("." + s))
                suffixMatches = true;
        }
        // A mismatch rejects the file only when at least one non-blank suffix exists; an array of
        // only blank entries acts as no filter.
        if (anySuffix && !suffixMatches)
            return false;
        // The MIME type picks the kind by prefix, and null or anything outside image, video and
        // audio falls under showFiles. Example: "video/mp4" is listed only if showVideos is true,
        // whatever showFiles says.
        String type = mimeType == null ? "" : mimeType;
        if (type.startsWith("image/"))
            return showImages;
        if (type.startsWith("video/"))
            return showVideos;
        if (type.startsWith("audio/"))
            return showAudios;
        return showFiles;
    }

    public static class Builder {
        /**
         * build returns this same object, so calling setters after build changes the
         * Configurations already handed out.
         */
        private final Configurations configurations = new Configurations();

        public Builder setCheckPermission(boolean checkPermission) {
            configurations.checkPermission = checkPermission;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            configurations.maxSelection = maxSelection;
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skip) {
            configurations.skipZeroSizeFiles = skip;
            return this;
        }

        /**
         * The varargs array is stored as passed.
         */
        public Builder setSuffixes(String... suffixes) {
            configurations.suffixes = suffixes;
            return this;
        }

        public Builder enableVideoCapture(boolean enable) {
            configurations.videoCapture = enable;
            return this;
        }

        public Builder enableImageCapture(boolean enable) {
            configurations.imageCapture = enable;
            return this;
        }

        public Builder setShowFiles(boolean show) {
            configurations.showFiles = show;
            return this;
        }

        public Builder setShowImages(boolean show) {
            configurations.showImages = show;
            return this;
        }

        public Builder setShowVideos(boolean show) {
            configurations.showVideos = show;
            return this;
        }

        public Builder setShowAudios(boolean show) {
            configurations.showAudios = show;
            return this;
        }

        public Configurations build() {
            return configurations;
        }
    }
}
