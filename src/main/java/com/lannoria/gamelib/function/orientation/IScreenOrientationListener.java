package com.lannoria.gamelib.function.orientation;

/**
 * Told the screen's direction (1 to 4) once it has settled.
 */
public interface IScreenOrientationListener {

    void onScreenOrientaionChanged(int orientation);
}
