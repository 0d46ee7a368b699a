/*
 * Supplies the wheel widget with one text row per ball type, taking the labels from
 * BallType.stringValues() and inflating each row from out_type_layout with its text placed in
 * out_type_name.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.enums.BallType;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BallTypesAdapter extends AbstractWheelTextAdapter{
	/**
	 * Filled once when the class loads; both the row count and each row's label come from this
	 * array, so wheel index i shows the i-th ball type string.
	 */
	public static String[] ballTypes = BallType.stringValues();

	public BallTypesAdapter(Context context) {
		super(context, R.layout.out_type_layout, NO_RESOURCE);
        setItemTextResource(R.id.out_type_name);
	}
	
	@Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }
	
	@Override
	public int getItemsCount() {
		return ballTypes.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return ballTypes[index];
	}

}
