// Small replacement of the wheel widget's adapter interface: supplies the item count and one
// view per item for a WheelView.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    /** Number of items the wheel can show. */
    int getItemsCount();

    /**
     * Returns the view for the item at index, reusing convertView when it is not null.
     * Returns null for an index out of range.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
