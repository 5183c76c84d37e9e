/*
 * Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel.widget), written for this
 * project; not the library's code. Hears every change of a WheelView's current item.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
