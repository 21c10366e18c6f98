package com.bravano.vvportal.multimedia.video.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A transcoded stream of a book's video or audio; row of table transcode_info.
 */
public class TranscodeInfo {
    public int serviceId;
    public int bookId;
    public String videoId;
    public boolean isAudio;
    public int format;
    public long size;
    public int definition;
    public long duration;
    public int width;
    public int height;
    public int status;
    public int encrypt;

    public TranscodeInfo(int serviceId, int bookId, String videoId, boolean isAudio, int format, long size,
                         int definition, long duration, int width, int height, int status, int encrypt) {
        this.serviceId = serviceId;
        this.bookId = bookId;
        this.videoId = videoId;
        this.isAudio = isAudio;
        this.format = format;
        this.size = size;
        this.definition = definition;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.status = status;
        this.encrypt = encrypt;
    }

    /** The cloud service's definition names, lowest first; their level is the place from 1. */
    private static final List<String> DEFINITIONS = Arrays.asList("FD", "LD", "SD", "HD", "2K", "4K", "OD");

    /** The level of a definition name (FD 1 ... OD 7), 0 for an unknown one. */
    public static int parseDefinition(String definition) {
        // toUpperCase lets "hd" match too. indexOf gives -1 for an unknown name, and the +1 turns
        // that into 0. Example: "sd" has index 2, so its level is 3.
        return definition == null ? 0 : DEFINITIONS.indexOf(definition.toUpperCase()) + 1;
    }

    /** Highest definition first, as TranscodeInfoDao reads them. */
    public static void sortList(List<TranscodeInfo> list) {
        // Compares b to a, so the highest level comes first. Collections.sort is stable, so equal
        // definitions keep their order.
        Collections.sort(list, (a, b) -> Integer.compare(b.definition, a.definition));
    }

    /** The main stream of a sorted list: the first with a picture, else the first; null when empty. */
    public static TranscodeInfo pickMain(List<TranscodeInfo> list) {
        // This returns the highest-definition video only when the list was sorted with sortList.
        // If every entry is audio, the first entry is returned.
        for (TranscodeInfo info : list) {
            if (!info.isAudio) {
                return info;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }
}
