/*
 * Wraps one native speech synthesizer, held as a pointer, behind the ISynthesizer interface, and
 * keeps the Java listeners that receive its events. createSynthesizer must succeed before the
 * other calls, because every operation passes the stored pointer to its matching native method.
 * destroySynthesizer releases the native object and resets the pointer to zero. The speak calls
 * run their input through normalize with a plain-text or XML flag before handing it to the native
 * side, and sendSynthesizerEvent passes one event to every registered listener.
 */
package com.zentetor.synthesizer.sapi;

import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.synthesizer.ISynthesizerManager;
import com.zentetor.synthesizer.SynthesizerEvent;
import com.zentetor.synthesizer.SynthesizerEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class SapiSynthesizer implements ISynthesizer {

	// synthesizer id
	private String synthesizerId = null;
	/**
	 * Native synthesizer handle; zero means none has been created yet or it has been destroyed.
	 */
	private long _sapiSynthesizerPtr = 0;

	private ArrayList<SynthesizerEventListener> synthesizerEventListenerList = new ArrayList<SynthesizerEventListener>();

	/**
	 * Passed to normalize to tell plain text (1) from XML (2).
	 */
	private int plaintext_flag = 1;
	private int xml_flag = 2;

	/**
	 * Set by SapiSynthesizerManager.createSynthesizer after registration, so it stays null for an
	 * instance constructed directly.
	 */
	public SapiSynthesizerManager sapiSynthesizerManager = null;

	private native long _createSynthesizer();

	private native int _destroySynthesizer(long synthesizerPtr);

	private native int _setOutput(long synthesizerPtr, int outputType, String file);

	private native int _pause(long synthesizerPtr);

	private native int _resume(long synthesizerPtr);

	private native int _cancel(long synthesizerPtr);

	private native int _getState(long synthesizerPtr);

	private native int _setVoice(long synthesizerPtr, String voice);

	private native String _getVoice(long synthesizerPtr);

	private native int _speakPlainText(long synthesizerPtr, String text);
	
	private native int _speakXML(long synthesizerPtr, String xml);

	private native int _speakWav(long synthesizerPtr, String wavFile);

	private native int _setRate(long synthesizerPtr, int rate);

	private native int _getRate(long synthesizerPtr);

	private native int _setVolume(long synthesizerPtr, int volume);

	private native int _getVolume(long synthesizerPtr);
	
	public SapiSynthesizer(String synthesizerId) {
		this.synthesizerId = synthesizerId;
	}

	public long getSynthesizerPtr() {
		return this._sapiSynthesizerPtr;
	}
	
	/**
	 * Returns 0 on success. It returns -1 when the native call gives a zero handle, and then the
	 * stored pointer is left unchanged.
	 */
	public int createSynthesizer() {

		long _ptr = _createSynthesizer();
		if (_ptr == 0) {
			return -1;
		}

		this._sapiSynthesizerPtr = _ptr;

		return 0;
	}

	@Override
	public int destroySynthesizer() {

		// With no handle there is nothing to release and -1 is returned. Otherwise the native
		// status is returned and the handle is cleared, so a second call gets -1.
		if (this._sapiSynthesizerPtr != 0) {

			int result = _destroySynthesizer(this._sapiSynthesizerPtr);
			this._sapiSynthesizerPtr = 0;
			return result;
		}
		
		return -1;
	}

	@Override
	public ISynthesizerManager getSynthesizerManager() {
		return sapiSynthesizerManager;
	}

	@Override
	public void addSynthesizerEventListener(SynthesizerEventListener listener) {
		// Adds under the list lock and skips a listener that is already present, so each listener
		// is called once per event.
		synchronized (this.synthesizerEventListenerList) {
			if (!this.synthesizerEventListenerList.contains(listener)) {
				this.synthesizerEventListenerList.add(listener);
			}
		}
	}

	@Override
	public void removeSynthesizerEventListener(SynthesizerEventListener listener) {
		synchronized (this.synthesizerEventListenerList) {
			this.synthesizerEventListenerList.remove(listener);
		}
	}

	@Override
	public void sendSynthesizerEvent(SynthesizerEvent event) {

		if (this.synthesizerEventListenerList == null) {
			return;
		}

		// Listeners run on the caller's thread while the list is locked, so another thread adding
		// or removing a listener waits until dispatch ends.
		synchronized (this.synthesizerEventListenerList) {
			Iterator<SynthesizerEventListener> iterator = this.synthesizerEventListenerList.iterator();

			while (iterator.hasNext()) {
				SynthesizerEventListener synthesizerEventListener = iterator.next();
				synthesizerEventListener.handleSynthesizerEvent(event);
			}

		}
	}

	@Override
	public void cancel() {
		// This method and the getters and setters below forward the current pointer to native
		// code. The getters return the native results unchecked, and the void methods discard the
		// native status code.
		this._cancel(_sapiSynthesizerPtr);
	}

	@Override
	public int getState() {
		return this._getState(_sapiSynthesizerPtr);
	}

	@Override
	public int getRate() {
		return this._getRate(_sapiSynthesizerPtr);
	}

	@Override
	public String getSynthesizerId() {
		return this.synthesizerId;
	}

	@Override
	public String getVoice() {
		return this._getVoice(_sapiSynthesizerPtr);
	}

	@Override
	public int getVolume() {
		return this._getVolume(_sapiSynthesizerPtr);
	}

	@Override
	public void pause() {
		this._pause(_sapiSynthesizerPtr);
	}

	@Override
	public void resume() {
		this._resume(_sapiSynthesizerPtr);
	}

	@Override
	public void setRate(int rate) {
		this._setRate(_sapiSynthesizerPtr, rate);
	}

	@Override
	public void setVoice(String voice) {
		this._setVoice(_sapiSynthesizerPtr, voice);
	}

	@Override
	public void setVolume(int volume) {
		this._setVolume(_sapiSynthesizerPtr, volume);
	}

	@Override
	public void speakPlainText(String text) {
		String newText = normalize(text, plaintext_flag);
		_speakPlainText(_sapiSynthesizerPtr, newText);
	}

	@Override
	public void speakWav(String wav) {
		_speakWav(_sapiSynthesizerPtr, wav);
	}

	@Override
	public void speakXML(String xml) {
		String newXml = normalize(xml, xml_flag);
		_speakXML(_sapiSynthesizerPtr, newXml);
	}

	// currently passes the text through unchanged for every flag
	private String normalize(String text, int flag) {
		return text;
	}

}
