package com.bravano.vvportal.multimedia.lesson;

import com.bravano.vvportal.multimedia.model.MultimediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the lesson tree of a media book from the server's flat list of folders and files.
 */
public class LessonTree {

    /**
     * Reorders the list in place into tree order: each folder is followed by its children, and
     * siblings keep the server's order (fileIndex). A node whose parent is not in the list is a
     * root; nodes caught in a loop of parents go last.
     */
    public static void build(ArrayList<MultimediaItem> lessons) {
        List<MultimediaItem> sorted = new ArrayList<>(lessons);
        // Collections.sort is stable, so items with equal fileIndex keep their list order.
        Collections.sort(sorted, (a, b) -> Integer.compare(a.fileIndex, b.fileIndex));
        ArrayList<MultimediaItem> tree = new ArrayList<>(lessons.size());
        for (MultimediaItem item : sorted) {
            // An item is a root when no folder (type 1) in the list has its parentId as its
            // folderId.
            if (findFolder(sorted, item.parentId) == null) {
                addWithChildren(sorted, item, tree);
            }
        }
        for (MultimediaItem item : sorted) {
            // Whatever is still missing sits in a loop of parents with no root; it is appended in
            // fileIndex order.
            if (!tree.contains(item)) {
                tree.add(item);
            }
        }
        lessons.clear();
        lessons.addAll(tree);
    }

    private static void addWithChildren(List<MultimediaItem> all, MultimediaItem node, List<MultimediaItem> tree) {
        // Skipping nodes already placed also ends recursion around a loop of folders.
        if (tree.contains(node)) {
            return;
        }
        tree.add(node);
        if (node.type == 1) {
            for (MultimediaItem child : all) {
                // child != node keeps a folder that is its own parent from recursing into itself.
                if (child.parentId == node.folderId && child != node) {
                    addWithChildren(all, child, tree);
                }
            }
        }
    }

    private static MultimediaItem findFolder(List<MultimediaItem> all, int folderId) {
        for (MultimediaItem item : all) {
            if (item.type == 1 && item.folderId == folderId) {
                return item;
            }
        }
        return null;
    }
}
