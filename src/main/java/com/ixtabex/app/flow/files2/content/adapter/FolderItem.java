/*
 * Parent entry for an expandable list: a folder with its file models, an expanded flag and an
 * enabled flag. An empty folder reports a single placeholder child, so its group still has a row
 * under it. Equality and hashing use only the folder name.
 */
package com.ixtabex.app.flow.files2.content.adapter;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.ixtabex.app.flow.device.api2.model.RemoteFolder;

import java.util.Collections;
import java.util.List;

public final class FolderItem implements ParentListItem {
    /**
     * Shared sentinel; code can compare a child against it by identity to recognise the
     * placeholder of an empty folder.
     */
    public static final Object PAYLOAD = new Object();
    private static final List<Object> PAYLOAD_LIST = Collections.singletonList(PAYLOAD);
    public final RemoteFolder folder;
    private List<FileModel> files;
    private boolean expanded;
    private boolean enabled;

    public FolderItem(RemoteFolder folder, List<FileModel> files, boolean expanded) {
        this.folder = folder;
        this.files = files;
        this.expanded = expanded;
        this.enabled = true;
    }

    @Override
    public List<?> getChildItemList() {
        // For a folder with no files the result is a one-element list holding PAYLOAD, never an
        // empty list.
        return getFiles().isEmpty() ? PAYLOAD_LIST : getFiles();
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Returns the current flag, so a setExpanded call made before the list is built decides
        // the initial state.
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Expanding also enables the item and collapsing disables it; setEnabled can still change
        // the enabled flag alone.
        this.setEnabled(expanded);
    }

    public List<FileModel> getFiles() {
        return files;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof FolderItem) {
            FolderItem thatFolderItem = (FolderItem)that;

            // Two items with the same folder name are equal even if their files, dates or flags
            // differ.
            return folder.getName().equals(thatFolderItem.folder.getName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return folder.getName().hashCode();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
