package flob.controller;

import javax.microedition.lcdui.Graphics;

import unnamed.Dialog;
import unnamed.Screen;
import unnamed.SlideTransition;

/**
 * ScreenRouter routes information from GameLoop to the Screen and vice versa.
 * Also it processes game events such as key pressing.
 */
public final class ScreenRouter {
	
	/**
	 * The field is static, so each new router replaces the loop shared by all routers.
	 */
	private static GameLoop gameLoop;
	private Screen currentScreen;
	private Screen pendingScreen;
	private boolean fullRepaint;
	
	public ScreenRouter(GameLoop gameLoop) { 
		this.gameLoop = gameLoop;
		this.currentScreen = null;
		this.pendingScreen = null;
	}

	/**
	 * this function defferes request screen
	 * @param newScreen - new screen that becames active
	 */
	public synchronized void requestScreen(Screen newScreen) {
		// The switch is deferred so that it happens on the loop thread in update, never in the
		// middle of a paint or tick.
		this.pendingScreen = newScreen;
	}

	
	public synchronized void update() {
		if (this.pendingScreen != null) {
			try {
				long startTime = System.currentTimeMillis();
				
				this.currentScreen = pendingScreen;
				if (this.currentScreen != null) {
					this.currentScreen.onShow();
					
					SlideTransition transition = this.currentScreen.getTransition(); //does screen needs transition effect
					if (transition != null) {
						gameLoop.getCanvas().startTransition(transition);
					} 
				}
			
				long endTime = System.currentTimeMillis();
				// The time spent in onShow is handed to the loop so the next tick leaves it out.
				gameLoop.setTimeAdjustment(endTime - startTime);
				
				this.fullRepaint = true;	
				// If onShow throws, this is never reached, so the same screen is tried again on
				// every update.
				this.pendingScreen = null;	
			} 
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	public synchronized void clearScreen() {
	    this.currentScreen = null;
	}

	/**
	 * Passes the elapsed time to the shown overlay and then to the current screen
	 * @param millis
	 */
	public synchronized void tick(int millis) {
		
	    Dialog o = gameLoop.getCanvas().getOverlay();
		    
	    // A shown overlay gets the time first. Unless it has a timeout, the screen under it does
	    // not advance.
	    if (o != null && o.isShown()) {
	    	o.advanceTimer(millis);
	    	
	    	if (o != null && !o.hasTimeout()) {
        		return;
        	}
	    }
	    
		if (currentScreen != null){
			currentScreen.update(millis);
		}
	}
	
	
	public synchronized void forwardKey(int keyCode) {
		
		if (currentScreen != null){
			currentScreen.handleKey(keyCode);
		}
	}
	

	public synchronized void keyReleased(int keyCode) { 
	}
	
	/**
	 * Called when the game is paused.
	 */
	public synchronized void onHide() {
	}
	
	public Screen getCurrentScreen() { 
	    return currentScreen; 
	}
	
    public synchronized void requestFullRepaint() { 
    	// With no current screen, the request is dropped.
    	if (this.currentScreen != null) {
    		
        	this.fullRepaint = true;
    	}
    }
	
	public synchronized void paint(Graphics g) {
	
		if (this.currentScreen != null) {
            
	        // A full repaint is used up by a single paint.
	        if (this.fullRepaint) { 
	            this.currentScreen.paint(g, true); 
	            this.fullRepaint = false; 
	        }
	        else { 
	            this.currentScreen.paint(g, false); 
	        }
		} 
	    	   
	    // The overlay is painted last so it sits on top of the screen.
	    if (gameLoop.getCanvas().getOverlay() != null) {
	        	gameLoop.getCanvas().getOverlay().paint(g);
        }
	}
}
