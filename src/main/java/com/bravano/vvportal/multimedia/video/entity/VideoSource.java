package com.bravano.vvportal.multimedia.video.entity;

/**
 * The video source a download.model.MediaItem plays.
 */
public class VideoSource {
}
