package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.widget.SectionIndexer;

/**
 * The counts array holds the starting list position of each section, in ascending order. For
 * example, {0, 3, 7} means the sections begin at positions 0, 3 and 7.
 */
public class MySectionIndexer implements SectionIndexer {

    private String[] mSections;
    private int[] mPositions;
    private int mCount = 0;

    /**
     * When sections is null, nothing is stored and mCount stays 0.
     */
    public MySectionIndexer(String[] sections, int[] counts) {
        if (sections != null) {
            mSections = sections;
            mPositions = counts;
            // mCount is the largest start position, not the item count. For {0, 3, 7} it is 7.
            mCount = getMaxIntFromArray(counts);
        }
    }

    public void reCount(String[] sections, int[] counts) {
        mSections = sections;
        mPositions = counts;
        mCount = getMaxIntFromArray(counts);
    }

    public Object[] getSections() {
        return mSections;
    }

    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * Returns the index of the section that holds the given position.
     *
     * @param position
     *            the requested position in the list for which we want to know
     *            the section.
     * @return the section index, or -1 for a negative position.
     */
    public int getSectionForPosition(int position) {
        // With starts {0, 3, 7}, position 3 gives 1, position 5 gives 1, and position 9 gives 2.
        int index = -1;
        if (position >= 0 && mSections.length > 0) {
            for (index = 0; index + 1 < mSections.length && position >= mPositions[index + 1]; index++) {
            }
        }
        return index;
    }

    /**
     * Returns the name of the section containing the position. With starts {0, 3, 7}, position 5
     * gives the second name, and a negative position gives null.
     */
    public String getSectionByPosition(int position) {
        int index = -1;
        int size = mSections.length;
        for (int i = 0; i < size; i++) {
            if (position >= mPositions[i]) {
                index++;
            } else {
                break;
            }
        }
        if (index < 0 || index >= mSections.length) {
            return null;
        }
        return mSections[index];
    }

    private int getMaxIntFromArray(int[] array) {
        // An empty array yields -1, so getSectionForPosition then returns -1 for every position.
        int max = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }
}
