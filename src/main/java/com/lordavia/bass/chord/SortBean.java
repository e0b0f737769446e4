/*
 * Holds the chord catalogue as nested beans: a SortBean has a list of categories, each category a
 * name and a list of chords, and each chord a name and two int arrays. Categories and chords are
 * Parcelable, and in each class writeToParcel and the Parcel constructor go through the fields in
 * the same order, since a Parcel is read back in the order it was written.
 */
package com.lordavia.bass.chord;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The chord catalogue read by Gson from mysort.json: categories, each with its chords.
 */
public class SortBean {
    /**
     * No setter or constructor here assigns this; the getter returns the list itself, so callers
     * share it.
     */
    private ArrayList<CategoryOneArrayBean> categoryOneArray;

    public ArrayList<CategoryOneArrayBean> getCategoryOneArray() {
        return categoryOneArray;
    }

    /**
     * A category: its name and its chords. Parcelable so the list can travel in a Bundle.
     */
    public static class CategoryOneArrayBean implements Parcelable {
        private String name;
        private List<CategoryTwoArrayBean> categoryTwoArray;

        /**
         * Reads name, then the chord list: the same order writeToParcel writes them.
         */
        protected CategoryOneArrayBean(Parcel in) {
            name = in.readString();
            // Reads the count and then each chord through CategoryTwoArrayBean.CREATOR, matching
            // writeTypedList below.
            categoryTwoArray = in.createTypedArrayList(CategoryTwoArrayBean.CREATOR);
        }

        public static final Creator<CategoryOneArrayBean> CREATOR = new Creator<CategoryOneArrayBean>() {
            @Override
            public CategoryOneArrayBean createFromParcel(Parcel in) {
                return new CategoryOneArrayBean(in);
            }

            @Override
            public CategoryOneArrayBean[] newArray(int size) {
                return new CategoryOneArrayBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public List<CategoryTwoArrayBean> getCategoryTwoArray() {
            return categoryTwoArray;
        }

        @Override
        public int describeContents() {
            // 0 because none of the fields is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // Writes each chord through its own writeToParcel, after a count that
            // createTypedArrayList reads back.
            dest.writeTypedList(categoryTwoArray);
        }

        /**
         * A chord: its name, the fret of each string (0 open, -1 muted) and the finger on it.
         */
        public static class CategoryTwoArrayBean implements Parcelable {
            private String name;
            private int[] capo;
            private int[] fingers;

            protected CategoryTwoArrayBean(Parcel in) {
                name = in.readString();
                // capo comes before fingers on both sides; changing the order on one side only
                // would swap the two arrays on the way back.
                capo = in.createIntArray();
                fingers = in.createIntArray();
            }

            public static final Creator<CategoryTwoArrayBean> CREATOR = new Creator<CategoryTwoArrayBean>() {
                @Override
                public CategoryTwoArrayBean createFromParcel(Parcel in) {
                    return new CategoryTwoArrayBean(in);
                }

                @Override
                public CategoryTwoArrayBean[] newArray(int size) {
                    return new CategoryTwoArrayBean[size];
                }
            };

            public String getName() {
                return name;
            }

            public int[] getCapo() {
                return capo;
            }

            public int[] getFingers() {
                return fingers;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                // Same order as the constructor: name, capo, fingers.
                dest.writeIntArray(capo);
                dest.writeIntArray(fingers);
            }
        }
    }
}
