package com.zentetor.director.internal;

import com.zentetor.player.MediaEvent;
import com.zentetor.player.MediaEventListener;
import com.zentetor.synthesizer.SynthesizerEvent;
import com.zentetor.synthesizer.SynthesizerEventListener;

import java.util.Timer;

/**
 * Owns the worker thread and the Task timer. It relays pause and resume to the worker and turns
 * synthesizer end events into speakSync releases.
 */
final class Director$Executor implements MediaEventListener, SynthesizerEventListener
{

	final Director director;
	private Timer timer;
	private Director$Executor$ExecutorWorker worker;
	String groupType;
	String groupKind;

	Director$Executor(Director director) {
		this.director = director;
		timer = null;
		worker = null;
	}

	/**
	 * state=1 keeps the worker out of its paused sleep. The latches are released every 100 ms
	 * until finished, because the worker may enter another wait before it sees running=false.
	 */
	final void shutdown(){
		director.running=false;
		director.playSync.done();
		director.speakSync.done();
		director.timerSync.done();
		timer.cancel();
		director.changeFlag=true;
		director.state=1;
		while(!director.finished){
			director.playSync.done();
			director.speakSync.done();
			director.timerSync.done();
			try{
				Thread.sleep(100);
			}catch (InterruptedException e) {
			}
		}
	}

	final void start(){
		timer = new Timer(true);
		director.task = new Director$Task(director);
		worker = new Director$Executor$ExecutorWorker(this);
		
		timer.schedule(director.task, 0, 100);
		
		// Resumed before the thread starts, so the worker sees state 1 on its first pass.
		worker.setResume();
		worker.start();
	}

	final void pause(int pauseFlag){
		worker.setPause(pauseFlag);
	}
	final void resume(){
		worker.setResume();
	}
	public final void handleMediaEvent(MediaEvent event){
	}


	public final void handleSynthesizerEvent(SynthesizerEvent event){
		// Event code 1 is treated as speech finished and releases the worker waiting after
		// speakXML.
		if( event.eventCode == 1 ){
			director.speakSync.done();
		}
	}

}
