/*
 * Parallel arrays of message titles, subtitles and raw sound ids, all indexed by a schedule's
 * soundIndex.
 */
package com.pelrario.girlfriendvideocall.sound;

import com.pelrario.girlfriendvideocall.R;

/**
 * The girl's messages. Indexes 0 to 3 are the bundled sounds in res/raw; the fifth title is the
 * recording slot, index -1 in a schedule.
 */
public class SoundCatalog {

    /**
     * Holds one more entry than soundResIds: the last title is the recording, which the adapter
     * maps from index -1.
     */
    public static final String[] titles = {"Miss You", "Call Me Back", "Where Are You?", "Good Night", "My Own Message"};
    public static final String[] subtitles = {"She misses you and wants to talk", "She asks you to call her back", "She wonders where you are", "She wishes you a good night"};
    /**
     * The order must match titles, so that index i plays the sound named titles[i].
     */
    public static final int[] soundResIds = {R.raw.miss_you, R.raw.call_me_back, R.raw.where_are_you, R.raw.good_night};
}
