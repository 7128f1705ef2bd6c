package com.beldedor.playablead.scene.models;

import java.util.List;

/** One scene of a playable ad: a video (looped or followed by nextScene), its images and touch areas. */
public class SceneModel {
    public int identity;
    public int nextScene;
    public boolean loop;
    public String video;
    public String audio;
    public boolean isBgmPlaying;
    public boolean isBannerShowing;
    public List<TouchableAreaModel> touchableAreas;
    public List<DrawnModel> images;
}
