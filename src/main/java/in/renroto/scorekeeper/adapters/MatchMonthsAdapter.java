/*
 * Array adapter for a list of month strings. It recolours each closed spinner view to a dark
 * background with white text, and centres the text in each drop-down row.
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

import java.util.List;

public class MatchMonthsAdapter extends ArrayAdapter<String> {

	private int bgColor;
	private int textViewResourceId;
	public MatchMonthsAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
		bgColor = context.getResources().getColor(R.color.dark_ash);
		this.textViewResourceId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view from super is restyled on every call, so recycled views always end up with the
		// same background and text colour.
		View v = super.getView(position, convertView, parent);
		TextView textView = (TextView)v.findViewById(textViewResourceId);
		textView.setBackgroundColor(bgColor);
		textView.setTextColor(Color.WHITE);
		return textView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);
		TextView textView = (TextView)v.findViewById(textViewResourceId);
		// Drop-down rows are only centred; their colours stay as the layout defines them.
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

}
