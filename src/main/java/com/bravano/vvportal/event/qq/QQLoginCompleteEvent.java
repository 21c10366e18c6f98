package com.bravano.vvportal.event.qq;

/** QQ sign-in finished; data is the SDK's answer (a JSONObject with openid, access_token, expires_in). */
public class QQLoginCompleteEvent {
    /**
     * Typed as Object, so receivers must cast it before reading any field.
     */
    public final Object data;

    public QQLoginCompleteEvent(Object data) {
        this.data = data;
    }
}
