/*
 * Public, mutable carrier of the source ISynthesizer and an int code; its one constructor sets
 * only these two, so the name and description stay null until assigned.
 */
package com.zentetor.synthesizer;

public class SynthesizerEvent
{
      public ISynthesizer synthesizer = null;
      public int eventCode = -1;

      public String eventName = null;
      public String eventDescription = null;

      public SynthesizerEvent(ISynthesizer _synthesizer, int code)
      {
            this.synthesizer = _synthesizer;
            this.eventCode = code;
      }
}
