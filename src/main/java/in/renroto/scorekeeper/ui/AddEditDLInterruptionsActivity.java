/*
 * Lets the user view, add, edit and delete the rain interruptions of one match, which arrives as
 * the "match" parcelable extra. The list is read from and written back to a shared-preferences
 * file chosen for that match. A single list object is shared by the activity and its adapter: the
 * dialogs change it, the adapter is told to redraw it, and the whole list is saved after each
 * change. RESULT_OK is set whenever a change is saved, so the caller can tell that the stored
 * interruptions changed.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.DLInterruption;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddEditDLInterruptionsActivity extends Activity {
	
	private static final String TAG = "renroto";
	
	private Match mMatch;
	/**
	 * This empty list is only a placeholder: loadInterruptions replaces it and points the adapter
	 * at the new object, so both must keep referring to the same list.
	 */
	private List<DLInterruption> mInterruptions = new ArrayList<DLInterruption>();
	private ListView mInterruptionsListView;
	private InterruptionsAdapter mAdapter;
	/**
	 * This is the per-match preferences file where the interruption list is stored.
	 */
	private SharedPreferences mPrefs;
	
	private Button addInterruptionButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mMatch = getIntent().getParcelableExtra("match");
		if (null == mMatch) {
			Log.e(TAG, "EditDLInterruptionsActivity: opened with null match object in extras, finish");
			// super.onCreate must still be called before returning, or Android throws
			// SuperNotCalledException even though the activity is finishing.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		
		// The file name is derived from the match, so each match keeps its own interruption list.
		mPrefs = getSharedPreferences(Utils.getPreferenceFileName(mMatch), Context.MODE_PRIVATE);
		
		setContentView(R.layout.edit_dl_interruptions_activity);
		
		addInterruptionButton = (Button) findViewById(R.id.editdlinterruption_add_button);
		addInterruptionButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int currentInnings = mMatch.getCurrentInnings();
				// The new interruption is pre-filled with the current innings' completed overs and
				// wickets, with 0 overs lost. It joins the list only if the user confirms the
				// dialog.
				DLInterruption emptyInterruption = new DLInterruption(
						mMatch.getCompleteOvers(currentInnings), mMatch.getWickets(currentInnings), 0.0f);
				showAddEditInterruptionDialog(emptyInterruption);
			}
		});
		
		mInterruptionsListView = (ListView) findViewById(R.id.editdlinterruption_interruptions_listview);
		mAdapter = new InterruptionsAdapter(this, mInterruptions, editClickListener, deleteClickListener);
		mInterruptionsListView.setAdapter(mAdapter);
		
		loadInterruptions();
		
		super.onCreate(savedInstanceState);
	}
	
	// The interruption is read from the tag of the button's parent row
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DLInterruption interruption = (DLInterruption) ((View)(v.getParent())).getTag();
			showAddEditInterruptionDialog(interruption);
		}
	};
	
	// The interruption is read from the tag of the button's parent row
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DLInterruption interruption = (DLInterruption) ((View)(v.getParent())).getTag();
			showConfirmDeleteInterruptionDialog(interruption);
		}
	};
	
	private class InterruptionsAdapter extends BaseAdapter {
		
		private Context context;
		private List<DLInterruption> interruptions;
		private View.OnClickListener editClickListener, deleteClickListener;
		/**
		 * Both widths are 0, so the weights set the widths: 3:1:1 gives the text 3/5 of the row
		 * and each button 1/5.
		 */
		private LinearLayout.LayoutParams nameParams  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
		private LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		private String dlInterruptionFormatString;
		
		public InterruptionsAdapter(Context context, List<DLInterruption> interruptions, 
				View.OnClickListener editClickListener, View.OnClickListener deleteClickListener) {
			this.context = context;
			this.interruptions = interruptions;			
			this.editClickListener = editClickListener;
			this.deleteClickListener = deleteClickListener;
			dlInterruptionFormatString = context.getString(R.string.EditDLInterruption_FormatString);
		}
		
		public void setInterruptions(List<DLInterruption> interruptions) {
			this.interruptions = interruptions;
		}
		
		@Override
		public int getCount() {
			return interruptions.size();
		}

		@Override
		public Object getItem(int position) {
			return interruptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout innerLayout = null;
			
			// Rows are built only when nothing is recycled. A recycled row already holds the text
			// view and the two buttons with their listeners attached.
			if (convertView == null) {
				convertView = new LinearLayout(context);
				TextView nameTextView = new TextView(context);
				innerLayout = (LinearLayout) convertView;
				innerLayout.addView(nameTextView, nameParams);

				ImageButton editButton = new ImageButton(context);
				editButton.setImageResource(android.R.drawable.ic_menu_edit);
				editButton.setOnClickListener(editClickListener);
				innerLayout.addView(editButton, buttonsParams);
				
				ImageButton deleteButton = new ImageButton(context);
				deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
				deleteButton.setOnClickListener(deleteClickListener);
				innerLayout.addView(deleteButton, buttonsParams);
			}
			
			DLInterruption dl = (DLInterruption) getItem(position);
			// The tag is reset on every bind, recycled rows included, so the row's edit and delete
			// buttons act on the item now shown.
			convertView.setTag(dl);
			
			innerLayout = (LinearLayout) convertView;
			TextView nameTextView = (TextView) innerLayout.getChildAt(0);
			// The format string receives overs played, wickets lost and overs lost, in that order.
			nameTextView.setText(String.format(dlInterruptionFormatString, 
									dl.getOversPlayed(), dl.getWicketsLost(), dl.getOversLost()));
			
			return convertView;
		}
	}
	
	private void showConfirmDeleteInterruptionDialog(final DLInterruption interruption) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm);
		builder.setMessage(String.format(
					getString(R.string.EditDLInterruption_Dialog_ConfirmDeleteInterruption_Formatted_Message), 
					interruption.getOversPlayed(), interruption.getWicketsLost(), interruption.getOversLost()));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removal uses DLInterruption.equals. The list is redrawn, saved and marked
				// changed only when an entry was actually removed.
				boolean removed = mInterruptions.remove(interruption);
				if (removed) {
					mAdapter.notifyDataSetChanged();
					Utils.saveDLInterruptionsToPrefs(mPrefs, mInterruptions);
					// RESULT_OK stays set until the activity finishes, telling the caller the
					// stored list changed.
					setResult(RESULT_OK);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);		
		builder.show();
	}
	
	private void loadInterruptions() {
		// The saved list replaces the current one.
		mInterruptions = Utils.getDLInterruptionsFromPrefs(mPrefs);
		Log.d(TAG, "EditDLInterruptionsActivity: loadInterruptions: " + mInterruptions);
		mAdapter.setInterruptions(mInterruptions);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Serves both adding and editing; the three fields start with the given interruption's values.
	 */
	private void showAddEditInterruptionDialog(final DLInterruption interruption) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		LinearLayout oversPlayedLayout = new LinearLayout(this);
		TextView oversPlayedLabel = new TextView(this);
		oversPlayedLabel.setText(R.string.EditDLInterruption_OversPlayed_label);
		oversPlayedLayout.addView(oversPlayedLabel, labelParams);
		final EditText oversPlayedET = new EditText (this);
		oversPlayedET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		oversPlayedET.setText(""+interruption.getOversPlayed());
		oversPlayedLayout.addView(oversPlayedET, labelParams);
		dialogLayout.addView(oversPlayedLayout);
		
		LinearLayout wicketsLostLayout = new LinearLayout(this);
		TextView wicketsLostLabel = new TextView(this);
		wicketsLostLabel.setText(R.string.EditDLInterruption_WicketsLost_label);
		wicketsLostLayout.addView(wicketsLostLabel, labelParams);
		final EditText wicketsET = new EditText (this);
		wicketsET.setInputType(InputType.TYPE_CLASS_NUMBER);
		wicketsET.setText(""+interruption.getWicketsLost());
		wicketsLostLayout.addView(wicketsET, labelParams);
		dialogLayout.addView(wicketsLostLayout);
		
		LinearLayout oversLostLayout = new LinearLayout(this);
		TextView oversLostLabel = new TextView(this);
		oversLostLabel.setText(R.string.EditDLInterruption_OversLost_label);
		oversLostLayout.addView(oversLostLabel, labelParams);
		final EditText oversLostET = new EditText (this);
		oversLostET.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		oversLostET.setText(""+interruption.getOversLost());
		oversLostLayout.addView(oversLostET, labelParams);
		dialogLayout.addView(oversLostLayout);		
		
		builder.setView(dialogLayout);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				float oversPlayed, oversLost;
				int wicketsLost;
				// All three fields are parsed before any setter runs, so bad or empty input leaves
				// the interruption untouched. The dialog still closes and nothing is saved.
				try {
					oversPlayed = Float.parseFloat(oversPlayedET.getText().toString());
					wicketsLost = Integer.parseInt(wicketsET.getText().toString());
					oversLost = Float.parseFloat(oversLostET.getText().toString());
				} catch (NumberFormatException e) {
					Log.w(TAG, "EditDLInterruptionsActivity: invalid number entered", e);
					return;
				}
				// When editing, this is the same object the list holds, so setting its fields
				// changes the list entry directly.
				interruption.setOversPlayed(oversPlayed);
				interruption.setWicketsLost(wicketsLost);
				interruption.setOversLost(oversLost);
				
				Log.d(TAG, "EditDLInterruptionsActivity: interruptions: " + mInterruptions);
				Log.d(TAG, "---- this interruption: " + interruption);
				Log.d(TAG, "EditDLInterruptionsActivity: already contains: " + mInterruptions.contains(interruption));
				
				// An edited interruption is already in the list and is updated in place;
				// only a new one is added, so no duplicate entry is created
				if (!mInterruptions.contains(interruption))
					mInterruptions.add(interruption);
				// The whole list is rewritten on each save, not just the changed entry.
				Utils.saveDLInterruptionsToPrefs(mPrefs, mInterruptions);
				mAdapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
}
