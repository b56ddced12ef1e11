/*
 * Shared integer and string constants for the director code. Some groups are powers of two, so
 * they can be OR-ed into one int and tested with &. Others are plain choices numbered from 1. The
 * PARAM_ strings are the names of settings, and DIRECTOR_ and FRAGMENT_ values are the ones
 * DirectorManager and FragmentProvider pass around.
 */
package com.zentetor.director;

public final class DirectorContants {
    public static final int CATEGORY_PLAY = 1;
    public static final int CATEGORY_READ = 2;

    public static final int RUNMODE_FULL = 1;
    public static final int RUNMODE_USUAL = 2;

    //mask
    public static final int CATEGORY_MASK_PLAY = 1;
    public static final int CATEGORY_MASK_READ = 2;

    /**
     * Change codes that DirectorManager sends to IDirectorListener.handleDirectorChange when a
     * director is created, destroyed or made current.
     */
    public static final int DIRECTOR_ADD = 1;
    public static final int DIRECTOR_REMOVE = 2;
    public static final int DIRECTOR_CURRENT = 4;

    /**
     * Powers of two, so inputs combine into one mask; for example AV together with BASETEXT is 1 |
     * 4 = 5, and (mask & INPUT_MASK_TEXT) is 0 for it.
     */
    public static final int INPUT_MASK_AV = 1;
    public static final int INPUT_MASK_TEXT = 2;
    public static final int INPUT_MASK_BASETEXT = 4;
    public static final int INPUT_MASK_TARGETTEXT = 8;
    public static final int INPUT_MASK_BASEAUDIO = 16;
    public static final int INPUT_MASK_TARGETAUDIO = 32;

    public static final int REPEAT_INTERVAL = 1;
    public static final int REPEAT_SENTENCE = 2;

    public static final int INTEGRALITY_FULL = 1;
    public static final int INTEGRALITY_SEGMENT = 2;

    //parameters
    public static final String PARAM_MAX_DIALOG_LENGTH = "maxDialogLength";
    public static final String PARAM_MAX_COMBINE_INTERVAL = "maxCombineInterval";
    public static final String PARAM_NO_SUB_IGNORE = "noSubIgnore";
    public static final String PARAM_NO_NEWWORD_IGNORE = "noNewwordIgnore";
    public static final String PARAM_REPEAT_INTERVAL = "repeatInterval";
    public static final String PARAM_REPEAT_SENTENCES = "repeatSentences";
    public static final String PARAM_REPEAT_AMEND_INTERVAL = "repeatAmendInterval";
    public static final String PARAM_SEEKING_MODE = "seekingMode";

    public static final int SEEKING_KEYFRAME = 1;
    public static final int SEEKING_ACCURATE = 2;

    public static final int SEGMENT_PROVIDER_AV = 1;
    public static final int SEGMENT_PROVIDER_TEXT = 2;

    /**
     * FragmentProvider only builds FRAGMENT_AV_ONLY and FRAGMENT_AV_TEXT fragments.
     */
    public static final int FRAGMENT_AV_ONLY = 1;
    public static final int FRAGMENT_TEXT_ONLY = 2;
    public static final int FRAGMENT_AV_TEXT = 4;

    /**
     * Also powers of two, so the ignore flags can be combined in one int.
     */
    public static final int IGNORE_NOT = 1;
    public static final int IGNORE_NO_SUB = 2;
    public static final int IGNORE_NO_NEWWORD = 4;
}
