/*
 * Hosts a ViewEditTeamFragment that shows or edits one team, passing the intent's teamViewMode
 * (default MODE_VIEW), enableEditName and team extras on as fragment arguments. Back presses ask
 * the fragment whether edits are pending, and activity results are handed to the fragment.
 */
package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import in.renroto.scorekeeper.R;

public class ViewEditTeam extends FragmentActivity{

    public static final int MODE_VIEW=1;
    public static final int MODE_EDIT=2;
    ViewEditTeamFragment mViewEditFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_container);
        Bundle bundle = new Bundle();
        bundle.putInt("teamViewMode", getIntent().getIntExtra("teamViewMode", MODE_VIEW));
        bundle.putBoolean("enableEditName", getIntent().getBooleanExtra("enableEditName", false));
        bundle.putParcelable("team", getIntent().getParcelableExtra("team"));
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is found; in that case the bundle goes unused.
        mViewEditFragment = (ViewEditTeamFragment) getSupportFragmentManager().findFragmentById(R.id.simplefragmentcontainer_container);
        if(mViewEditFragment == null){
            mViewEditFragment = new ViewEditTeamFragment();
            mViewEditFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.simplefragmentcontainer_container, mViewEditFragment).commit();
        }
    }
    
    @Override
    public void onBackPressed() {
        // With unsaved changes, a confirm dialog appears instead of leaving; otherwise the
        // fragment's resultIntent goes back with RESULT_CANCELED.
        if(mViewEditFragment.editMode_hasChanged){
            showConfirmNavigateAwayDialog();
        }else{
            setResult(RESULT_CANCELED, mViewEditFragment.resultIntent);
            super.onBackPressed();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result straight to the fragment, without calling super.
        if(mViewEditFragment!=null)
            mViewEditFragment.onActivityResult(requestCode, resultCode, data);
        
    }
    
    private void showConfirmNavigateAwayDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.AddPlayer_Dialog_Title_Confirm_NavigateAway);
        dialog.setMessage(R.string.AddPlayer_Dialog_Message_Confirm_NavigateAway);
        // Yes finishes the activity without calling setResult; No only closes the dialog.
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ViewEditTeam.this.finish();
            }
        });
        dialog.setNegativeButton(R.string.no, null);
        dialog.show();
    }
}
