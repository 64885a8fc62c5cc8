package calrarel;

// The base of the suite's apps. CalraRel creates one when it is chosen from the list and drives it
// as the host would drive a MIDlet; notifyDestroyed hands control back to the list.
public abstract class FakeMIDlet {

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	public final void notifyDestroyed() {
		CalraRel.appDestroyed(this);
	}
}
