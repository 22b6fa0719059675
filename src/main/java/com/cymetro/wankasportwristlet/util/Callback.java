package com.cymetro.wankasportwristlet.util;

/**
 * Declares three hooks: onBefore, onRun returning a work flag, and onAfter taking a boolean.
 */
public interface Callback {
	// return work flag
	public boolean onRun();

	public void onBefore();

	public void onAfter(boolean b);
}
