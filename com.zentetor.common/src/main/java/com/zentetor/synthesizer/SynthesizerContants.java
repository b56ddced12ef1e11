/*
 * Shared int codes grouped by prefix for gender, age, output target, event and state, plus rate
 * and volume bounds. It also holds string keys: the XML_* names and per-group names such as
 * LANG_NAME and SILENCE_MSEC.
 */
package com.zentetor.synthesizer;

public class SynthesizerContants
{
      public static final int GENDER_NEUTRAL = 0;
      public static final int GENDER_MALE = 1;
      public static final int GENDER_FEMALE = 2;

      public static final int AGE_NEUTRAL = 0;
      public static final int AGE_CHILD = 1;
      public static final int AGE_TEEN = 2;
      public static final int AGE_ADULT = 3;
      public static final int AGE_SENIOR = 4;

      public static final int OUTPUT_AUDIO = 0;
      public static final int OUTPUT_FILE = 1;

      /**
       * Event and state codes both start at 0, so a bare int does not show which group it belongs
       * to.
       */
      public static final int EVENT_INPUTSTART = 0;
      public static final int EVENT_INPUTEND = 1;

      public static final int STATE_DONE = 0;
      public static final int STATE_SPEAKING = 1;

      /**
       * These are plain bounds, for example rate -10 to 10 and volume 0 to 100; nothing in this
       * class clamps values to them.
       */
      public static final int RATE_MIN = -10;
      public static final int RATE_MAX = 10;
      public static final int VOLUME_MIN = 0;
      public static final int VOLUME_MAX = 100;

      public static final String XML_LANG = "lang";
      public static final String XML_RATE = "rate";
      public static final String XML_SPELL = "spell";
      public static final String XML_SILENCE = "silence";
      public static final String XML_CONTEXT = "context";

      public static final String LANG_NAME = "name";

      public static final String RATE_ABSSPEED = "absspeed";
      public static final String RATE_SPEED = "speed";

      public static final String SILENCE_MSEC = "msec";

      public static final String CONTEXT_ID = "id";
}
