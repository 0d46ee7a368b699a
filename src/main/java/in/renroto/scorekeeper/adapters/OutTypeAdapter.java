/*
 * Wheel adapter listing the exported dismissal types from OutHow. It inflates out_type_layout for
 * each item and puts the type's display name into its out_type_name text view.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.enums.OutHow;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class OutTypeAdapter extends AbstractWheelTextAdapter {
	
	/**
	 * Loaded once when the class is initialised and shared by every instance; the wheel index is
	 * used directly as an index into this list.
	 */
	public static List<OutHow> outTypes = OutHow.getExportedOutHows();

	public OutTypeAdapter(Context context) {
		super(context, R.layout.out_type_layout, NO_RESOURCE);
		setItemTextResource(R.id.out_type_name);
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Only delegates to the base class, which inflates or reuses the item view and sets its
		// text from getItemText.
		View view = super.getItem(index, cachedView, parent);
		return view;
	}

	@Override
	public int getItemsCount() {
		return outTypes.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return outTypes.get(index).getDisplayName();
	}

}
