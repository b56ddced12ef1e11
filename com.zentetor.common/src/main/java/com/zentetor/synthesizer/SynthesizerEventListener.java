/*
 * Callback with one method, handleSynthesizerEvent, which receives a SynthesizerEvent.
 */
package com.zentetor.synthesizer;

public abstract interface SynthesizerEventListener
{
      public abstract void handleSynthesizerEvent(SynthesizerEvent event);
}
