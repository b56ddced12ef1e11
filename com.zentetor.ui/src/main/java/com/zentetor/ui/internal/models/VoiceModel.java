/*
 * Holds the voice list reported by the synthesizer manager, which ZentetorPlugin creates and
 * initializes on first use.
 */
package com.zentetor.ui.internal.models;

import com.zentetor.entity.AbstractModel;
import com.zentetor.ui.ZentetorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceModel extends AbstractModel {

	private List voices;

	public VoiceModel() {
		voices = new ArrayList();
		readVoices();
	}

	public void readVoices() {
		// A fixed-size list backed by the returned array, so add and remove throw; each call
		// replaces the field rather than updating the earlier list.
		voices = Arrays.asList(ZentetorPlugin.getDefault().getSynthesizerManager().getVoices());
	}

	/**
	 * @return the voices
	 */
	public List getVoices() {
		return voices;
	}
}
