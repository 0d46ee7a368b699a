/*
 * Extends ArrayAdapter for spinners: the closed spinner shows its item in white text, and
 * drop-down rows are centred and given a background by one of three rules. An optional distinct
 * colour marks the first or last row, then caller-registered Ranges of positions map to colour
 * resources, and any other row falls back to the selector drawable.
 */
package in.renroto.scorekeeper.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Range;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSpinnerAdapter<E> extends ArrayAdapter<E>{
	
	public static final int POSITION_NONE = 0;
	public static final int POSITION_FIRST = 1;
	public static final int POSITION_LAST = 2;
	
	private boolean enableDistinctColor;
	private int colorPosition;
	private int textViewResourceId;
	private int DISTINCT_COLOR;
	
	private Map<Range, Integer> rangeColorMap;

	public CustomSpinnerAdapter(Context context, int resource,
			int textViewResourceId, List<E> objects, boolean enableDistinctColor, int colorPosition) {
		super(context, resource, textViewResourceId, objects);
		this.enableDistinctColor = enableDistinctColor;
		this.textViewResourceId = textViewResourceId;
		// Any other value becomes POSITION_NONE, which disables the distinct row even when
		// enableDistinctColor is true.
		if (colorPosition == POSITION_FIRST || colorPosition == POSITION_LAST) {
			this.colorPosition = colorPosition;
		} else {
			this.colorPosition = POSITION_NONE;
		}
		
		// DISTINCT_COLOR is loaded only when the flag is set, and getDropDownView reads it only
		// under that same flag.
		if (this.enableDistinctColor) {
			DISTINCT_COLOR = context.getResources().getColor(R.color.orange);
		} 
	}
	
	/**
	 * colorId is a colour resource id, resolved each time a drop-down row is drawn; the map is
	 * created on the first call.
	 */
	public void setHighlightRange(Range range, int colorId) {
		if (rangeColorMap == null) {
			rangeColorMap = new HashMap<Range, Integer>(1);
		}
		rangeColorMap.put(range, colorId);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		((TextView) view.findViewById(textViewResourceId)).setTextColor(Color.WHITE);

		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		
		TextView tv = (TextView) view.findViewById(textViewResourceId);
		tv.setGravity(Gravity.CENTER);
		
		// The distinct row takes priority over any range, e.g. with POSITION_LAST and 5 items,
		// position 4 gets the R.color.orange colour.
		if (this.enableDistinctColor && ((colorPosition == POSITION_FIRST && position == 0) || (colorPosition == POSITION_LAST && position == getCount()-1))) {
			tv.setBackgroundColor(DISTINCT_COLOR);
			
		} else if (rangeColorMap != null){
			boolean isRangeFound = false;
			// HashMap order is unspecified, so when ranges overlap it is not fixed which colour a
			// shared position gets.
			for (Range range : rangeColorMap.keySet()) {
				if (range.isInRange(position)) {
					tv.setBackgroundColor(getContext().getResources().getColor(rangeColorMap.get(range)));
					isRangeFound = true;
					break;
				}
			}
			// Each branch sets a background because drop-down views are recycled and would
			// otherwise keep a previous row's colour.
			if (!isRangeFound) {
				tv.setBackgroundResource(R.drawable.spinner_item_selector);
			}
		} else {
			tv.setBackgroundResource(R.drawable.spinner_item_selector);
		}
		
		return view;
	}

}
