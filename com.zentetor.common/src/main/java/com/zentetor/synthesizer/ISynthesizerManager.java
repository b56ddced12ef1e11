/*
 * Lists voice names as a String array and creates, looks up and destroys ISynthesizer instances by
 * string id.
 */
package com.zentetor.synthesizer;

public abstract interface ISynthesizerManager
{
      public abstract String[] getVoices();

      public abstract ISynthesizer createSynthesizer(String synthesizerId);

      public abstract ISynthesizer getSynthesizer(String synthesizerId);

      public abstract void destroySynthesizer(String synthesizerId);
}
