package flob.controller;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This is abstract class for implementing GameLoop-executable MIDlets
 * 
 */
public abstract class IMainMIDlet extends MIDlet {
	
	protected GameLoop gameLoop;
	private Display display;

	public IMainMIDlet()
	{
		display = Display.getDisplay(this); 
		gameLoop = new GameLoop(this, display);
		
	}
	
	/**
	 * Stops game loop
	 * @param unconditional
	 */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		gameLoop.deactivate();
		
	}

	/**
	 * Pauses game loop
	 */
	protected void pauseApp() {
		gameLoop.pauseGame();
		
	}

	/**
	 * Starts the game on the first call, resumes game loop afterwards
	 */
	protected void startApp() {
		
		// running is false before the first showScreen and again after deactivate. In both cases
		// initGame runs instead of resume.
		if (!gameLoop.isRunning()) {
		
			// initGame is expected to call showScreen, which sets running to true.
			System.out.println("Hello. Game applicaiton is starting");
			
			initGame();
		}
		else {			 
			gameLoop.resumeGame();
		}
				
	}
	
	/**
	 * This method is called from startApp method on first 
	 * call in MIDlet lifecycle during startApp method call.
	 */
	protected abstract void initGame(); 
	
	/**
	 * The loop is stopped before the platform is told the MIDlet is destroyed.
	 */
	public final void exit() {
    	
    	try {
			this.destroyApp(true);
			this.notifyDestroyed();
		}
		catch (MIDletStateChangeException samx) { samx.printStackTrace(); }
    }  

}
