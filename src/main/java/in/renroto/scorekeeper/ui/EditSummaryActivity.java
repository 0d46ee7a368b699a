/*
 * Hosts an EditSummaryFragment in one container and hands it the "match" parcelable and
 * "inningsNumber" from the launching intent, with an innings number of 1 if the intent has none.
 * Back is intercepted so that leaving needs confirmation.
 */
package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import in.renroto.scorekeeper.R;

public class EditSummaryActivity extends FragmentActivity {
	EditSummaryFragment mEditFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_container);
		Bundle arguments = new Bundle();
		arguments.putParcelable("match", getIntent().getParcelableExtra(
				"match"));
		arguments.putInt("inningsNumber", getIntent().getIntExtra(
				"inningsNumber", 1));
		// On re-creation the fragment manager has already restored the fragment, so it is looked
		// up here instead of added; adding it again would put a second copy in the container.
		if (savedInstanceState != null) {
			this.mEditFragment = (EditSummaryFragment) getSupportFragmentManager()
					.findFragmentById(R.id.simplefragmentcontainer_container);
			return;
		}
		this.mEditFragment = new EditSummaryFragment();
		mEditFragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.simplefragmentcontainer_container, mEditFragment)
				.commit();
	}
	
	/**
	 * Back is sent through a confirmation dialog: only Yes finishes the activity, and No, which
	 * has a null listener, just dismisses the dialog.
	 */
	@Override
	public void onBackPressed(){
		showConfirmNavigateAwayDialog();
	}
	
	private void showConfirmNavigateAwayDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.confirm);
		b.setMessage(R.string.Dialog_ConfirmNavigateAway_Message);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		b.setNegativeButton(R.string.no, null);
		b.show();
	}
}
