/*
 * Declares the operations of a director. They cover its lifecycle and its id, the player, text
 * model, synthesizer, run mode and dictionary it is given, and playback commands such as start,
 * pause, seeking, A-B repeat and fragment stepping. It also hands out the change providers through
 * which listeners subscribe to its text, model, word, position, state and segment-play events. The
 * int constants below are argument values for some of these methods.
 */
package com.zentetor.director;

import com.zentetor.core.IPosChangeProvider;
import com.zentetor.core.IRunMode;
import com.zentetor.core.IStateChangeProvider;
import com.zentetor.core.ITextChangeProvider;
import com.zentetor.core.IUser;
import com.zentetor.core.IWordsChangeProvider;
import com.zentetor.player.IPlayer;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.text.ITextItem;
import com.zentetor.text.ITextModel;
import com.zentetor.text.ITextModelChangeProvider;
import com.zentetor.translation.IDict;

public interface IDirector {
    /**
     * The SEEKING_, PAUSE_, TEXT_ and WORD_ groups all reuse the numbers 1 and 2, so a value means
     * something only for the method whose parameter matches its prefix.
     */
    public static final int SEEKING_MS = 1;
    public static final int SEEKING_ITEM = 2;
    public static final int PAUSE_NORMAL = 1;
    public static final int PAUSE_PURGE = 2;
    public static final int TEXT_PRE = 1;
    public static final int TEXT_NEXT = 2;
    public static final int WORD_PRE = 1;
    public static final int WORD_NEXT = 2;

    public void init();
    public void dispose();

    public void setId(String id);
    public String getId();

    /**
     * Each getter returns the provider to register a listener with; only the segment-play provider
     * is typed in this package.
     */
    public ITextChangeProvider getTextChangeProvider();
    public ITextModelChangeProvider getTextModelChangeProvider();
    public IWordsChangeProvider getWordsChangeProvider();
    public IPosChangeProvider getPosChangeProvider();
    public IStateChangeProvider getStateChangeProvider();
    public ISegPlayStateChangeProvider getSegPlayStateChangeProvider();

    public void setPlayer(IPlayer iplayer);
    public IPlayer getPlayer();
    public void setTextModel(ITextModel itextModel);
    public ITextModel getTextModel();
    public void setSynthesizer(ISynthesizer isynthesizer);
    public ISynthesizer getSynthesizer();
    public void setRunMode(IRunMode irunMode);
    public IRunMode getRunMode();
    public void setStepEnable(boolean stepEnable);
    public boolean getStepEnable();
    public void setDict(IDict idict);
    public IDict getDict();

    public void start();
    /**
     * pauseMode is one of PAUSE_NORMAL or PAUSE_PURGE declared above.
     */
    public void pause(int pauseMode);
    public void resume();
    public void close();
    public int getState();
    public void seeking(int seeking);
    public void seekingNormal(int seeking);
    public void setAPoint(int apoint);
    public void setBPoint(int bpoint);
    public void abRepeat();
    public void nextFrag();
    public void preFrag();
    public void curFrag();
    public void wordKnown();
    public void wordSkip();
    public void setVolume(int volume, int ttsVolume);
    public void setMute(boolean mute);
    public void setAvRate(String rate);
    public void setTargetVoice(String voice);
    public void setTargetRate(String rate);
    public void setBaseVoice(String voice);
    public void setBaseRate(String rate);
    public void setUser(IUser user);

    /**
     * flag is TEXT_PRE or TEXT_NEXT here, and WORD_PRE or WORD_NEXT for getWord.
     */
    public ITextItem getText(int flag);
    public String getWord(int flag);

    public void prepareSegPlay(int direction);
    public void segPlay();
    public void segStop();
    public void setAutoPause(boolean autoPause);
    public void setSeekFlag(boolean seekFlag);
    public boolean getStopFlag();

    public boolean getInfoedFlag();
    public void setInfoedFlag(boolean isInfoed);
}
