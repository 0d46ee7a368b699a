package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.EditText;
import in.renroto.scorekeeper.ScoreKeeper;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;

/**
 * The ball-by-ball tab of OngoingMatchTabs, where a match is scored.
 */
public class BallByBall extends FragmentActivity {

	public static final Player NONE_PLAYER_ITEM = new Player("None", "");
	public static final Player NEW_PLAYER_ITEM = new Player("New", "Player");

	public static void showOutSelectionDialog(final Activity activity, final Match match,
			final ScoreKeeper scoreKeeper, final EditText editText,
			final CompoundButton outCheckBox, final boolean saveNow) {
	}
}
