// Small replacement of the wheel widget's scroll listener: told when the user starts and
// finishes moving a WheelView by touch.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    /** Called when a touch starts moving the wheel. */
    void onScrollingStarted(WheelView wheel);

    /** Called when the wheel has come to rest on its new current item. */
    void onScrollingFinished(WheelView wheel);
}
