/*
 * Shows a short label beside a close icon in a centred horizontal row. setText shortens long
 * labels and stores the caller's tag on this view. setRemoveListener wires only the close icon, so
 * taps on the label never remove anything.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.renroto.scorekeeper.R;

public class RemovableTextView extends LinearLayout {
    private static final int CHAR_LIMIT = 15;
    /**
     * One shared instance holds the 5-pixel side margins, so changing it affects every view that
     * uses it.
     */
    public static final LayoutParams WRAP_CONTENT_PARAMS = new LayoutParams(
	    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    static { 
	WRAP_CONTENT_PARAMS.leftMargin = 5;
	WRAP_CONTENT_PARAMS.rightMargin = 5;
    }

    private TextView textView;
    private ImageView closeView;

    public RemovableTextView(Context context) {
	super(context);
	this.setOrientation(LinearLayout.HORIZONTAL);
	textView = new TextView(context);
	textView.setTextColor(Color.BLACK);
	// getDimension already returns pixels, hence COMPLEX_UNIT_PX.
	textView
		.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.removable_player_text_size));
	this.addView(textView);

	closeView = new ImageView(context);
	closeView.setImageResource(R.drawable.remove_btn);
	this.addView(closeView);

	this.setBackgroundResource(R.drawable.removable_player_selected);
	this.setGravity(Gravity.CENTER);
	this.setPadding(5, 5, 5, 5);
    }

    public void setText(String text, Object tag) {
	// Text over 15 characters becomes its first 13 plus "..", keeping 15 in total:
	// "abcdefghijklmnopq" (17) shows as "abcdefghijklm..". A null text throws here.
	if (text.length() > CHAR_LIMIT) {
	    text = text.substring(0, CHAR_LIMIT - 2) + "..";
	}
	textView.setText(text);
	this.setTag(tag);
    }
 
    public void setRemoveListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
