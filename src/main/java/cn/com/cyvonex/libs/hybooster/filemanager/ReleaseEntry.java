/*
 * Carries a module package to release: its module name, file name, file path and target version.
 * The fields are package-private, so code outside this package cannot read them. The Parcel
 * constructor reads the strings in the order writeToParcel writes them, and changing only one side
 * would swap fields.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RESOURCE ENTRY
 */
public final class ReleaseEntry implements Parcelable {
    String moduleName;
    String fileName;
    String filePath;
    String targetVersion;

    /**
     * No field is checked for null or empty here.
     */
    public ReleaseEntry(String moduleName, String fileName, String filePath, String targetVersion) {
        this.moduleName = moduleName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.targetVersion = targetVersion;
    }

    protected ReleaseEntry(Parcel in) {
        moduleName = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        targetVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(targetVersion);
    }

    public static final Creator<ReleaseEntry> CREATOR = new Creator<ReleaseEntry>() {
        @Override
        public ReleaseEntry createFromParcel(Parcel in) {
            return new ReleaseEntry(in);
        }

        @Override
        public ReleaseEntry[] newArray(int size) {
            return new ReleaseEntry[size];
        }
    };
}
