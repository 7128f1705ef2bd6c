package com.beldedor.playablead.scene.models;

import java.util.List;

/** A rectangle the user can touch; its gestures say which scene comes next. */
public class TouchableAreaModel {
    public int identity;
    public double w;
    public double h;
    public double y;
    public double x;
    public List<GestureModel> gestures;
}
