package com.jaygoo.widget;

/**
 * Stand-in for one thumb of RangeSeekBar (RangeSeekBar is not served here): its value.
 */
public class SeekBar {

    float progress;

    public float getProgress() {
        return progress;
    }
}
