package com.zentetor.synthesizer;

/**
 * Creates, finds and destroys synthesizers, each addressed by one string.
 */
public abstract interface ISynthesizerManager
{
      public abstract String[] getVoices();

      public abstract ISynthesizer createSynthesizer(String paramString);

      public abstract ISynthesizer getSynthesizer(String paramString);

      public abstract void destroySynthesizer(String paramString);
}
