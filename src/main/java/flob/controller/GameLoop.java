/*
 * Runs one thread that, on each pass, lets the ScreenRouter switch to a requested screen, advances
 * the current screen by the elapsed milliseconds and repaints the canvas, then sleeps 50 ms. The
 * first showScreen call starts the thread, and later calls only put the canvas back on the
 * display. deactivate clears active, so the loop ends after its current pass. While paused, the
 * loop only sleeps, and resuming asks for a full repaint. Time the router spends switching screens
 * comes back through setTimeAdjustment and is left out of the next delta.
 */
package flob.controller;

import javax.microedition.lcdui.Display;

import unnamed.Screen;
import unnamed.SoundPlayer;

/**
 * GameLoop is the thread that drives the MIDlet's screens
 */
public final class GameLoop extends Thread {
	
	private IMainMIDlet midlet;
	private ScreenRouter screenRouter;
	private FontProvider canvas;
	private Display display;
	private boolean running;
	private boolean active;
	private boolean paused;
	private long lastTime;
	
	/**
	 * Milliseconds to move lastTime forward on the next pass. It is written after a screen switch
	 * and used once.
	 */
	private long pendingTimeAdjust;
	/**
	 * Set by the constructor, so it holds the most recently built loop.
	 */
	public static GameLoop instance;
	public SoundPlayer soundPlayer = new SoundPlayer();
	

    
    public GameLoop(IMainMIDlet midlet, Display display) {

    	this.midlet = midlet;
    	this.display = display;
    	running = false;
        paused = false;
        
        screenRouter = new ScreenRouter(this);
        canvas = new FontProvider(this, screenRouter);
        instance = this;
    }




    public IMainMIDlet getMidlet()
    {
        return midlet;
    }

    public FontProvider getCanvas()
    {
       return canvas;
    }

    public synchronized void showScreen(Screen screen) {
        if (!active) {
            running = true;
            
            paused = false;
            screenRouter.requestScreen(screen);
            display.setCurrent(canvas);
            
            active = true;
            // Seeded here so the first delta is measured from activation.
            lastTime = System.currentTimeMillis();
           
            start();
            
        } else {
            display.setCurrent(canvas);
        }
    }

    /**
     * deactivate this loop stopping game
     */
    public synchronized void deactivate() {
        active = false;
        screenRouter.clearScreen();   
        running = false;
 
    }
    
    public ScreenRouter getScreenRouter() {
        return screenRouter;
    }

    public synchronized void pauseGame() {
        if (!paused) {
            paused = true;
            screenRouter.onHide();
        }
    }
    
    public synchronized void resumeGame() {
        if (paused) {
            screenRouter.requestFullRepaint();
            paused = false;
        }
    }

    /**
     * Specifys is the game process is running
     */
    public boolean isRunning() {
       return running;
    }

    
    
    public void run() {
        while (active) {
            if (paused) {
                try { Thread.sleep(50); Thread.yield(); } catch (Exception x) {}
            } else {
                screenRouter.update();
                
                long now = System.currentTimeMillis();
                // Example: lastTime is 1000, a screen switch took 30 ms and now is 1080. lastTime
                // becomes 1030 and dt is 50 instead of 80.
                lastTime += pendingTimeAdjust;
                pendingTimeAdjust = 0;

                int dt = (int) (now - lastTime);
              
                // A zero or negative delta leaves lastTime as it is, so the time carries over into
                // the next pass.
                if (dt > 0) {
                    screenRouter.tick(dt);
                    lastTime = now;
                }
                
                canvas.repaint();
                // Waits until the queued paint finishes, so a frame is drawn before the loop
                // sleeps.
                canvas.serviceRepaints();
       
                try { Thread.sleep(50); Thread.yield(); } catch (Exception x) {}

               
			}
		}
	}
    
    public void setTimeAdjustment(long pendingTimeAdjust) {
    	this.pendingTimeAdjust = pendingTimeAdjust;
    }
    
    /**
     * Any exception from the device call is ignored, so a missing vibrator or backlight has no
     * effect on the caller.
     */
    public void vibrate(int duration)
    {
		try 
		{        			
			Display.getDisplay(midlet).vibrate(duration);
		} 
		catch (Exception t) { }	       	
    	    
       
    }
    
    public void flashBacklight(int duration)
    {
		try 
		{        			
			Display.getDisplay(midlet).flashBacklight(duration);
		} 
		catch (Exception t) { }	       	

    }
    

	
}
