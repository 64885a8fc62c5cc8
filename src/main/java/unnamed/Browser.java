/*
 * Serves as the browser's application entry point: on a first start it sets up ResourceLoader,
 * builds the single BrowserCanvas and sets that canvas running, and on a resume it only reacquires
 * the display. The static canStart flag lets one start through, and the static operaCanvas is
 * shared with refreshCanvas.
 */
package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class Browser extends FakeMIDlet 
{
    public FakeDisplay                      midletDisplay;
    public static BrowserCanvas 			operaCanvas = null;

    public boolean 							paused = false; 
    /**
     * Static gate, so only the first startApp call after class setup runs initialisation; startApp
     * clears it and staticSuperCleaningRoutine also sets it false.
     */
    public static boolean 					canStart;

    static {
        CalraRel.classLoaded("Browser");
        canStart = true;
    }
    
    public final void startApp()
    {
    	midletDisplay = FakeDisplay.getDisplay( this );
        
        // A resume after pauseApp only reacquires the display and skips initialisation, so the
        // existing canvas and resources are kept.
        if( paused ){
        	paused = false;
        	return;
        }
        if(!canStart) return;
        canStart = false;
        
        // ResourceLoader must be initialised and loaded, and the browser bound to it, before the
        // canvas is built, because the canvas is created right after.
        ResourceLoader.init( this );
        
        ResourceLoader.load();
        ResourceLoader.bindBrowser(this); 
        
        operaCanvas = new BrowserCanvas(this);      
        operaCanvas.repaint();       
        // Calling run() rather than start() runs the canvas loop on the calling thread itself;
        // otherwise callSerially queues it on the display's event thread.
        if( ResourceLoader.singleThreaded ) new Thread( operaCanvas ).run();
        else midletDisplay.callSerially( operaCanvas );
    }

    public final void destroyApp( boolean unconditional ){
		// Only raises ResourceLoader's exit flag; no resources are released here.
		ResourceLoader.exiting = true; 
    }

    public final void pauseApp(){
        paused = true;
    }
    
    /**
     * Passes the canvas's current size back to sizeChanged; Rotator.setMode calls this after
     * changing the orientation transform.
     */
    public void refreshCanvas() {
		operaCanvas.sizeChanged(operaCanvas.getWidthNow(), operaCanvas.getHeightNow());
	}

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("Browser");
        canStart = true;
    }

    public static void staticSuperCleaningRoutine() {
        operaCanvas = null;
        canStart = false;
    }
}
