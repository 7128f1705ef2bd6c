/*
 * Background music of a playable ad: its source, id and loop setting.
 */
package com.beldedor.playablead.scene.models;

public class AudioModel {
    public int loop;
    public String source;
    public int sourceId;
}
