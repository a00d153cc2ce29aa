/*
 * Holds one GTSData value in a single lazily created instance; UI code sets and reads it, and it
 * stays null until setGts is called.
 */
package sse.ngts.eztrans.plugin.view;

import sse.ngts.common.core.reff.GTSData;

public class UIDataPool {

	private static UIDataPool instance = null;
	private GTSData gts = null;

	public static UIDataPool getInstance() {
		if (null == instance) {
			instance = new UIDataPool();
		}
		return instance;
	}

	private UIDataPool() {

	}

	public GTSData getGts() {
		return gts;
	}

	public void setGts(GTSData gts) {
		this.gts = gts;
	}

}
