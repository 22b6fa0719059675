/*
 * Groups two interfaces: a slide button that can be shown, hidden or removed, and a callback told
 * which button finished.
 */
package com.cymetro.wankasportwristlet.activity.gps;

public class RightSlide {
	public static interface RightSlideButtonInterface{
		boolean isShowing();

		void setCallback(CompleteCallback c);

		void showThis();

		void removeThis(boolean performCallback);

		void hide();
	}

	public static interface CompleteCallback {
		void rightSlideComplete(RightSlideButtonInterface target);
	}
}
