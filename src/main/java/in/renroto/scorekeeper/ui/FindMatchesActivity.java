/*
 * Shows FindMatchesFragment in the single-container layout.
 */
package in.renroto.scorekeeper.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import in.renroto.scorekeeper.R;

public class FindMatchesActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_container);
        FragmentManager fM = getSupportFragmentManager();
        FindMatchesFragment fragment = new FindMatchesFragment();
        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation; in that case the instance created above goes unused.
        if (savedInstanceState == null) {
            fM.beginTransaction().add(R.id.simplefragmentcontainer_container, fragment).commit();
        }
    }
}
