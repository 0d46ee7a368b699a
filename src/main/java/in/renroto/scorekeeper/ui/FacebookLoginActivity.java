/*
 * Hosts FacebookLoginFragment, which runs the Facebook login and then finishes this activity with
 * its result.
 */
package in.renroto.scorekeeper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import in.renroto.scorekeeper.R;

public class FacebookLoginActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_container);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and a second add would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.simplefragmentcontainer_container, new FacebookLoginFragment()).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("renroto", "FacebookLoginActivity: onActivityResult");
        // The super call hands the result on to the hosted login fragment; if the login screen
        // came back cancelled, this activity closes at once.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_CANCELED) {
            finish();
        }
    }
}
