package com.lordavia.bass.chord;

import com.lordavia.bass.R;

/**
 * One row of the right list: a group title, or a chord with its frets and fingers. The tag is the
 * group index as a string, shared by a title and its chords.
 */
public class RightBean {
    private String name;
    private String titleName;
    private String tag;
    private boolean isTitle;
    private int[] capo;
    private int[] fingers;
    /**
     * Colour resource of the row background; white until the row is picked.
     */
    private int bgcolor = R.color.white;

    public RightBean(String name) {
        this.name = name;
    }

    public RightBean(String name, int[] capo, int[] fingers) {
        this.name = name;
        this.capo = capo;
        this.fingers = fingers;
    }

    public String getName() {
        return name;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int[] getCapo() {
        return capo;
    }

    public void setCapo(int[] capo) {
        this.capo = capo;
    }

    public int[] getFingers() {
        return fingers;
    }

    public void setFingers(int[] fingers) {
        this.fingers = fingers;
    }

    public int getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(int bgcolor) {
        this.bgcolor = bgcolor;
    }
}
