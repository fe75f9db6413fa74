/*
 * Tracks which files are selected in a list of folder items, in two ways. selectedFolderNames
 * holds whole folders chosen by name, and filesByFolder holds the files selected one by one, keyed
 * by folder name. Deselecting one file of a wholly selected folder turns the folder into a
 * per-file list of all its files minus that one. snapshot packs the selected folders and the map
 * into a FileSelection. resetState creates both collections, so it must run before any other call,
 * which the constructor ensures.
 */
package com.ixtabex.app.flow.files2.content.adapter;

import androidx.collection.ArrayMap;

import com.ixtabex.app.flow.device.api2.model.RemoteFolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FolderSelectionState {
    private final List<FolderItem> items;
    /**
     * A name in this set means the whole folder counts as selected, whatever filesByFolder holds
     * for it.
     */
    private Set<String> selectedFolderNames;
    /**
     * Lists can stay in the map after becoming empty, so callers check whether a list is empty
     * rather than whether its key exists.
     */
    private Map<String, List<FileModel>> filesByFolder;

    public FolderSelectionState(List<FolderItem> items) {
        this.items = items;

        resetState();
    }

    private void updateFolderFiles(FolderItem item, boolean folderSelected) {
        // Creates the list on first use for a folder.
        List<FileModel> folderFiles = filesByFolder.get(item.folder.getName());
        if (folderFiles == null) {
            folderFiles = new ArrayList<>();
            filesByFolder.put(item.folder.getName(), folderFiles);
        }
        if (folderSelected) {
            // When called from setFolderItemSelected, setFolderNameSelected has just removed the
            // old list, so this fills a fresh list with all of the folder's files.
            folderFiles.addAll(item.getFiles());
        } else {
            // removeAll matches by FileModel.equals, which includes the origin.
            folderFiles.removeAll(item.getFiles());
        }
    }

    private List<FolderItem> getSelectedFolders() {
        List<FolderItem> foldersResult = new ArrayList<>();
        for (FolderItem folderItem : items) {
            // Null entries in the item list are skipped.
            if (folderItem != null && selectedFolderNames.contains(folderItem.folder.getName())) {
                foldersResult.add(folderItem);
            }
        }
        return foldersResult;
    }

    boolean isFolderItemSelected(FolderItem folderItem) {
        return isFolderNameSelected(folderItem.folder);
    }

    /**
     * True if any whole folder is selected or any per-folder list is non-empty.
     */
    public boolean hasSelection() {
        if (!selectedFolderNames.isEmpty())
            return true;

        for (List<FileModel> files : filesByFolder.values()) {
            if (!files.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the per-file lists are checked; a folder selected through setFolderItemSelected is
     * covered because its files are copied into its list.
     */
    public boolean hasUncachedFiles() {
        for (List<FileModel> files : filesByFolder.values()) {
            if (!files.isEmpty()) {
                for (FileModel file : files) {
                    if (!file.isCached())
                        return true;
                }
            }
        }

        return false;
    }

    private boolean isFolderNameSelected(RemoteFolder folder) {
        return selectedFolderNames.contains(folder.getName());
    }

    boolean isFileSelected(FileModel file) {
        boolean result = false;
        boolean folderSelected = isFolderNameSelected(file.getFolder());

        // A selected folder makes every file in it count as selected, without looking at its list.
        if (folderSelected) {
            result = true;
        } else {
            List<FileModel> folderFiles = filesByFolder.get(file.getFolder().getName());

            if (folderFiles != null && folderFiles.contains(file)) {
                result = true;
            }
        }

        return result;
    }

    public boolean toggleFile(FileModel fileItem) {
        boolean newSelectionState = !isFileSelected(fileItem);

        return setFileSelected(fileItem, newSelectionState);
    }

    void setFolderItemSelected(FolderItem folderItem, boolean folderSelected) {
        setFolderNameSelected(folderItem.folder.getName(), folderSelected);
        updateFolderFiles(folderItem, folderSelected);
    }

    public void toggleFolderItem(FolderItem folderItem) {
        boolean newSelectionState = !isFolderItemSelected(folderItem);

        setFolderItemSelected(folderItem, newSelectionState);
    }

    public FileSelection snapshot() {
        // filesByFolder is passed to FileSelection as is, not as a copy made here.
        return new FileSelection(getSelectedFolders(), filesByFolder);
    }

    private void setFolderNameSelected(String folderName, boolean selected) {
        if (selected) {
            selectedFolderNames.add(folderName);
            // The old per-file list is dropped; setFolderItemSelected then rebuilds it with every
            // file of the folder.
            filesByFolder.remove(folderName);
        } else {
            selectedFolderNames.remove(folderName);
        }
    }

    /**
     * The returned flag is true when a whole-folder selection was turned into single files.
     */
    boolean setFileSelected(FileModel fileItem, boolean itemSelected) {
        // Example: with folder A selected and holding f1, f2 and f3, setFileSelected(f2, false)
        // removes "A" from the names, fills A's list with f1, f2 and f3, then removes f2, leaving
        // [f1, f3] and returning true.
        boolean removeFromAll = false;

        String folderName = fileItem.getFolder().getName();
        boolean folderSelected = isFolderNameSelected(fileItem.getFolder());
        FilesAdapterUtils.findFolderByName(folderName, items);
        List<FileModel> folderFiles = filesByFolder.get(folderName);

        if (folderFiles == null) {
            folderFiles = new ArrayList<>();
            filesByFolder.put(folderName, folderFiles);
        }

        // The conversion happens only when a file inside a wholly selected folder is deselected.
        if (folderSelected && !itemSelected) {
            selectedFolderNames.remove(folderName);
            // Every item with the matching name is scanned, and contains() stops a file from being
            // added twice.
            for (FolderItem item : items) {
                if (item != null && folderName.equals(item.folder.getName())) {
                    for (FileModel file : item.getFiles()) {
                        if (!folderFiles.contains(file)) {
                            folderFiles.add(file);
                        }
                    }
                }
            }
            removeFromAll = true;
        }

        if (itemSelected) {
            // A file already in the list is not added a second time.
            if (!folderFiles.contains(fileItem)) {
                folderFiles.add(fileItem);
            }
        } else {
            // remove deletes only the first equal entry in the list.
            folderFiles.remove(fileItem);
        }

        return removeFromAll;
    }

    void resetState() {
        selectedFolderNames = new HashSet<>();
        filesByFolder = new ArrayMap<>();
    }

    void setItemsSelected(List<FolderItem> items, boolean isSelected) {
        // Selecting goes file by file, so folder names are not added; deselecting goes through
        // setFolderItemSelected, which removes each name and its files.
        if (isSelected) {
            for (FolderItem item : items) {
                List<FileModel> files = item.getFiles();

                for (FileModel fileItem : files) {
                    // A folder with no files adds nothing to the selection here.
                    setFileSelected(fileItem, true);
                }
            }

        } else {
            for (FolderItem item : items) {
                setFolderItemSelected(item, isSelected);
            }
        }
    }
}
