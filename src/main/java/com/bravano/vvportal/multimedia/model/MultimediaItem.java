package com.bravano.vvportal.multimedia.model;

/**
 * A node of a media book's lesson tree: a folder (type 1) or a file (type 2); table media_lesson.
 */
public class MultimediaItem {
    /**
     * The book whose lesson tree holds this node.
     */
    public int bookId;
    public int parentId;
    /** The folder's id; -1 for a file. */
    public int folderId;
    public String folderName;
    /** Depth in the tree, from 0. */
    public int level;
    /** Place in the server's flat list, from 1. */
    public int fileIndex;
    /**
     * 1 for a folder, 2 for a file. The other kind carries -1 in folderId or lessonId.
     */
    public int type;
    /** The lesson of a file; -1 for a folder. */
    public int lessonId;
    /** The MediaItem of a file (its fileId); 0 when the file has none. */
    public int fileId;

    /**
     * Seven of these arguments are ints in a row, so swapping two of them still compiles. Keep the
     * field order.
     */
    public MultimediaItem(int bookId, int parentId, int folderId, String folderName, int level, int fileIndex,
                          int type, int lessonId, int fileId) {
        this.bookId = bookId;
        this.parentId = parentId;
        this.folderId = folderId;
        this.folderName = folderName;
        this.level = level;
        this.fileIndex = fileIndex;
        this.type = type;
        this.lessonId = lessonId;
        this.fileId = fileId;
    }
}
