/*
 * Lets the user compose a Facebook post about a match: attach photos from the gallery or camera,
 * tick players to tag, choose whether to append match stats or a detailed summary, and pick
 * targets among their own wall, pages and groups. The targets live in the postTo flags, which the
 * targets dialog edits in place. Ticking pages or groups starts a fetch task whose result dialog
 * fills selectedPages or selectedGroups, lists created in onCreate and shared by every listener.
 * Closing those dialogs with nothing chosen switches that target off, and the wall is switched
 * back on whenever no target is left. Photo paths collect in the static selectedImagePaths list,
 * each mirrored by a removable thumbnail tagged with its path. Pressing share checks connectivity,
 * confirms when no photo is attached, checks for a Facebook token and a permission countdown kept
 * in shared preferences, and then hands everything to PostPicFBIntentService in one intent before
 * finishing.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.adapters.MultiPlayerSelectionListAdapter;
import in.renroto.scorekeeper.classes.FBGroup;
import in.renroto.scorekeeper.classes.FBPage;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.service.PostPicFBIntentService;
import in.renroto.scorekeeper.tasks.FetchUserFBGroupsTask;
import in.renroto.scorekeeper.tasks.FetchUserFBPagesTask;
import in.renroto.scorekeeper.ui.views.RemovableImageView;
import in.renroto.scorekeeper.utils.FacebookUtils;
import in.renroto.scorekeeper.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareOnFbActivity extends Activity {

    private static final String TAG = "renroto";
    /**
     * Request codes that onActivityResult switches on: 1 marks a gallery pick, 2 a camera capture
     * whose file path is held in newPhotoPath.
     */
    private static final int REQUEST_CODE_PHOTO_PICK = 1;
    private static final int REQUEST_CODE_PHOTO_NEW = 2;
    private static final int REQUEST_CODE_FACEBOOK_AUTHORIZE = 32665;

    /**
     * Parcelled match from the "match" extra; onCreate dereferences it with no null check, so the
     * starting intent must carry it.
     */
    private Match currentMatch;
    /**
     * Static, so paths picked by one instance stay in the list across instances until a thumbnail
     * is removed, the screen is cancelled or a post is started at 720.
     */
    private static List<String> selectedImagePaths = new ArrayList<String>();
    /**
     * Static so the path set just before the camera is launched is still readable by the instance
     * of this activity that receives the capture result.
     */
    private static String newPhotoPath;
    private ViewGroup pickedImagesContainer;
    private ImageView pickImageIV;

    private ListView listView;
    /**
     * Built only when the match was started locally; every later use is guarded by the same
     * getIsStartedLocally check because it is null otherwise.
     */
    private MultiPlayerSelectionListAdapter listAdapter;

    /**
     * Labels for the targets dialog, ordered to match POST_TO_OWN_WALL, POST_TO_OWN_PAGE and
     * POST_TO_GROUPS so that index i of this array and of postTo describe the same target.
     */
    private static String[] choices;
    private AlertDialog postToDialog;
    /**
     * The groups and pages dialogs are kept as fields because each OK handler reads the checked
     * rows from them, and a later fetch uses a non-null value to dismiss the old dialog and clear
     * the earlier selection.
     */
    private AlertDialog groupsDialog;
    private AlertDialog pagesDialog;
    /**
     * Snapshots of the page and group flags taken just before the targets dialog opens, so OK can
     * tell a target the user has just ticked from one that was already on.
     */
    private boolean postToPagesPrevSelection;
    private boolean postToGroupsPrevSelection;
    private SharedPreferences prefs;

    /**
     * Shared by every thumbnail; asks for confirmation first, then drops both the view and its
     * path, which keeps the container and selectedImagePaths in step.
     */
    private RemovableImageView.RemovableImageViewListener mImageRemoveListener = new RemovableImageView.RemovableImageViewListener() {

        @Override
        public void onRemove(final RemovableImageView view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
            builder.setTitle(R.string.confirm);
            builder.setMessage(R.string.ShareOnFb_Dialog_Message_RemoveImage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pickedImagesContainer.removeView(view);
                    // The thumbnail's tag is its path string, so List.remove(Object) removes the
                    // first equal path; if the same file was added twice, the other copy stays in
                    // the list.
                    selectedImagePaths.remove(view.getTag());
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    };

    /**
     * One flag per target, indexed by the POST_TO_* constants; the initializer below starts with
     * only the own wall on, so a fresh screen always has at least one target.
     */
    private final boolean[] postTo = new boolean[3];
    {
        postTo[0] = true;
        postTo[1] = false;
        postTo[2] = false;
    }
    final int POST_TO_OWN_WALL = 0;
    final int POST_TO_OWN_PAGE = 1;
    final int POST_TO_GROUPS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before any findViewById call in this method, since each lookup depends
        // on it.
        setContentView(R.layout.share_pic_dialog);
        currentMatch = getIntent().getParcelableExtra("match");

        pickedImagesContainer = (ViewGroup) findViewById(R.id.shareonfb_pickedImagesContainer);
        pickImageIV = (ImageView) findViewById(R.id.shareonfb_pickeImageIV);

        // Photos can arrive preselected, either as a single "photoPath" extra or as a "photosList"
        // extra; both are appended after any paths the static list already holds.
        String pickedImagePath = getIntent().getStringExtra("photoPath");
        if (pickedImagePath != null) {
            addToSelectedImages(pickedImagePath);
        }

        List<String> photosList = getIntent().getStringArrayListExtra("photosList");
        if (photosList != null) {
            for (String photoPath : photosList) {
                addToSelectedImages(photoPath);
            }
        }

        Button sharePicButton = (Button) findViewById(R.id.share_pic_btn);
        Button cancelButton = (Button) findViewById(R.id.cancelShare);

        // Both lists are filled by the fetch dialogs and read when the post is sent; they live
        // only as long as this instance's listeners that captured them.
        List<FBPage> selectedPages = new ArrayList<>();
        List<FBGroup> selectedGroups = new ArrayList<>();
        final Button postToButton = (Button) findViewById(R.id.shareonfb_postTo_button);
        // Sets the button label from the initial flags, which is "Post to: " followed by the wall
        // label.
        setPostToFbButtonText(postToButton);

        // The player tagging section is only for locally started matches; for others it is hidden
        // and no adapter is built.
        if (!currentMatch.getIsStartedLocally()) {
            findViewById(R.id.sharepic_tagplayer_container).setVisibility(View.GONE);
        }

        postToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
                builder.setTitle(R.string.FB_PostToWhere);
                // The dialog writes every tick straight into postTo, which is why the item
                // listener can be empty and why OK reads postTo directly; ticks persist even when
                // the dialog is cancelled.
                builder.setMultiChoiceItems(choices, postTo,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {

                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acts only when pages has just been switched on in this dialog. Pages are
                        // fetched directly when the countdown is still positive and
                        // "fbManagePagesGranted" is recorded; otherwise the manage_pages request
                        // path is taken, whose error callback switches the page target off again.
                        if (!postToPagesPrevSelection && postTo[POST_TO_OWN_PAGE]) {
                            // Reading with decrement consumes one try: with a stored countdown of
                            // 2, this returns 2 and stores 1, and the groups branch below, if also
                            // newly ticked, returns 1 and stores 0.
                            int remainingTries = getRemainingTriesBeforeFBPermsCheck(true);
                            if (remainingTries > 0 && prefs.getBoolean("fbManagePagesGranted", false)) {
                                if (remainingTries > 0) {
                                    startFetchingPages(selectedPages, postToButton);
                                }
                            } else {
                                FBAuthorizeListener pagesAuthListener = new FBAuthorizeListener() {

                                    @Override
                                    public void onCompleteAuthorize() {
                                        startFetchingPages(selectedPages, postToButton);
                                    }

                                    @Override
                                    public void onError() {
                                        Toast.makeText(ShareOnFbActivity.this, R.string.Toast_FacebookConnectionError, Toast.LENGTH_SHORT).show();
                                        postTo[POST_TO_OWN_PAGE] = false;
                                        setPostToFbButtonText(postToButton);
                                    }
                                };
                                String[] pagePerms = {"manage_pages"};
                                authorizeFacebook(pagePerms, pagesAuthListener);
                            }
                        }

                        // Same flow for groups, gated on "fbUserGroupsGranted" and the user_groups
                        // permission.
                        if (!postToGroupsPrevSelection && postTo[POST_TO_GROUPS]) {
                            int remainingTries = getRemainingTriesBeforeFBPermsCheck(true);
                            if (remainingTries > 0 && prefs.getBoolean("fbUserGroupsGranted", false)) {
                                if (remainingTries > 0) {
                                    startFetchingGroups(selectedGroups, postToButton);
                                }
                            } else {
                                FBAuthorizeListener pagesAuthListener = new FBAuthorizeListener() {

                                    @Override
                                    public void onCompleteAuthorize() {
                                        startFetchingGroups(selectedGroups, postToButton);
                                    }

                                    @Override
                                    public void onError() {
                                        Toast.makeText(ShareOnFbActivity.this, R.string.Toast_FacebookConnectionError, Toast.LENGTH_SHORT).show();
                                        postTo[POST_TO_GROUPS] = false;
                                        setPostToFbButtonText(postToButton);
                                    }
                                };
                                String[] groupPerms = {"user_groups"};
                                authorizeFacebook(groupPerms, pagesAuthListener);
                            }
                        }
                        // Unticking every box would leave nothing to post to, so the wall is
                        // switched back on with a notice before the label is refreshed.
                        if (!postTo[POST_TO_OWN_PAGE] && !postTo[POST_TO_OWN_WALL] && !postTo[POST_TO_GROUPS]) {
                            // if no target is selected, notify user and fall back to own wall
                            Toast.makeText(ShareOnFbActivity.this, R.string.FB_Post_AtleastOneTargetRequired, Toast.LENGTH_LONG).show();
                            postTo[POST_TO_OWN_WALL] = true;
                        }
                        setPostToFbButtonText(postToButton);
                    }
                });
                postToDialog = builder.create();
                // The snapshot has to be taken before the dialog is shown, because ticks change
                // postTo as soon as they happen.
                postToPagesPrevSelection = postTo[POST_TO_OWN_PAGE];
                postToGroupsPrevSelection = postTo[POST_TO_GROUPS];
                postToDialog.show();
            }
        });

        // A CheckedTextView does not flip its own state on click, so this shared listener toggles
        // it for both option rows.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView ctv = (CheckedTextView) v;
                ctv.setChecked(!ctv.isChecked());
            }
        };

        final CheckedTextView includeStatsCTV = (CheckedTextView) findViewById(R.id.sharepicdialog_includeMatchStats_CTV);
        includeStatsCTV.setOnClickListener(toggleListener);
        // Stats are included by default.
        includeStatsCTV.setChecked(true);

        final CheckedTextView includeDetailedSummaryCTV = (CheckedTextView) findViewById(R.id.sharepicdialog_includeMatchDetailedSummary_CTV);
        // The detailed summary option is shown only once the match status is MATCHSTATUS_OVER.
        if (currentMatch.getMatchStatus() == MatchStatus.MATCHSTATUS_OVER) {
            includeDetailedSummaryCTV.setVisibility(View.VISIBLE);
        } else {
            includeDetailedSummaryCTV.setVisibility(View.GONE);
        }
        includeDetailedSummaryCTV.setOnClickListener(toggleListener);

        final EditText editText = (EditText) findViewById(R.id.message);

        if (currentMatch.getIsStartedLocally()) {

            listView = (ListView) findViewById(R.id.share_team_list);
            listAdapter = new MultiPlayerSelectionListAdapter(this);
            // Players of team A come first, then team B, so list positions from the ListView map
            // onto that combined order; the capacity is just the sum of both sizes.
            final List<Player> allPlayers = new ArrayList<Player>(currentMatch.getTeamA().getPlayersList().size() +
                    currentMatch.getTeamB().getPlayersList().size());
            allPlayers.addAll(currentMatch.getTeamA().getPlayersList());
            allPlayers.addAll(currentMatch.getTeamB().getPlayersList());

            listAdapter.setPlayersList(allPlayers);
            listView.setAdapter(listAdapter);
            listView.setCacheColorHint(Color.TRANSPARENT);
            // Multiple choice mode makes getCheckedItemPositions return every ticked player when
            // the post is prepared.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        pickImageIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
                builder.setTitle(R.string.SummaryTab_Dialog_Title_ChooseImageFrom);
                final ListView selectImageListView = new ListView(ShareOnFbActivity.this);
                selectImageListView.setBackgroundColor(getResources().getColor(android.R.color.white));
                // Single choice list with two rows: row 0 opens the gallery and row 1 the camera.
                selectImageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                selectImageListView.setAdapter(new BaseAdapter() {
                    final int[] options = {R.string.SummaryTab_SelectImage_fromGallery, R.string.SummaryTab_SelectImage_fromCamera};

                    @Override
                    public int getCount() {
                        return options.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return options[position];
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Rows are inflated once and then reused; only the label text and its
                        // colour are set on each call.
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, null);
                        }
                        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                        tv.setText((Integer) getItem(position));
                        tv.setTextColor(Color.BLACK);
                        return convertView;
                    }

                });
                builder.setView(selectImageListView);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With nothing ticked, getCheckedItemPosition returns
                        // ListView.INVALID_POSITION, so OK falls through to default and does
                        // nothing.
                        switch (selectImageListView.getCheckedItemPosition()) {

                            case 0:
                                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
                                pickPhotoIntent.setType("image/*");
                                startActivityForResult(pickPhotoIntent, REQUEST_CODE_PHOTO_PICK);
                                break;
                            case 1:
                                // The camera route goes through the storage permission check
                                // first; cameraIntent only runs once writing is allowed.
                                permissionRequest();
                                break;

                            default:
                                break;
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });

        sharePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenrotoApplication context = (RenrotoApplication) getApplication();
                // Connectivity is checked before anything else, so an offline press only shows a
                // dialog and changes no state.
                if (!context.isNetConnected()) {
                    showNoInternetDialog();
                    return;
                }
                // With no photo attached, the user can either reopen the photo chooser through a
                // simulated click or continue with a text-only post.
                if (selectedImagePaths.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
                    builder.setTitle(R.string.confirm);
                    builder.setMessage(R.string.ShareOnFb_Dialog_Message_ConfirmPostFBWithoutPic);
                    builder.setPositiveButton(R.string.ShareOnFb_Dialog_ButtonLabel_TakePicNow, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pickImageIV.performClick();
                        }
                    });
                    builder.setNegativeButton(R.string.ShareOnFb_Dialog_ButtonLabel_ContinueWithoutPic, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkForPostPermsAndContinue(editText, includeStatsCTV, includeDetailedSummaryCTV, selectedPages, selectedGroups);
                        }
                    });
                    builder.show();
                } else {
                    checkForPostPermsAndContinue(editText, includeStatsCTV, includeDetailedSummaryCTV, selectedPages, selectedGroups);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path list is static, so it is cleared here; otherwise cancelled picks would
                // show up again the next time this screen opens.
                selectedImagePaths.clear();
                finish();
            }
        });

        // Both choices and prefs are assigned at the end of onCreate; they are only read inside
        // click handlers, which cannot run before onCreate returns.
        choices = new String[]{getString(R.string.ShareOnFb_PostTo_OwnWall), getString(R.string.ShareOnFb_PostTo_OwnPage), getString(R.string.ShareOnFb_PostTo_Groups)};
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Get remaining tries before an explicit check of FB permissions.
     *
     * @param decrement Whether to decrement the stored remaining count after reading it.
     * @return Remaining tries as stored before any decrement; zero means the permissions
     * should be checked again.
     */
    private int getRemainingTriesBeforeFBPermsCheck(boolean decrement) {
        // The stored countdown defaults to 0 and never goes below 0: a stored 3 returns 3 and
        // leaves 2, while a stored 0 returns 0 and writes nothing, which forces callers onto their
        // permission request path.
        int remainingCheckCountdown = prefs.getInt("fbPermRecheckCountdown", 0);
        if (decrement && remainingCheckCountdown > 0) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            Utils.applySharedPreferencesEdit(prefsEditor.putInt("fbPermRecheckCountdown", remainingCheckCountdown - 1));
        }
        return remainingCheckCountdown;
    }

    /**
     * Runs a pages fetch behind a cancellable progress dialog, merges admin and liked pages into
     * mPages, then shows a multi-choice dialog whose OK handler refills selectedPages. Every way
     * out of the flow ends in checkAndSetFbPageSelectionStatus.
     */
    private void startFetchingPages(final List<FBPage> selectedPages, final Button postToButton) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
        builder.setTitle(R.string.FB_SelectPage);
        final List<FBPage> mPages = new ArrayList<FBPage>();
        // The pages dialog is created only inside these listener callbacks, so the OK button and
        // cancel listener attached to the builder after the task starts are in place as long as
        // those callbacks run after this method returns.
        final FetchUserFBPagesTask fetchDataTask = new FetchUserFBPagesTask(this, false, true);
        fetchDataTask.setListener(new FetchUserFBPagesTask.FetchUserFBPagesListener() {
            // Created in the start callback and dismissed by the fail, done and cancel callbacks,
            // so those depend on the start callback having run first.
            ProgressDialog mProgress;

            @Override
            public void onStartFetchUserFBPages() {
                mProgress = new ProgressDialog(ShareOnFbActivity.this);
                mProgress.setMessage(getString(R.string.FB_FetchingPages));
                mProgress.setCancelable(true);
                // Backing out of the progress dialog cancels the task and re-evaluates the
                // targets, which switches pages off while selectedPages is empty.
                mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // User has cancelled dialog, cancel task
                        fetchDataTask.cancel(true);
                        checkAndSetFbPageSelectionStatus(selectedPages, postToButton);
                    }
                });
                mProgress.show();
            }

            @Override
            public void onFailFetchUserFBPages(int errorCode) {
                Toast.makeText(ShareOnFbActivity.this, R.string.FB_Toast_FetchPagesFailed, Toast.LENGTH_SHORT).show();
                mProgress.dismiss();
                // On failure the same builder is turned into a plain message dialog that says no
                // pages were found.
                builder.setMessage(R.string.FB_NoPages);
                pagesDialog = builder.create();
                pagesDialog.show();
                checkAndSetFbPageSelectionStatus(selectedPages, postToButton);
            }

            @Override
            public void onDoneFetchAdminPages(List<FBPage> newPages) {
                // An admin page replaces any equal entry already listed and moves to the end, so
                // an admin entry wins whether it arrives before or after the same page as a liked
                // one.
                for (FBPage page : newPages) {
                    int index = mPages.indexOf(page);
                    // Replace an already listed entry with the admin page
                    if (index != -1) {
                        mPages.remove(index);
                    }
                    mPages.add(page);
                }
            }

            @Override
            public void onDoneFetchLikedPages(List<FBPage> newPages) {
                // Liked pages are added only if no equal page is present, so an earlier admin
                // entry is kept.
                for (FBPage page : newPages) {
                    if (!mPages.contains(page)) {
                        mPages.add(page);
                    }
                }
            }

            @Override
            public void onDoneFetchPages() {
                mProgress.dismiss();
                // With no pages at all, the message dialog is shown and the page target is
                // switched off through the status check, since selectedPages is cleared first.
                if (mPages.size() == 0) {
                    builder.setMessage(R.string.FB_NoPages);
                    pagesDialog = builder.create();
                    pagesDialog.show();
                    selectedPages.clear();
                    checkAndSetFbPageSelectionStatus(selectedPages, postToButton);
                } else {
                    // The message is cleared because a builder that kept one from an earlier
                    // failure would show the message instead of the list.
                    builder.setMessage(null);
                    String[] items = new String[mPages.size()];
                    boolean[] areChecked = new boolean[mPages.size()];
                    for (int i = 0; i < mPages.size(); i++) {
                        items[i] = mPages.get(i).getName();
                        areChecked[i] = false;
                    }
                    // Every page starts unticked and there is no item listener; the choices are
                    // read from the dialog's ListView when OK is pressed.
                    builder.setMultiChoiceItems(items, areChecked, null);
                    // A dialog left from an earlier fetch is dismissed and its selection dropped,
                    // so the new list starts from an empty selection.
                    if (pagesDialog != null) {
                        pagesDialog.dismiss();
                        selectedPages.clear();
                    }

                    pagesDialog = builder.create();

                    pagesDialog.show();
                }
            }

            @Override
            public void onCancelFetchUserFBPages() {
                Toast.makeText(ShareOnFbActivity.this, R.string.FB_Toast_FetchPagesFailed, Toast.LENGTH_SHORT).show();
                mProgress.dismiss();
                builder.setMessage(R.string.FB_NoPages);
                pagesDialog = builder.create();
                pagesDialog.show();
                checkAndSetFbPageSelectionStatus(selectedPages, postToButton);
            }
        });
        Utils.executeAsyncTask(fetchDataTask, new Void[0]);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedPages.clear();
                // Checked rows are rebuilt from scratch: with positions {0: true, 2: true}, mPages
                // entries 0 and 2 are added. SparseBooleanArray can hold false entries for rows
                // ticked and then unticked, hence the valueAt test.
                if (pagesDialog.getListView() != null) {

                    SparseBooleanArray positions = pagesDialog.getListView().getCheckedItemPositions();
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.valueAt(i)) {
                            selectedPages.add(mPages.get(positions.keyAt(i)));
                        }
                    }
                }
                checkAndSetFbPageSelectionStatus(selectedPages, postToButton);

            }
        });

        // Cancelling the list dialog keeps whatever selectedPages already held and only
        // re-evaluates the targets.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                checkAndSetFbPageSelectionStatus(selectedPages, postToButton);
            }
        });
    }

    /**
     * Mirrors startFetchingPages for groups, with a single done callback that merges the fetched
     * groups and builds the dialog in one step.
     */
    private void startFetchingGroups(final List<FBGroup> selectedGroups, final Button postToButton) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
        builder.setTitle(R.string.FB_SelectGroup);
        final List<FBGroup> mGroups = new ArrayList<FBGroup>();
        final FetchUserFBGroupsTask fetchDataTask = new FetchUserFBGroupsTask(this);
        fetchDataTask.setListener(new FetchUserFBGroupsTask.FetchUserFBGroupsListener() {
            ProgressDialog mProgress;

            public void onStartFetchUserFBGroups() {
                mProgress = new ProgressDialog(ShareOnFbActivity.this);
                mProgress.setMessage(getString(R.string.FB_FetchingPages));
                mProgress.setCancelable(true);
                mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // User has cancelled dialog, cancel task
                        fetchDataTask.cancel(true);
                        checkAndSetFbGroupSelectionStatus(selectedGroups, postToButton);
                    }
                });
                mProgress.show();
            }

            public void onFailFetchUserFBGroups(int errorCode) {
                Toast.makeText(ShareOnFbActivity.this, R.string.FB_Toast_FetchGroupsFailed, Toast.LENGTH_SHORT).show();
                mProgress.dismiss();
                builder.setMessage(R.string.FB_NoGroups);
                groupsDialog = builder.create();
                groupsDialog.show();
                checkAndSetFbGroupSelectionStatus(selectedGroups, postToButton);
            }

            @Override
            public void onDoneFetchGroups(List<FBGroup> newGroups) {

                for (FBGroup group : newGroups) {
                    // A group equal to one already listed replaces it and moves to the end, so
                    // each group appears once.
                    int index = mGroups.indexOf(group);
                    if (index != -1) {
                        mGroups.remove(index);
                    }
                    mGroups.add(group);
                }
                mProgress.dismiss();
                // An empty result shows the no-groups message and, after clearing selectedGroups,
                // switches the group target off.
                if (mGroups.size() == 0) {
                    builder.setMessage(R.string.FB_NoGroups);
                    groupsDialog = builder.create();
                    groupsDialog.show();
                    selectedGroups.clear();
                    checkAndSetFbGroupSelectionStatus(selectedGroups, postToButton);
                } else {
                    builder.setMessage(null);
                    String[] items = new String[mGroups.size()];
                    boolean[] areChecked = new boolean[mGroups.size()];
                    for (int i = 0; i < mGroups.size(); i++) {
                        items[i] = mGroups.get(i).getName();
                        areChecked[i] = false;
                    }
                    builder.setMultiChoiceItems(items, areChecked, null);
                    if (groupsDialog != null) {
                        groupsDialog.dismiss();
                        selectedGroups.clear();
                    }

                    groupsDialog = builder.create();

                    groupsDialog.show();
                }
            }

            @Override
            public void onCancelFetchUserFBGroups() {
                Toast.makeText(ShareOnFbActivity.this, R.string.FB_Toast_FetchGroupsFailed, Toast.LENGTH_SHORT).show();
                mProgress.dismiss();
                builder.setMessage(R.string.FB_NoGroups);
                groupsDialog = builder.create();
                groupsDialog.show();
                checkAndSetFbGroupSelectionStatus(selectedGroups, postToButton);
            }
        });
        Utils.executeAsyncTask(fetchDataTask, new Void[0]);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedGroups.clear();
                // Same rebuild as for pages: selectedGroups is cleared and refilled from the truly
                // checked rows, mapped by position into mGroups.
                if (groupsDialog.getListView() != null) {

                    SparseBooleanArray positions = groupsDialog.getListView().getCheckedItemPositions();
                    for (int i = 0; i < positions.size(); i++) {
                        if (positions.valueAt(i)) {
                            selectedGroups.add(mGroups.get(positions.keyAt(i)));
                        }
                    }
                }
                checkAndSetFbGroupSelectionStatus(selectedGroups, postToButton);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                checkAndSetFbGroupSelectionStatus(selectedGroups, postToButton);
            }
        });
    }

    /**
     * Called at the end of every pages flow. An empty selection switches the page target off, and
     * if that leaves no target the wall is turned back on. For example {false, true, false} with
     * no pages chosen becomes {false, false, false}, then {true, false, false}.
     */
    private void checkAndSetFbPageSelectionStatus(List<FBPage> selectedPages, Button postToButton) {
        if (selectedPages.size() == 0) {
            postTo[POST_TO_OWN_PAGE] = false;
        }
        if (!postTo[POST_TO_OWN_PAGE] && !postTo[POST_TO_GROUPS] && !postTo[POST_TO_OWN_WALL]) {
            // if no target is selected, notify user and fall back to own wall
            Toast.makeText(ShareOnFbActivity.this, R.string.FB_Post_AtleastOneTargetRequired, Toast.LENGTH_LONG).show();
            postTo[0] = true;
        }

        setPostToFbButtonText(postToButton);
    }

    /**
     * Same rule for groups: no chosen groups means no group target, and an all-off state falls
     * back to the wall.
     */
    private void checkAndSetFbGroupSelectionStatus(List<FBGroup> selectedGroups, Button postToButton) {
        if (selectedGroups.size() == 0) {
            postTo[POST_TO_GROUPS] = false;
        }
        if (!postTo[POST_TO_OWN_PAGE] && !postTo[POST_TO_GROUPS] && !postTo[POST_TO_OWN_WALL]) {
            // if no target is selected, notify user and fall back to own wall
            Toast.makeText(ShareOnFbActivity.this, R.string.FB_Post_AtleastOneTargetRequired, Toast.LENGTH_LONG).show();
            postTo[POST_TO_OWN_WALL] = true;
        }

        setPostToFbButtonText(postToButton);
    }

    /**
     * Collects the tagged players, makes sure a Facebook token exists, and then either posts at
     * once or goes through the publish_actions request path, depending on the countdown and the
     * "fbPostToWallGranted" flag.
     */
    private void checkForPostPermsAndContinue(final EditText msgEditText, final CheckedTextView includeStatsCTV,
                                              final CheckedTextView includeDetailedSummaryCTV,
                                              final List<FBPage> selectedPages, final List<FBGroup> selectedGroups) {
        Log.d("renroto", "ShareOnFbActivity: selectedGroups: " + selectedGroups);
        // Player choices are copied into the adapter before the token check, so they are already
        // stored when the post starts.
        if (currentMatch.getIsStartedLocally()) {
            listAdapter.setSelectedPlayersFromList(listView.getCheckedItemPositions());
        }
        RenrotoApplication application = (RenrotoApplication) getApplication();
        // An empty token counts as not logged in; the user is offered the login screen instead of
        // posting.
        if (application.getFBAccessToken().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
            builder.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
            builder.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
            builder.setPositiveButton(R.string.login_loginButton_label, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intentLogin = new Intent(ShareOnFbActivity.this, FacebookLoginActivity.class);
                    startActivityForResult(intentLogin, REQUEST_CODE_PHOTO_PICK);
                }
            });
            builder.show();
        } else {
            // Nothing is sent unless at least one target flag is on.
            if (postTo[0] || postTo[1] || postTo[2]) {
                // This consumes a countdown try just as the targets dialog does; when the count
                // reaches 0 the publish permission path is taken again.
                int remainingTries = getRemainingTriesBeforeFBPermsCheck(true);
                if (remainingTries > 0 && prefs.getBoolean("fbPostToWallGranted", false)) {
                    if (remainingTries > 0) {
                        startIntentServiceToPost(msgEditText, includeDetailedSummaryCTV,
                                includeStatsCTV, selectedPages, selectedGroups);
                    }
                } else {
                    FBAuthorizeListener authListener = new FBAuthorizeListener() {

                        @Override
                        public void onCompleteAuthorize() {
                            startIntentServiceToPost(msgEditText, includeDetailedSummaryCTV,
                                    includeStatsCTV, selectedPages, selectedGroups);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(ShareOnFbActivity.this, R.string.Toast_FacebookConnectionError, Toast.LENGTH_SHORT).show();
                        }
                    };
                    String[] pagePerms = {"publish_actions"};
                    authorizeFacebook(pagePerms, authListener);
                }
            }
        }
    }

    /**
     * Builds the message and the service intent, then clears the static photo list and closes the
     * screen.
     */
    private void startIntentServiceToPost(EditText msgEditText, CheckedTextView includeDetailedSummaryCTV,
                                          CheckedTextView includeStatsCTV,
                                          List<FBPage> selectedPages,
                                          List<FBGroup> selectedGroups) {
        StringBuilder messageBuilder = new StringBuilder();
        // The user's text always comes first, followed by a newline. The detailed summary takes
        // precedence when ticked; stats are appended only when the summary is not ticked.
        messageBuilder.append(msgEditText.getText().toString() + "\n");
        if (includeDetailedSummaryCTV.isChecked()) {
            messageBuilder.append(Utils.getLongMatchSummary(this, currentMatch));
        } else if (includeStatsCTV.isChecked()) {
            messageBuilder.append(Utils.getMatchStatsForShare(this, currentMatch, true, true, true));
        }

        Intent postFBIntent = new Intent(ShareOnFbActivity.this, PostPicFBIntentService.class);
        postFBIntent.putExtra("match", currentMatch);
        // The cast relies on selectedImagePaths having been created as an ArrayList.
        postFBIntent.putStringArrayListExtra("photosList", (ArrayList<String>) selectedImagePaths);
        postFBIntent.putExtra("message", messageBuilder.toString());
        // Only targets that are on add extras; the page and group lists are sent only with their
        // flag set, so a list filled earlier but switched off is not sent.
        if (postTo[POST_TO_OWN_WALL]) {
            postFBIntent.putExtra("ownWall", true);
        }
        if (postTo[POST_TO_OWN_PAGE]) {
            postFBIntent.putParcelableArrayListExtra("pageList", (ArrayList<FBPage>) selectedPages);
        }
        if (postTo[POST_TO_GROUPS]) {
            postFBIntent.putParcelableArrayListExtra("groupsList", (ArrayList<FBGroup>) selectedGroups);
        }
        // Tagged players are sent only for locally started matches, the only case where the
        // adapter exists.
        if (currentMatch.getIsStartedLocally()) {
            postFBIntent.putParcelableArrayListExtra("playersList", (ArrayList<Player>) listAdapter.getSelectedPlayers());
        }
        getApplication().startService(postFBIntent);
        selectedImagePaths.clear();
        finish();
    }

    /**
     * Joins the labels of the active targets with commas, adding a comma only when an earlier
     * target is on. For example {true, false, true} gives "Post to: " + wall label + "," + group
     * label, and {false, true, true} gives page label + "," + group label.
     */
    private void setPostToFbButtonText(final Button postToButton) {
        postToButton.setText("Post to: " +
                        (postTo[0] ? getString(R.string.FB_PostTo_MyWall) : "") +
                        (postTo[1] ? ((postTo[0] ? "," : "") + getString(R.string.FB_PostTo_Page)) : "") +
                        (postTo[2] ? (((postTo[0] || postTo[1]) ? "," : "") + getString(R.string.FB_PostTo_Group)) : "")
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result in either case leaves the selection unchanged.
        switch (requestCode) {
            case REQUEST_CODE_PHOTO_PICK:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        Log.e(TAG, "ShareOnFbActivity: onActivityResult: REQUEST_CODE_PHOTO_PICK: data is null, returning!");
                        return;
                    }
                    Uri imageUri = data.getData();
                    // Gallery results come back as a content Uri, which is turned into a file path
                    // before it is added, because thumbnails are decoded from files.
                    String selectedImagePath = getRealPathFromURI(imageUri);

                    addToSelectedImages(selectedImagePath);
                }
                break;

            case REQUEST_CODE_PHOTO_NEW:
                if (resultCode == RESULT_OK) {
                    // A camera capture is written to newPhotoPath, set in cameraIntent before the
                    // camera was launched, so that path is used instead of the result intent.
                    FacebookUtils.galleryAddPic(this, newPhotoPath);
                    addToSelectedImages(newPhotoPath);
                }
                break;
        }
    }

    /**
     * The path goes into the static list and a thumbnail tagged with the same path goes into the
     * container, which lets the remove listener find the path again from the view.
     */
    private void addToSelectedImages(String selectedImagePath) {
        selectedImagePaths.add(selectedImagePath);
        final RemovableImageView imageView = new RemovableImageView(this);
        setImageToView(imageView, selectedImagePath);
        imageView.setRemoveListener(mImageRemoveListener);
        imageView.setTag(selectedImagePath);
        // Inserting at size - 1 puts each thumbnail at the position of its path in the list: the
        // third path goes to child index 2, ahead of any children that come after it.
        pickedImagesContainer.addView(imageView, selectedImagePaths.size() - 1);
    }

    private void setImageToView(RemovableImageView imageView, String selectedImagePath) {
        /** Subsample the image towards a 120 x 100 thumbnail */

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int widthSF = imageWidth / 120;
        int heightSF = imageHeight / 100;

        // The smaller ratio keeps both sides at or above the target. A 1200 x 900 image gives 10
        // and 9, so 9 is used, and BitmapFactory rounds that down to a power of two, 8, giving
        // about 150 x 112. For images smaller than 120 x 100 the ratio is 0, which the decoder
        // treats as 1.
        int scaleFactor = Math.min(widthSF, heightSF);

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Returns null for a null Uri; otherwise reads the DATA column from the first row of the
     * MediaStore query for that Uri.
     */
    private String getRealPathFromURI(Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(imageUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String filePath = cursor.getString(column_index);
        return filePath;
    }

    /**
     * Simple notice with only an OK button; the share attempt stops with no other change.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShareOnFbActivity.this);
        builder.setTitle(R.string.Dialog_Title_No_Internet);
        builder.setMessage(R.string.Dialog_Message_No_Internet);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Callbacks for a Facebook permission request. Callers continue their flow in
     * onCompleteAuthorize, while onError shows a toast and, for pages and groups, switches that
     * target off.
     */
    private interface FBAuthorizeListener {
        public void onCompleteAuthorize();

        public void onError();
    }

    private void authorizeFacebook(String[] perms, final FBAuthorizeListener listener) {
    }

    private void permissionRequest(){
        // On API 23 and above, storage access must be granted at runtime before the camera can
        // write its file; below that, the camera is launched directly.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // When Android advises showing a rationale, the app shows its own explanation
                // dialog and does not request the permission in this pass.
                if (ActivityCompat.shouldShowRequestPermissionRationale(ShareOnFbActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Utils.showCustomPermissionDialog(ShareOnFbActivity.this, String.format(getString(R.string.custom_camera_write_permission_dialog_msg_string), getString(R.string.app_name)));

                } else {
                    // Request code 35 is the one onRequestPermissionsResult listens for.
                    ActivityCompat.requestPermissions(ShareOnFbActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            35);
                }
            } else {
                cameraIntent();
            }
        } else {
            cameraIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 35:
                for (int i = 0; i < permissions.length; i++) {
                    // Only the first permission and result are examined, which covers the single
                    // storage permission that is requested.
                    if (permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            cameraIntent();
                            return;
                        } else {
                            // A denial where no rationale is advised means the system will not ask
                            // again, so the user is pointed to the settings screen instead.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(ShareOnFbActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Utils.showCustomSettingPermissionDialog(ShareOnFbActivity.this);
                            }
                            return;
                        }
                    }
                }
                break;

        }
    }
    
    private void cameraIntent(){
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null file aborts with a toast, so newPhotoPath is set only when there is a file for
        // the camera to write to.
        File photoFile = FacebookUtils.setUpPhotoFile();
        if (photoFile == null){
            Log.d(TAG, "ShareOnFbActivity: photo file is null after calling setUpPhotoFile - card might be unmounted");
            Toast.makeText(this, "Cannot proceed to take picture. Mount your SD card and try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        newPhotoPath = photoFile.getAbsolutePath();
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(this,
                    getPackageName() + ".provider",
                    photoFile);
        }else{
            photoURI = Uri.fromFile(photoFile);
        }
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Grants the camera app access to the content Uri given as the output target.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(takePhotoIntent, REQUEST_CODE_PHOTO_NEW);

    }
}
