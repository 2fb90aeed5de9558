/*
 * Describes one package to fetch: its module, target version, file name, URL, whether it is a
 * patch, and its expected MD5. It reaches DownloadService as a Parcelable Intent extra, so the
 * Parcel constructor must read fields in the order writeToParcel writes them. DownloadService
 * calls isValid before doing any work with the entry.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A package to download; a patch one is applied through PatchUtil.
 */
public final class DownloadEntry implements Parcelable {
    public String moduleName;
    public String targetVersion;
    public String fileName;
    public String fileUrl;
    public boolean isPatch;
    public String md5;

    public DownloadEntry(String moduleName, String fileName, String fileUrl, String targetVersion, boolean isPatch, String md5) {
        this.moduleName = moduleName;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.targetVersion = targetVersion;
        this.isPatch = isPatch;
        this.md5 = md5;
    }

    public DownloadEntry(Parcel in) {
        moduleName = in.readString();
        fileName = in.readString();
        fileUrl = in.readString();
        targetVersion = in.readString();
        // isPatch is written as a one-element boolean array, so it must be read back into an array
        // of exactly that length.
        boolean[] isPatchs = new boolean[1];
        in.readBooleanArray(isPatchs);
        isPatch = isPatchs[0];
        md5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        dest.writeString(fileName);
        dest.writeString(fileUrl);
        dest.writeString(targetVersion);
        dest.writeBooleanArray(new boolean[]{isPatch});
        dest.writeString(md5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild an entry from the Intent extra.
     */
    public static final Creator<DownloadEntry> CREATOR = new Creator<DownloadEntry>() {
        @Override
        public DownloadEntry createFromParcel(Parcel in) {
            return new DownloadEntry(in);
        }

        @Override
        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };

    /**
     * All five strings must be non-null and non-empty; isPatch is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(moduleName)
                && !TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(fileUrl)
                && !TextUtils.isEmpty(targetVersion)
                && !TextUtils.isEmpty(md5);
    }
}
