/*
 * Lets the user browse and search tournaments and pick one. On resume, locally stored tournaments
 * load in the background into a list that filters as the user types. The Go button runs
 * SearchTournamentsTask for keys of at least three characters. That task reports back through the
 * listener methods here, which replace the list or show progress and error dialogs. Tapping a row
 * broadcasts the chosen tournament and also returns it as this activity's result before finishing.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.TournamentListAdapter;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.tasks.SearchTournamentsTask;
import in.renroto.scorekeeper.utils.Utils;

import java.util.List;

public class SearchTournamentsFragment extends Fragment implements
		SearchTournamentsTask.SearchTournamentsListener {

	private EditText searchKeyET;
	private ListView mTournamentsListView;
	private TournamentListAdapter mAdapter;
	private SearchTournamentsTask mSearchTask;
	private LoadLocalTournamentsTask mLocalLoadTask;
	private Button searchButton, clearButton;
	private ProgressDialog mProgressDialog;
	/**
	 * Stops a local reload on every resume; it is set once the local load posts its result and is
	 * cleared by the clear button.
	 */
	boolean loadLocalComplete = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_tournaments_fragment,
				container, false);
		searchKeyET = (EditText) v
				.findViewById(R.id.searchtournaments_SearchBox_edittext);
		// Filtering is done by the adapter on each change; before the adapter exists the change is
		// ignored.
		searchKeyET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s == null)
					return;

				if (mAdapter != null)
					mAdapter.setSearchText(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		Bundle b = getArguments();
		if (b != null)
			searchKeyET.setText(b.getString("searchKey"));

		mTournamentsListView = (ListView) v
				.findViewById(R.id.searchtournaments_list);
		// The empty view shows whenever the adapter has no rows, including before the local load
		// finishes.
		mTournamentsListView.setEmptyView(v
				.findViewById(R.id.searchtournaments_emptylistLatoTextView));
		mAdapter = new TournamentListAdapter(getActivity());
		mTournamentsListView.setAdapter(mAdapter);

		mTournamentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(
						"action.touranmentSelected");
				// The tournament under the tapped position is sent on the
				// "action.touranmentSelected" local broadcast for any registered receivers.
				i.putExtra("tournament", (Tournament) mAdapter.getItem(position));
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						i);
				// The same intent, with the tournament, is the result for a caller waiting on it.
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		});

		searchButton = (Button) v
				.findViewById(R.id.searchtournaments_search_GoButton);
		searchButton.setOnClickListener(mClickListener);
		clearButton = (Button) v
				.findViewById(R.id.searchtournaments_search_clearButton);
		clearButton.setOnClickListener(mClickListener);
		return v;
	}

	@Override
	public void onResume() {
		// Runs before super.onResume, so the background load starts as soon as the fragment
		// resumes.
		loadLocal();
		super.onResume();
	}

	private void loadLocal() {
		if (!loadLocalComplete) {
			// Cancels any earlier local load so that only the newest task posts its list.
			if (mLocalLoadTask != null)
				mLocalLoadTask.cancel(true);
			mLocalLoadTask = new LoadLocalTournamentsTask();
			Utils.executeAsyncTask(mLocalLoadTask, new Void[0]);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.searchtournaments_search_GoButton:
				if (mSearchTask != null)
					mSearchTask.cancel(true);

				// The key is trimmed before the length check. For example, " ab " becomes "ab",
				// which has only two characters, so no search starts.
				String key = searchKeyET.getText().toString().trim();
				if (key.length() < 3) {
					showMinCharsForSearchDialog();
					return;
				}

				// Searching...
				mSearchTask = new SearchTournamentsTask(getActivity(), SearchTournamentsFragment.this);
				Utils.executeAsyncTask(mSearchTask, key);

				break;

			case R.id.searchtournaments_search_clearButton:
				// Clearing the text also clears the adapter's filter through the text watcher; the
				// local list is then reloaded and replaces any server results.
				searchKeyET.setText(null);
				if (mSearchTask != null)
					mSearchTask.cancel(true);
				loadLocalComplete = false;
				loadLocal();
				break;
			}
		}
	};
	
	/**
	 * Loads every stored tournament (null selection and arguments) off the UI thread.
	 * onPostExecute then runs on the UI thread, sets the list and reapplies whatever text is in
	 * the search box.
	 */
	private class LoadLocalTournamentsTask extends AsyncTask<Void, Void, Void> {
		
		private List<Tournament> mList;
		
		@Override
		protected Void doInBackground(Void... params) {
			// getActivity() is called from the background thread here, so the fragment must still
			// be attached when the task runs.
			mList = new RenrotoDataSource(getActivity()).getTournamentsWithSelection(null, null);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loadLocalComplete = true;
			mAdapter.setList(mList);
			mAdapter.setSearchText(searchKeyET.getText().toString());
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		// Only the server search is cancelled here; the local load task is left to finish on its
		// own.
		if (mSearchTask != null)
			mSearchTask.cancel(true);
		super.onDestroy();
	}

	private void showMinCharsForSearchDialog() {
		// TODO: Show dialog for atleast 3 chars in search
	}

	@Override
	public void onStarted() {
		// The dialog is created once and reused for later searches.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(getString(R.string.searching));
		}
		mProgressDialog.show();
	}

	@Override
	public void onLocalSearchDone(List<Tournament> result) {
		// Replaces the whole list rather than merging with what is shown.
		mAdapter.setList(result);
	}

	@Override
	public void onError(int error) {
		mProgressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Only -3, -2 and -5 set a message; any other code shows a dialog with just the title and
		// an OK button.
		switch (error) {
		case -3:
			builder.setMessage(R.string.Dialog_Message_No_Internet);
			break;
		case -2:
			builder.setMessage(String.format(
					getString(R.string.SearchTournamentsFragment_Dialog_Message_SearchFailedException),
					getString(R.string.app_name)));
			break;
        case -5:
            builder.setMessage(String.format(getString(R.string.Dialog_Message_NotLoggedInToRenroto), "renroto"));
            break;

		}
		
		builder.setTitle(R.string.SearchTournamentsFragment_Dialog_Title_SearchFailed);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();		
	}

	@Override
	public void onServerSearchDone(List<Tournament> result) {
		// Server results replace the list, including any local rows shown before.
		mAdapter.setList(result);
	}

	@Override
	public void onDone() {
		mProgressDialog.dismiss();
	}

	@Override
	public void onCancelled() {
		mProgressDialog.dismiss();
	}

	@Override
	public void onNoResults() {
		// The progress dialog is closed before the no-results dialog opens, so the two are never
		// shown together.
		mProgressDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.Dialog_Title_NoResults);
		builder.setMessage(String.format(
				getString(R.string.Dialog_Message_NoResults),
				getString(R.string.app_name)));
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();		
	}
}
