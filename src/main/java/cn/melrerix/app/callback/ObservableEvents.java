/*
 * A single shared java.util.Observable, built lazily by getInstance. postEvent calls setChanged
 * first, because notifyObservers only reaches observers after that, and then passes the int event
 * to them.
 */
package cn.melrerix.app.callback;

import java.util.Observable;

public class ObservableEvents extends Observable {

	public static final int STATE_UNSET = -1;
	public static final int STATE_INVALID = -999;
    
	private ObservableEvents() {
	}

	static private ObservableEvents instance = null;

	static public ObservableEvents getInstance() {
		if (instance == null)
			instance = new ObservableEvents();
		return instance;
	}

	public void postEvent(int event) {
		setChanged();
		notifyObservers(event);
	}
}
