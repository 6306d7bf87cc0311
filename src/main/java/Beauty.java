/*
 * A MIDlet that runs a launch-count billing check on its first start and then shows the game
 * canvas. If the check fails, it exits before anything is displayed. A static flag records a
 * passed check, so later starts go straight to the canvas.
 */
import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Beauty extends MIDlet {

    private static boolean isMasTrialStarted = false;

    GameCanvas mainScreen = new GameCanvas(this);
    
    protected void startApp() throws MIDletStateChangeException {
	// The flag is static, so a resume after pauseApp skips the check. A failed check destroys the
	// MIDlet before the flag is set.
	if (!isMasTrialStarted)
	    if (!TrialOnLaunches.checkOnLaunchesBilling(this))
		{
		    notifyDestroyed();
		    return;
		}

	isMasTrialStarted = true;
	startMainScreen();

    }
    
    protected void exitApp() {
	destroyApp(true);
    }
    
    protected void destroyApp(boolean unconditional) {

	notifyDestroyed();
    }
    
    protected void pauseApp() {
    }
    
    protected void startMainScreen() throws MIDletStateChangeException {
	Display.getDisplay(this).setCurrent(mainScreen);
    }

}
