// Small replacement of the wheel widget's AbstractWheelTextAdapter: builds a TextView (or
// inflates a given layout and finds its text view) and puts getItemText(index) in it.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** The item view is a plain TextView built in code. */
    private static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    /** No resource id: the item view itself is the text view. */
    protected static final int NO_RESOURCE = 0;

    private static final int DEFAULT_TEXT_SIZE_SP = 24;
    private static final int DEFAULT_TEXT_COLOR = 0xFF101010;

    protected Context context;
    protected LayoutInflater inflater;

    private int itemResource;
    private int itemTextResource;
    private int textSize = DEFAULT_TEXT_SIZE_SP;
    private int textColor = DEFAULT_TEXT_COLOR;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    /** Text shown for the item at index. */
    protected abstract CharSequence getItemText(int index);

    /** Sets the id of the TextView inside the item layout that receives the item text. */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Sets the text size, in sp, of items built by this adapter. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = createView(parent);
        }
        TextView textView = findTextView(view);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            if (itemResource == TEXT_VIEW_ITEM_RESOURCE) {
                textView.setTextColor(textColor);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textView.setLines(1);
            }
        }
        return view;
    }

    private View createView(ViewGroup parent) {
        if (itemResource == TEXT_VIEW_ITEM_RESOURCE || itemResource == NO_RESOURCE) {
            return new TextView(context);
        }
        return inflater.inflate(itemResource, parent, false);
    }

    private TextView findTextView(View view) {
        if (itemTextResource == NO_RESOURCE) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
            return null;
        }
        View found = view.findViewById(itemTextResource);
        return found instanceof TextView ? (TextView) found : null;
    }
}
