/*
 * Hosts a single TeamsFragment and returns the team the user picks to the caller. The fragment's
 * type comes from the launching intent, and this activity keeps its load flags, one for type 2 and
 * one for every other type. Selecting a team ends the activity with the result.
 */
package in.renroto.scorekeeper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Team;

public class TeamsActivity extends FragmentActivity implements TeamsFragment.TeamsFragmentListener {

    private boolean homeTeamsLoaded;
    private boolean awayTeamsLoaded;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.simple_fragment_container);
	// FindMatchesFragment asks for any team the server knows: the away list, which searches it.
	if (savedInstanceState == null) {
	// Built only on a fresh start; after recreation the fragment manager restores the existing
	// fragment, and adding another would stack a second copy.
	TeamsFragment teamsFragment = new TeamsFragment();
	Bundle args = new Bundle();
	// Passes the caller's TEAMS_TYPE extra through, or TYPE_AWAY_TEAMS when the extra is absent.
	args.putInt(TeamsFragment.TEAMS_TYPE, getIntent().getIntExtra(TeamsFragment.TEAMS_TYPE, TeamsFragment.TYPE_AWAY_TEAMS));
	teamsFragment.setArguments(args);
	getSupportFragmentManager().
	    beginTransaction().
	    add(R.id.simplefragmentcontainer_container, teamsFragment).commit();
	}
    }

    @Override
    public void onStartLoadTeams(int teamType) {}

    @Override
    public void onStopLoadTeams(int teamType) {}

    // team type 2 is the away side, anything else the home side
    @Override
    public void setIsTeamsLoaded(int teamType, boolean isLoaded) {
	if (teamType == 2) {
	    awayTeamsLoaded = isLoaded;
	} else {
	    homeTeamsLoaded = isLoaded;
	}	
    }

    @Override
    public boolean getIsTeamsLoaded(int teamType) {
	if (teamType == 2) {
	    return awayTeamsLoaded;
	} else {
	    return homeTeamsLoaded;	    
	}
    }

    @Override
    public void onSelectTeam(int teamType, Team team) {
	// The team travels under the "team" extra with RESULT_OK, so callers must start this activity
	// for a result to receive it.
	final Intent intent = new Intent();
	intent.putExtra("team", team);
	setResult(RESULT_OK, intent);
	finish();
    }

}
