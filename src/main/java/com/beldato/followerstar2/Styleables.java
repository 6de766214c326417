package com.beldato.followerstar2;

/**
 * Attribute sets that the custom views read.
 */
public class Styleables {
    public static class ViewStyleables {
        /** ProgressBarView reads no attribute of its own. */
        public static final int[] ProgressBarView = {};
    }
}
