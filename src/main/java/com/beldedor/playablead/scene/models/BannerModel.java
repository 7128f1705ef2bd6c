package com.beldedor.playablead.scene.models;

import java.util.List;

/** The banner shown over the scenes that ask for it; touching it opens the click-through. */
public class BannerModel {
    public List<DrawnModel> images;
    public List<TouchableAreaModel> touchableAreas;
}
