package com.bravano.vvportal.multimedia.playback.model;

/**
 * The temporary credentials (security token service) that let the player fetch one cloud video.
 */
public class PlaybackCredentials {
    /**
     * The cloud video the other three values were issued for.
     */
    public final String videoId;
    public final String accessKeyId;
    public final String accessKeySecret;
    public final String securityToken;

    /**
     * All four are Strings, and the secret comes before the token. A swapped argument still
     * compiles.
     */
    public PlaybackCredentials(String videoId, String accessKeyId, String accessKeySecret, String securityToken) {
        this.videoId = videoId;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
