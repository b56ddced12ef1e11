/*
 * Contract for one synthesizer, linked to its ISynthesizerManager and a string id. It offers
 * pause, resume and cancel commands, an int state, voice, rate and volume settings, and three
 * speak methods that take plain text, XML or a wav string. SynthesizerEventListener instances are
 * registered and removed here, alongside sendSynthesizerEvent, which takes a SynthesizerEvent.
 */
package com.zentetor.synthesizer;

public abstract interface ISynthesizer
{
      public abstract ISynthesizerManager getSynthesizerManager();

      public abstract String getSynthesizerId();

      public abstract void pause();

      public abstract void resume();

      public abstract void cancel();

      public abstract int getState();

      public abstract void setVoice(String voice);

      public abstract String getVoice();

      public abstract void speakPlainText(String text);

      public abstract void speakXML(String xml);
      
      public abstract void speakWav(String wav);

      public abstract void setRate(int rate);

      public abstract int getRate();

      public abstract void setVolume(int volume);

      public abstract int getVolume();

      public abstract void addSynthesizerEventListener(SynthesizerEventListener listener);

      public abstract void removeSynthesizerEventListener(SynthesizerEventListener listener);

      public abstract void sendSynthesizerEvent(SynthesizerEvent event);

      /**
       * Returns an int status, whereas ISynthesizerManager.destroySynthesizer(String) returns
       * nothing.
       */
      public abstract int destroySynthesizer();
}
