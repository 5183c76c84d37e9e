/*
 * Stand-in for android-wheel's OnWheelScrollListener (kankan.wheel.widget), written for this
 * project; not the library's code. Hears the start and the end of each scroll of a WheelView.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
