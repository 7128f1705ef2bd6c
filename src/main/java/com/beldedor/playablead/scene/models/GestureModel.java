/*
 * One gesture of a touchable area: its type and the scene it leads to.
 */
package com.beldedor.playablead.scene.models;

public class GestureModel {
    public int nextScene;
    public int type;
}
