/*
 * Shows a one-screen demo whose label is formatted with the app name and which closes with a fade
 * when OK is tapped. The swipe-hint image is flipped horizontally once the window has focus.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.renroto.scorekeeper.R;

public class DemoActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.demo_activity);
		String liveMatchesLabel = getString(R.string.demo_screen_see_live_matches_lable);
		TextView liveMatchesTV = (TextView) findViewById(R.id.demo_screen_see_live_matches_lable);
		
		// The label resource is a format string that receives the app name as its argument.
		liveMatchesTV.setText(String.format(liveMatchesLabel, getString(R.string.app_name)));
		
		findViewById(R.id.demoactivity_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so that the fade animations replace the default exit
				// transition.
				DemoActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Run on focus change because the image's drawing rect is only known after layout; scaling
		// x by -1 mirrors it about a point 15 pixels left of its centre.
		Matrix m1 = new Matrix();
		ImageView iv = (ImageView) findViewById(R.id.demoactivity_swipeToRight_imageview);
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		Rect rectangle = new Rect();
		
		iv.getDrawingRect(rectangle);
		
		// mirror the image horizontally
		m1.postScale(-1, 1, (rectangle.width()/2-15), 0);
		iv.setImageMatrix(m1);
	}

}
