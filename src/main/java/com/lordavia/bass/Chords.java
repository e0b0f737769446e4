/*
 * Holds a named chord as capo and finger arrays, serializable and compared by its text form.
 */
package com.lordavia.bass;

import java.io.Serializable;
import java.util.Arrays;

public class Chords implements Serializable{

    int[] capo = new int[4];
    int[] fingers = new int[4];
    String name;

    public Chords(int[] capo, int[] fingers, String name) {
        // The given arrays are stored as they are, replacing the four-slot defaults, so later
        // changes by the caller show here.
        this.capo = capo;
        this.fingers = fingers;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Chords are equal when name and both arrays' contents print the same; otherwise identity
        // decides. o must not be null, since its toString is called.
        if(this.toString().equals(o.toString()))
            return  true;
        else
            return super.equals(o);
    }

    public int[] getCapo() {
        return capo;
    }

    public int[] getFingers() {
        return fingers;
    }

    public String getName() {
        return name;
    }

    public void setCapo(int[] capo) {
        this.capo = capo;
    }

    public void setFingers(int[] fingers) {
        this.fingers = fingers;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "{" +
                "\"name\":" + name + ","+
                "\"fingers\":" + Arrays.toString(fingers) +","+
                "\"capo\":" + Arrays.toString(capo) +
                "}";
    }

}
