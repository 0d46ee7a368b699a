/*
 * Runs a multi-page screen that shares a scorekeeper match on Facebook and then hands the actual
 * posting to a background service. onCreate wires a ViewPager, its fragment adapter and three
 * navigation buttons, and reads the match from the launching intent. The Share button checks
 * connectivity, asks for confirmation when no image is selected, and then calls
 * checkForPostPermsAndContinue. That method checks the stored access token and the publish
 * permission, launching login or a permission dialog when needed and resuming from
 * onActivityResult or onResume. startIntentServiceToPost collects the message and image paths from
 * the content fragment through the adapter, starts the service, cleans up and finishes the
 * activity.
 */
package in.renroto.scorekeeper.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.FBGroup;
import in.renroto.scorekeeper.classes.FBPage;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.service.PostPicFBIntentService;
import in.renroto.scorekeeper.utils.Constants;
import in.renroto.scorekeeper.utils.FacebookUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FBSharePager extends FragmentActivity {
    
    private static final String TAG = "renroto";
    
    private Match mCurrentMatch;
    private ViewPager mViewPager;
    private ShareFragmentAdapter mFragmentAdapter;
    private Button backButton;
    private Button nextButton;
    private Button shareButton;

    /**
     * When true, the next Facebook authorize result is consumed here by resetting the flag,
     * instead of being forwarded to the pages/groups fragments.
     */
    private boolean requestedFacebookAuth = false;
    
    /**
     * Permission set that must be granted before posting; checked both before posting and again in
     * onResume.
     */
    private List<String> FB_REQ_PERMISSIONS = Arrays.asList("publish_actions");
    
    /**
     * Set while a permission dialog is pending, so onResume can start the post once the user
     * returns with the permission granted; cleared before each post so the post starts only once.
     */
    private boolean startPosting = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_share_pager);
		mViewPager = (ViewPager) findViewById(R.id.fbsharepager_viewpager);
        mFragmentAdapter = new ShareFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        // Keeps up to three pages on each side alive, so the adapter's getters can read state from
        // fragments the user has paged away from.
        mViewPager.setOffscreenPageLimit(3);
        backButton = (Button) findViewById(R.id.fbsharepager_back_button);
        backButton.setOnClickListener(mNavClickListener);
        nextButton = (Button) findViewById(R.id.fbsharepager_next_button);
        nextButton.setOnClickListener(mNavClickListener);
        shareButton = (Button) findViewById(R.id.fbsharepager_Share_button);
        shareButton.setOnClickListener(mNavClickListener);
        
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageSelected(int pos) {
                // On the last page Next is disabled and Share turns orange; for example, with a
                // count of 3, selecting position 2 does this, while positions 0 and 1 re-enable
                // Next and show a blue Share button.
                if (pos == mFragmentAdapter.getCount() - 1) {
                    nextButton.setEnabled(false);
                    shareButton.setBackgroundResource(R.drawable.orange_button_selector);
                } else {
                    nextButton.setEnabled(true);
                    shareButton.setBackgroundResource(R.drawable.blue_button_selector);
                }
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // The match arrives as the "match" parcelable extra and is passed unchanged to the posting
        // service; without it there is nothing to share, so the activity closes at once.
        mCurrentMatch = getIntent().getParcelableExtra("match");
        if(mCurrentMatch == null) {
            Log.e("renroto", "FBSharePager: currentMatch is null, finishing");
            finish();
            return;
        }

	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Resumes a post that was waiting on the permission dialog; the flag is cleared first so a
		// later resume cannot post a second time.
		if (startPosting && FacebookUtils.sessionHasNecessaryPerms(FB_REQ_PERMISSIONS)) {
			startPosting = false;
			startIntentServiceToPost();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    private void checkForPostPermsAndContinue() {
        // A null or empty token means the user is not logged in; the login activity's result comes
        // back through onActivityResult and calls this method again.
        if(TextUtils.isEmpty(((RenrotoApplication) getApplication()).getFBAccessToken())) {
            showFbLoginPrompt();
        } else {
        	if (FacebookUtils.sessionHasNecessaryPerms(FB_REQ_PERMISSIONS)) {
        		startPosting = false;
                startIntentServiceToPost();
            } else {
                // The flag is set before the dialog opens so that onResume can continue once the
                // permission is granted; the listener passed in clears it, which drops the pending
                // post.
                startPosting = true;
                FacebookUtils.showPermissionRequiredDialog(
                        FBSharePager.this, 
                        FB_REQ_PERMISSIONS, 
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPosting = false;
                            }
                        });            }
        }
    }

	private void showFbLoginPrompt() {
        AlertDialog.Builder adb = new AlertDialog.Builder(FBSharePager.this);
        adb.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
        adb.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
        adb.setPositiveButton(R.string.login_loginButton_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FBSharePager.this, FacebookLoginActivity.class);
                // The result of this request code is handled in onActivityResult, which re-runs
                // the permission check.
                startActivityForResult(intent, Constants.REQUESTCODE_ACTIVITY_FBLOGIN);
            }
        });
        adb.show();
	}

    /**
     * One listener serves all three buttons and branches on the clicked view's id.
     */
    private View.OnClickListener mNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.fbsharepager_Share_button:
                // When offline, only the no-internet dialog is shown and nothing is posted.
                if (!((RenrotoApplication) getApplication()).isNetConnected()) {
                    Utils.showNoInternetDialog(FBSharePager.this);    
                    return;
                } else {
                    // With no image selected, the positive choice returns to the content page and
                    // opens the image picker, while the negative choice posts text only;
                    // startIntentServiceToPost still refuses when the message is empty as well.
                    if(mFragmentAdapter.getSelectedImagePaths().isEmpty()) { // No pic to share
                        AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(FBSharePager.this);
                        DialogBuilder.setTitle(R.string.confirm);
                        DialogBuilder.setMessage(R.string.ShareOnFb_Dialog_Message_ConfirmPostFBWithoutPic);
                        DialogBuilder.setPositiveButton(R.string.ShareOnFb_Dialog_ButtonLabel_TakePicNow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mViewPager.setCurrentItem(ShareFragmentAdapter.POS_SELECT_CONTENT);
                                mFragmentAdapter.promptImageSelection();
                                return;
                            }
                        });
                        DialogBuilder.setNegativeButton(R.string.ShareOnFb_Dialog_ButtonLabel_ContinueWithoutPic, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkForPostPermsAndContinue();
                                return;
                            }
                        });
                        DialogBuilder.show();
                    } else { // Pic to share
                        checkForPostPermsAndContinue();
                    }
                }
                break;
            case R.id.fbsharepager_back_button:
                // Back on the first page leaves the activity; on any other page it moves one page
                // back.
                if(mViewPager.getCurrentItem() == 0) {
                    finish();
                    return;
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.fbsharepager_next_button:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            }
        }
    };
    
	/**
	 * Builds the post text from the custom message plus a trailing newline; for example, "Great
	 * game" becomes "Great game\n", and an empty message adds nothing.
	 */
	private void startIntentServiceToPost() {
        StringBuilder fullMessage = new StringBuilder();
        boolean isNotEmpty = false;

        String m = mFragmentAdapter.getCustomMessage();
        if(!TextUtils.isEmpty(m)) {
            isNotEmpty = true;
            fullMessage.append((m + "\n"));
        }
        
        List<String> selectedImagePaths = mFragmentAdapter.getSelectedImagePaths();
        // Content exists if there is a non-empty message, or at least one image path, or both.
        if(selectedImagePaths != null && selectedImagePaths.size() > 0) {
            isNotEmpty = true;
        }
        
        // With neither text nor images, an OK-only dialog is shown, no service is started and the
        // activity stays open.
        if (!isNotEmpty) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FBSharePager.this);
            dialogBuilder.setTitle(R.string.FBSharePager_Dialog_Title_NoContentToShare);
            dialogBuilder.setMessage(R.string.FBSharePager_Dialog_Message_NoContentToShare);
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.show();
            return;
        }
        
        // The service reads the extras "match", "photosList", "message" and "ownWall"; ownWall
        // carries the publish permission state at the moment of posting.
        Intent postIntent = new Intent(FBSharePager.this, PostPicFBIntentService.class);
        postIntent.putExtra("match", mCurrentMatch);
        postIntent.putStringArrayListExtra("photosList", (ArrayList) selectedImagePaths);
        postIntent.putExtra("message", fullMessage.toString());
        postIntent.putExtra("ownWall", FacebookUtils.sessionHasNecessaryPerms("publish_actions"));
        this.startService(postIntent);

        // Runs after the service has been started with the image paths, then the activity closes.
        mFragmentAdapter.cleanUp();
        
        FBSharePager.this.finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Forwarded first, for every request code, so that pending Facebook permission requests
	    // receive their results.
	    if (FacebookUtils.permissionCallbackManager != null)
	        FacebookUtils.permissionCallbackManager.onActivityResult(requestCode, resultCode, data);
	    // For authorize codes, a result flagged by requestedFacebookAuth is consumed here and
	    // passed on to super. Any other authorize result goes to each FBSharePagesGroupsFragment
	    // in the adapter, and the method returns without calling super.
	    if(requestCode == Constants.REQUESTCODE_FACEBOOK_AUTHORIZE
	            || requestCode == Constants.REQUESTCODE_FACEBOOK_AUTHORIZE_FOR_GROUPS
	            || requestCode == Constants.REQUESTCODE_FACEBOOK_AUTHORIZE_FOR_PAGES) {
	        if(requestedFacebookAuth) {
	            requestedFacebookAuth = false;
	        } else {
	            for(int i=0; i<mFragmentAdapter.getCount(); i++) {
	                if(mFragmentAdapter.getItem(i) instanceof FBSharePagesGroupsFragment) {
	                    mFragmentAdapter.getItem(i).onActivityResult(requestCode, resultCode, data);
	                }
	            }
	            return;
	        }
	    } else if(requestCode == Constants.REQUESTCODE_ACTIVITY_FBLOGIN) {
	        checkForPostPermsAndContinue();
            }
	    super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Keeps its own references to the page fragments so that the activity can query their
     * selections directly; positions are named by the POS_ constants.
     */
    private class ShareFragmentAdapter extends FragmentPagerAdapter {
        public ShareFragmentAdapter(FragmentManager fm) {
            super(fm);
            // The content-selection fragment is created up front, so getCustomMessage and
            // getSelectedImagePaths can reach it before any paging happens.
            mFragments[0] = new FBShareContentSelectFragment();
            selectContentLabel = FBSharePager.this.getResources().getString(R.string.FBSharePager_selectContent_pageTitle);
        }

        /**
         * The array length is the page count that getCount reports.
         */
        Fragment[] mFragments = new Fragment[1];
        
        String selectContentLabel;
        String selectPagesGroupsLabel;
        String selectPlayersLabel;
        
        static final int POS_SELECT_CONTENT = 0;
        static final int POS_SELECT_PAGES_GROUPS = 1;
        static final int POS_SELECT_PLAYERS = 2;

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        /**
         * FragmentPagerAdapter can reuse a fragment already held by the FragmentManager (for
         * example after the activity is recreated) without calling getItem, so storing the
         * returned instance keeps mFragments pointing at the fragment actually on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            mFragments[position] = f;
            return f;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            switch(position) {
            case POS_SELECT_CONTENT:
                return selectContentLabel;
            case POS_SELECT_PAGES_GROUPS:
                return selectPagesGroupsLabel;
            case POS_SELECT_PLAYERS:
                return selectPlayersLabel;
            default: return "XXX";
            }
        }

        /**
         * Returns null while there is no content fragment; the caller treats this like an empty
         * message through TextUtils.isEmpty.
         */
        public String getCustomMessage() {
            if(mFragments[0] != null) {
                return ((FBShareContentSelectFragment) mFragments[0]).getCustomMessage();
            } else {
                return null;
            }
        }

        /**
         * Falls back to an empty list rather than null, so the Share handler's isEmpty() call and
         * the posting code always get a list.
         */
        public List<String> getSelectedImagePaths() {
            if(mFragments[0] != null) {
                return ((FBShareContentSelectFragment) mFragments[0]).getSelectedImagePaths();
            } else {
                return new ArrayList<String>();
            }
        }
        
        /**
         * Does nothing when the content fragment is absent.
         */
        public void promptImageSelection() {
            if(mFragments[0] != null) {
                ((FBShareContentSelectFragment) mFragments[0]).promptImageSelection();
            }
        }

        public boolean shouldPostToWall() {
            if(mFragments[1] != null) {
                return ((FBSharePagesGroupsFragment) mFragments[1]).shouldPostToWall();
            } else return false;
        }
        
        public boolean shouldPostToPages() {
            if(mFragments[1] != null) {
                return ((FBSharePagesGroupsFragment) mFragments[1]).shouldPostToPages();
            } else return false;
        }

        public boolean shouldPostToGroups() {
            if(mFragments[1] != null) {
                return ((FBSharePagesGroupsFragment) mFragments[1]).shouldPostToGroups();
            } else return false;
        }

        public List<FBPage> getSelectedPages() {
            if(mFragments[1] != null) {
                return ((FBSharePagesGroupsFragment) mFragments[1]).getSelectedPages();
            } else return null;
        }
        
        public List<FBGroup> getSelectedGroups() {
            if(mFragments[1] != null) {
                return ((FBSharePagesGroupsFragment) mFragments[1]).getSelectedGroups();
            } else return null;
        }

        public List<Player> getSelectedPlayers() {
            if(mFragments[2] != null) {
                return ((FBShareSelectPlayersFragment) mFragments[2]).getSelectedPlayers();
            } else return null;
        }
        
        /**
         * Delegates cleanup to the content fragment; it is called only after the posting service
         * has been started.
         */
        public void cleanUp() {
            if(mFragments[0] != null) {
                ((FBShareContentSelectFragment) mFragments[0]).cleanUp();
            }
        }
    }
}
