package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import in.renroto.scorekeeper.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BoundariesAdapter extends AbstractWheelTextAdapter{
	/**
	 * The wheel index maps to these labels: 0 None, 1 Four, 2 Six. Code that reads the selected
	 * index relies on this order.
	 */
	public static final String[] boundaries = {"None", "Four", "Six"};

	public BoundariesAdapter(Context context) {
		super(context, R.layout.out_type_layout, NO_RESOURCE);
        setItemTextResource(R.id.out_type_name);
	}
	
	@Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }
	
	@Override
	public int getItemsCount() {
		return boundaries.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return boundaries[index];
	}

}
