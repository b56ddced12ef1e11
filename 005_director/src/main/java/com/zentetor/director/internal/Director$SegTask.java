package com.zentetor.director.internal;

import java.util.TimerTask;

/**
 * Runs every 100 ms but acts only in segment mode. It pauses at segEnd and fires state 2.
 * Otherwise it reports the position every tenth tick; tick starts at 9, so the first report comes
 * on the first tick.
 */
final class Director$SegTask extends TimerTask
{
	private Director director;
	private int tick=9;
	private int lastPos= -1;
	Director$SegTask( Director director ){
		this.director=director;
	}
	@Override
	public final void run(){
		if( director.segMode == 2 ){
			try{
				lastPos = (int)director.player.getMediaSeeking().getCurrentPosition();
				if( lastPos >= director.segEnd ){
					director.segMode = 1;
					director.player.getMediaControl().pause();
					tick=9;
					director.segPlayStateChangeProvider.fireStateChange(2);
					return;
				}
				tick++;
				if( tick == 10 ){
					tick = 0;
					if( director.seekFlag ){
						return;
					}
					director.posChangeProvider.firePosChange(lastPos);
				}
			}catch(Exception e){
			}
		}
	}
	
}
