/*
 * Parcelable value that pairs a remote file with its folder and a FileOrigin telling where the
 * file lives. Equality and hashing use all three fields. The parcel stores only the file's name,
 * creation date and size, the folder's name and date, and the origin's ordinal, and reading builds
 * new RemoteFile and RemoteFolder objects from them. fileOrigin is the only mutable field, and
 * setCached is what changes it.
 */
package com.ixtabex.app.flow.files2.content.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtabex.app.flow.device.api2.model.RemoteFile;
import com.ixtabex.app.flow.device.api2.model.RemoteFolder;
import com.ixtabex.app.flow.files2.content.filtration.FileOrigin;

public final class FileModel implements Parcelable {
    private final RemoteFile file;
    private final RemoteFolder folder;
    /**
     * Because setCached can change this field, the results of equals and hashCode can change after
     * the model has been stored.
     */
    private FileOrigin fileOrigin;

    public FileModel(RemoteFile file, FileOrigin fileOrigin, RemoteFolder folder) {
        this.file = file;
        this.fileOrigin = fileOrigin;
        this.folder = folder;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || FileModel.class != obj.getClass()) {
            return false;
        }

        FileModel fileModel = (FileModel) obj;

        if (file != null ? !file.equals(fileModel.file) : fileModel.file != null) {
            return false;
        }

        if (folder != null ? !folder.equals(fileModel.folder) : fileModel.folder != null) {
            return false;
        }

        // Enum constants are singletons, so comparing with == is enough here.
        return fileOrigin == fileModel.fileOrigin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // file, folder and fileOrigin must be non-null here, and the write order must match the
        // reads in the Parcel constructor.
        dest.writeString(file.getName());
        dest.writeLong(file.getCreationDate());
        dest.writeLong(file.getSize());
        dest.writeString(folder.getName());
        dest.writeLong(folder.getDate());
        // The ordinal is written rather than the name, so reordering the FileOrigin constants
        // would change what old parcels decode to.
        dest.writeInt(fileOrigin.ordinal());
    }

    protected FileModel(Parcel in) {
        // Java evaluates arguments left to right, so the three reads happen in the order they were
        // written: name, creation date, size.
        this.file = new RemoteFile(in.readString(), in.readLong(), in.readLong());
        this.folder = new RemoteFolder(in.readString(), in.readLong());
        this.fileOrigin = FileOrigin.values()[in.readInt()];
    }

    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel source) {
            return new FileModel(source);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };

    @Override
    public String toString() {
        return "FileModel{" +
                "file=" + file +
                ", folder=" + folder +
                ", fileOrigin=" + fileOrigin +
                '}';
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, using the 31 multiplier, so equal
        // models hash alike.
        int result = file != null ? file.hashCode() : 0;
        result = 31 * result + (folder != null ? folder.hashCode() : 0);
        result = 31 * result + (fileOrigin != null ? fileOrigin.hashCode() : 0);
        return result;
    }

    public RemoteFile getFile() {
        return file;
    }

    public FileOrigin getFileOrigin() {
        return fileOrigin;
    }

    public RemoteFolder getFolder() {
        return folder;
    }

    public boolean isCached() {
        // BOTH counts as cached as well as LOCAL.
        return fileOrigin == FileOrigin.LOCAL || fileOrigin == FileOrigin.BOTH;
    }

    public void setCached() {
        fileOrigin = fileOrigin.mergeWith(FileOrigin.LOCAL);
    }
}
