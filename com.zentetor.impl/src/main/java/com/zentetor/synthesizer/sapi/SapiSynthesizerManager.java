/*
 * Creates, tracks and destroys SapiSynthesizer instances and routes native events back to them.
 * Loading the class loads the native library, and init and dispose wrap library-wide native setup
 * and teardown. Two static maps, shared by all manager instances, index each live synthesizer by
 * its id and by its native pointer. The id map serves lookups and destruction, while the pointer
 * map lets transferSynthesizerEvent find the Java object for a native handle.
 */
package com.zentetor.synthesizer.sapi;

import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.synthesizer.ISynthesizerManager;
import com.zentetor.synthesizer.SynthesizerContants;
import com.zentetor.synthesizer.SynthesizerEvent;
import com.zentetor.utils.ResourceUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SapiSynthesizerManager implements ISynthesizerManager {

	public static final String synthesizerName = "com.zentetor.synthesizer.sapi";

	private static Map<String, ISynthesizer> synthesizersMap = Collections.synchronizedMap(new HashMap<String, ISynthesizer>());
	private static Map<Long, ISynthesizer> synthesizerPtrsMap = Collections.synchronizedMap(new HashMap<Long, ISynthesizer>());

	private static native int _init();

	private static native int _dispose();

	private native int _getVoicesCount();

	private native int _getVoices(String[] voices);

	static {
		// Runs once at class load, so the library at the base dir's dlls/SapiSynthesizer.dll must
		// exist before any native method here or in SapiSynthesizer is used.
		String zentetorDir = ResourceUtils.getBaseDir();

		String mySapiSynthesizerDllPath = zentetorDir + File.separator
				+ "dlls" + File.separator + "SapiSynthesizer.dll";

		System.load(mySapiSynthesizerDllPath);
	}

	public static void init() {
		_init();
	}

	public static void dispose() {

		_dispose();
	}

	public int getVoicesCount() {
		return this._getVoicesCount();
	}

	public String[] getVoices() {

		int voicesCount = this._getVoicesCount();

		// The array is sized from a fresh count and then filled in by the native side.
		String[] voices = new String[voicesCount];

		this._getVoices(voices);

		return voices;
	}
	 
	/**
	 * Returns -1 for event ids other than input start and input end, and 0 otherwise. Any
	 * exception during dispatch, such as one thrown by a listener, is caught and still yields 0.
	 */
	public static int transferSynthesizerEvent(long ptr, int eventId) {

		try {
			switch (eventId) {
			case SynthesizerContants.EVENT_INPUTSTART:
			case SynthesizerContants.EVENT_INPUTEND:
				// Forward the native event to the listeners of the matching synthesizer.
				ISynthesizer synthesizer = SapiSynthesizerManager.synthesizerPtrsMap.get(ptr);
				SynthesizerEvent event = new SynthesizerEvent(synthesizer, eventId);
				synthesizer.sendSynthesizerEvent(event);
				break;

			default:
				return -1;
			}
		} catch (Exception e) {
		}

		return 0;
	}

	@Override
	public synchronized ISynthesizer createSynthesizer(String synthesizerId) {

		SapiSynthesizer sapiSynthesizer = new SapiSynthesizer(synthesizerId);

		sapiSynthesizer.createSynthesizer();

		long synthesizerPtr = sapiSynthesizer.getSynthesizerPtr();

		// A synthesizer is registered only when its native handle is non-zero; otherwise null is
		// returned. Reusing an id replaces the earlier entry in the id map.
		if (synthesizerPtr != 0) {
			SapiSynthesizerManager.synthesizersMap.put(synthesizerId, sapiSynthesizer);
			SapiSynthesizerManager.synthesizerPtrsMap.put(synthesizerPtr, sapiSynthesizer);

			sapiSynthesizer.sapiSynthesizerManager = this;

			return sapiSynthesizer;
		}

		return null;
	}

	@Override
	public synchronized void destroySynthesizer(String synthesizerId) {
		ISynthesizer synthesizer = this.getSynthesizer(synthesizerId);
		if (synthesizer == null) {
			return;
		}

		// The pointer is read before destroySynthesizer resets it to zero, so that the pointer-map
		// entry can still be removed.
		long synthesizerPtr = ((SapiSynthesizer) synthesizer).getSynthesizerPtr();

		SapiSynthesizerManager.synthesizersMap.remove(synthesizerId);
		SapiSynthesizerManager.synthesizerPtrsMap.remove(synthesizerPtr);

		((SapiSynthesizer) synthesizer).destroySynthesizer();

		synthesizer = null;
	}
	

	@Override
	public synchronized ISynthesizer getSynthesizer(String synthesizerId) {

		ISynthesizer synthesizer = SapiSynthesizerManager.synthesizersMap.get(synthesizerId);
		if (null != synthesizer)
			return synthesizer;

		return null;
	}

	
}
