package com.beldedor.playablead.scene.models;

/** An image of a scene or banner: the file name in the resource package and its rectangle. */
public class DrawnModel {
    public int identity;
    public double w;
    public double h;
    public double y;
    public double x;
    public String name;
    public int scaleType;
    public String type;
}
