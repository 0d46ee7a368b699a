/*
 * Shows one batsman's row: a name column beside a framed strip of four counters for runs, balls,
 * fours and sixes. The counts live only as the text of their views. setBatsmanStats writes them,
 * updateBatsmanStats adds to them, and the getters parse them back. Construction builds the
 * children and then calls reset with an empty name, so every counter starts as "0" and can be
 * parsed at once. markAsStriker only changes the row background.
 */
package in.renroto.scorekeeper.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import in.renroto.scorekeeper.R;

/**
 * Just a view showing a batsman statistics, name, runs, balls, fours, sixes
 * 
 */
public class BatsmanStatsView extends LinearLayout {

	private LatoTextView batsmanNameTV;
	private LatoTextView runsTV, ballsTV, foursTV, sixsTV;

	public BatsmanStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}

	private void setupViews(Context context) {
		batsmanNameTV = new LatoTextView(context);
		// A zero width with weight 2, against the stats strip's weight 4, gives the name a third
		// of the row and the strip two thirds.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 2.0f);
		batsmanNameTV.setLayoutParams(params);
		batsmanNameTV.setGravity(Gravity.CENTER_HORIZONTAL);
		batsmanNameTV.setTextColor(context.getResources().getColor(R.color.dark_ash));
		addView(batsmanNameTV);

		LinearLayout statsContainerLL = new LinearLayout(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 4.0f);
		statsContainerLL.setLayoutParams(params2);
		statsContainerLL.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.players_statistics));
		statsContainerLL.setGravity(Gravity.CENTER_VERTICAL);

		runsTV = new LatoTextView(context);
		// All four counters share this one params object with weight 1, so each takes a quarter of
		// the strip, in the order runs, balls, fours, sixes.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f);
		runsTV.setLayoutParams(params3);
		runsTV.setGravity(Gravity.CENTER_HORIZONTAL);
		statsContainerLL.addView(runsTV);

		ballsTV = new LatoTextView(context);
		ballsTV.setLayoutParams(params3);
		ballsTV.setGravity(Gravity.CENTER_HORIZONTAL);
		statsContainerLL.addView(ballsTV);

		foursTV = new LatoTextView(context);
		foursTV.setLayoutParams(params3);
		foursTV.setGravity(Gravity.CENTER_HORIZONTAL);
		statsContainerLL.addView(foursTV);

		sixsTV = new LatoTextView(context);
		sixsTV.setLayoutParams(params3);
		sixsTV.setGravity(Gravity.CENTER_HORIZONTAL);
		statsContainerLL.addView(sixsTV);

		addView(statsContainerLL);
		
		reset("");
	}
	
	public void reset(String name) {
		batsmanNameTV.setText(name);
		runsTV.setText("0");
		ballsTV.setText("0");
		foursTV.setText("0");
		sixsTV.setText("0");
	}

	public void setBatsmanStats(String name, int runs, int balls, int fours,
			int sixs) {
		batsmanNameTV.setText(name);
		runsTV.setText(runs + "");
		ballsTV.setText(balls + "");
		foursTV.setText(fours + "");
		sixsTV.setText(sixs + "");
	}

	/**
	 * Adds the given amounts to the shown counts: with runs showing "12", a call with runs 4 shows
	 * "16". Each counter must hold a decimal integer, as reset and setBatsmanStats leave it, or
	 * parseInt throws.
	 */
	public void updateBatsmanStats(int runs, int balls, int fours, int sixs) {
		runsTV.setText((Integer.parseInt(runsTV.getText().toString()) + runs)
				+ "");
		ballsTV.setText((Integer.parseInt(ballsTV.getText().toString()) + balls)
				+ "");
		foursTV.setText((Integer.parseInt(foursTV.getText().toString()) + fours)
				+ "");
		sixsTV.setText((Integer.parseInt(sixsTV.getText().toString()) + sixs)
				+ "");
	}
	
	public void setBatsmanName(String name) {
		batsmanNameTV.setText(name);
	}
	
	public void markAsStriker(boolean shouldMark) {
		if (shouldMark) {
			setBackgroundColor(getResources().getColor(R.color.orange));
		} else {
			setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Reads the count back from the view's text; the other three getters work the same way.
	 */
	public int getRuns() {
		return Integer.parseInt(runsTV.getText().toString());
	}
	
	public int getBalls() {
		return Integer.parseInt(ballsTV.getText().toString());
	}
	
	public int getFours() {
		return Integer.parseInt(foursTV.getText().toString());
	}
	
	public int getSixs() {
		return Integer.parseInt(sixsTV.getText().toString());
	}
	
	
	
	/**
	 * True only when all four counters show "0", as after reset; the name is not checked.
	 */
	public boolean isEmpty() {
		if (ballsTV.getText().equals("0") &&
				runsTV.getText().toString().equals("0") &&
				sixsTV.getText().toString().equals("0") &&
				foursTV.getText().toString().equals("0")) {
			return true;
		}
		return false;
	}

}
