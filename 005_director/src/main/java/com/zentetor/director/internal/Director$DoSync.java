package com.zentetor.director.internal;

/**
 * Wake-up latch. waitForDone clears the signal first, so a done() before the wait is lost; the
 * waiter blocks until the next one. Interrupts are ignored.
 */
final class Director$DoSync {
	private boolean signaled = false;
	public synchronized void done(){
		signaled = true;
		notifyAll();
	}
	
	public synchronized void waitForDone(){
		signaled = false;
		
		while( !signaled ){
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
