/*
 * Builds a removable thumbnail: a black RelativeLayout whose 3-pixel padding frames a centred
 * ImageView. A click anywhere on the frame calls the registered listener with this view, so the
 * owner decides what removal means.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RemovableImageView extends RelativeLayout {
    private RemovableImageViewListener mListener;
    private ImageView imageView;
   
    public RemovableImageView(Context context) {
	super(context);
	
	// LinearLayout params, so the 3-pixel side margins apply when the parent is a LinearLayout.
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	params.setMargins(3, 0, 3, 0);
	this.setLayoutParams(params);
	this.setPadding(3, 3, 3, 3);
	this.setBackgroundColor(Color.BLACK);
	
	imageView = new ImageView(context);
	this.addView(imageView);
	
	// The cast works because addView has already given the child default RelativeLayout params;
	// before addView this would return null.
	RelativeLayout.LayoutParams paramsForImageView = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
	paramsForImageView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	
	this.setOnClickListener(mClickListener);
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // Clicks before setRemoveListener, or after passing null, do nothing.
	    if(mListener != null) {
		mListener.onRemove(RemovableImageView.this);
	    }
	}
    };
    
    public interface RemovableImageViewListener {
	public void onRemove(RemovableImageView imageView);
    }
    
    public void setRemoveListener(RemovableImageViewListener listener) {
	mListener = listener;
    }
    
    public void setImageBitmap(Bitmap bitmap) {
	imageView.setImageBitmap(bitmap);
    }
}
