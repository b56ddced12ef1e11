package com.zentetor.director.internal;

import java.util.TimerTask;

/**
 * Runs every 100 ms while resumed. It releases playSync on relocation and reports the position
 * about once a second. It also ends av ranges and silences.
 */
final class Director$Task extends TimerTask
{
	private Director director;
	private int phase = 0;
	private int tick=9;
	public volatile int taskKind = 0;
	public volatile int start = -1;
	public volatile int length = -1;
	public volatile int end = -1;
	public volatile int pos = -1;
	Director$Task( Director director ){
		this.director=director;
	}
	public void setPause(){
		phase = 2;
	}
	public void setResume(){
		phase = 1;
	}

	@Override
	public void run(){
		if( phase == 1 ){
			if( director.changeFlag ){
				director.playSync.done();
				return;
			}
			try{
				pos = (int)director.player.getMediaSeeking().getCurrentPosition();
				tick++;

				if( tick == 10 ){
					tick = 0;
					if( !director.seekFlag ){
						director.posChangeProvider.firePosChange(pos);
					}
				}
			}catch(Exception e){
			}

			// task kinds: 1 av playing, 2 silence
			if( taskKind == 1 ){
				try{
					if( director.abRepeating ){
						if( pos >= director.bPoint ){
							director.pause( 1 );
							director.abPaused = true;
						}
					}

					int startPos = start-director.preRoll; 
					if(startPos  < 0 ){
						startPos = 0;
					}	
					
					int endPos = end+director.postRoll;
					// postRoll is dropped only in continuous play with no run mode.
					if( !director.stepEnable ){
						if( director.runMode == null ){
							endPos = end;
						}
					}
					if( endPos > director.mediaDuration ){
						endPos = director.mediaDuration;
					}	

					// A position outside [startPos, endPos) ends the av step, including after a
					// seek away from the range.
					if(pos < endPos && pos >= startPos){
					}else{
						director.playSync.done();
						return;
					}
				}catch(Exception e){
				}
			}

			if( taskKind==2 ){
				if( director.skipped ){
					director.playSync.done();
					return;
				}

				length += director.silenceStep;					
				// Example: end 2000 finishes on the 21st tick, when length reaches 2100.
				if(start + length > end){
					director.playSync.done();
					return;
				}
			}
		}
	}
}
