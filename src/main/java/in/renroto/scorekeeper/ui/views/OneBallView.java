/*
 * Shows the text of one delivery in the over strip. The context-only constructor gives it a
 * wrap-content size with a 10-pixel left margin, which spaces out balls placed side by side.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OneBallView extends LatoTextView {

	public OneBallView(Context context) {
		super(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = 10;
		setLayoutParams(params1);
	}

	/**
	 * The constructor used when inflating from XML sets no layout params in code.
	 */
	public OneBallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBallContent(String content) {
		setText(content);
	}
	
	@Override
	public String toString() {
		return "OneBallView: " + getText();
	}

}
