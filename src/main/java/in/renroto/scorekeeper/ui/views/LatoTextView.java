/*
 * Gives a TextView the application's shared Lato typeface from each of its three constructors.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import in.renroto.scorekeeper.RenrotoApplication;

/**
 * A TextView drawn in the app's Lato typeface.
 */
public class LatoTextView extends TextView {

	public LatoTextView(Context context) {
		super(context);
		applyLatoTypeFace(context);
	}

	public LatoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLatoTypeFace(context);
	}

	public LatoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyLatoTypeFace(context);
	}

	private void applyLatoTypeFace(Context context) {
		// In the layout editor's edit mode the typeface is skipped and the view keeps its default
		// face. At run time the application context must be a RenrotoApplication, or the cast
		// throws ClassCastException.
		if (!isInEditMode()) {
			setTypeface(((RenrotoApplication) context.getApplicationContext()).getLatoTypeFace());
		}
	}
}
