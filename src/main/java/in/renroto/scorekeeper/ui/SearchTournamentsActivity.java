/*
 * Hosts a SearchTournamentsFragment and passes the caller's "searchKey" extra to it as an
 * argument. The fragment is added only on first creation, because after recreation the fragment
 * manager restores it.
 */
package in.renroto.scorekeeper.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import in.renroto.scorekeeper.R;

public class SearchTournamentsActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_fragment_container);
		
		Bundle b = new Bundle();
		b.putString("searchKey", getIntent().getStringExtra("searchKey"));
		SearchTournamentsFragment fr = new SearchTournamentsFragment();
		fr.setArguments(b);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.simplefragmentcontainer_container, fr).commit();
	}
}
