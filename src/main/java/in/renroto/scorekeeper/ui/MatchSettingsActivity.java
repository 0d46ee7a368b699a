/*
 * Shows a settings screen for one stored match as a fixed list of eight rows, each opening a
 * dialog or child activity that edits one part of that match. onCreate loads the match named by
 * the launching intent, then initSettingsAdapter fills the row subtitles and attaches a click
 * handler to each row. Each handler reads the current state, shows a dialog, and on confirmation
 * writes back to the database or to shared preferences and refreshes its row. Changes the caller
 * must react to are added as boolean extras to one shared resultIntent, which is then set as the
 * RESULT_OK result. Per-match toggles live in a preference file named from the match, while the
 * overlay device name lives in the app-wide default preferences.
 */
package in.renroto.scorekeeper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.renroto.scorekeeper.RenrotoApplication;
import in.renroto.scorekeeper.RenrotoDataSource;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Tournament;
import in.renroto.scorekeeper.enums.MatchStatus;
import in.renroto.scorekeeper.enums.SyncSetting;
import in.renroto.scorekeeper.tasks.FetchTournamentTask;
import in.renroto.scorekeeper.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class MatchSettingsActivity extends Activity {

    private static final String TAG = "renroto";
    /**
     * Request codes let onActivityResult tell which child activity returned, so it can set the
     * matching flag on resultIntent.
     */
    private static final int REQUEST_CODE_MATCH_RULES = 27;
    private static final int REQUEST_CODE_MATCH_OFFICIALS = 32;
    private Match mMatch;
    private ListView mSettingsListView;
    private MatchSettingsAdapter mAdapter;
    /**
     * Shared by every handler: each change adds its own flag, such as oversChanged or
     * restartMatch, and calls setResult again with this same intent. Earlier flags therefore stay,
     * and the caller sees all changes made in one visit.
     */
    private Intent resultIntent = new Intent();
    /**
     * Built lazily on the first tap and reused after that, so its text reflects the match as it
     * was when the dialog was first opened.
     */
    private Dialog mMatchInfoDialog = null;
    /**
     * Kept as a field so the OK handler can read the checked row from this dialog's ListView; it
     * is rebuilt on each opening.
     */
    private AlertDialog syncSettingDialog = null;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // -1 is the default when the extra is absent; the activity finishes before any layout is
        // set, so no other method runs with a null match.
        final long matchId = getIntent().getLongExtra("matchId", -1);
        // Read as an int and widened to long; 0 selects the regular match lookup, and any other
        // value selects the test match lookup.
        final long matchType = getIntent().getIntExtra("matchType", 0);
        if (matchId == -1) {
            Log.e(TAG, "MatchSettingsActivity called with matchId -1, finish");
            finish();
            return;
        }
        if (matchType == 0) {
            mMatch = new RenrotoDataSource(this).getMatchWithId(matchId);
        } else {
            mMatch = new RenrotoDataSource(this).getTestMatchWithId(matchId);
        }
        // The lookup can return null, for example when no row has this id; the activity finishes
        // instead of showing the settings.
        if (mMatch == null) {
            Log.e(TAG, "MatchSettingsActivity: mMatch is null, finish");
            finish();
            return;
        }
        // The layout must be set before findViewById can return the list view.
        setContentView(R.layout.match_settings_activity);
        mSettingsListView = (ListView) findViewById(R.id.matchsettingsactivity_settings_list);
        mSettingsListView.setCacheColorHint(Color.TRANSPARENT);
        // mSettingsListView must already be assigned here, because the adapter constructor uses it
        // as the parent when it inflates every row.
        mAdapter = new MatchSettingsAdapter(this);
        mSettingsListView.setAdapter(mAdapter);
        // Runs after setAdapter and fills the rows the adapter has just created; the adapter must
        // exist before any of its setters are called.
        initSettingsAdapter();
    }

    /**
     * Fills the subtitles of the first four rows from the match and its preferences and attaches
     * all eight click handlers. The wagon wheel and overlay rows get their subtitles later, in
     * getView, from preferences.
     */
    private void initSettingsAdapter() {

        // Match Info setting item
        mAdapter.setMatchInfo(mMatch);
        mAdapter.setMatchInfoClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showMatchInfoDialog();

            }
        });

        // Overs settings item
        mAdapter.setOversInfo(mMatch);
        mAdapter.setOverSettingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showOverSettingDialog();
            }
        });

        // Toss info setting item
        mAdapter.setTossInfo(mMatch);
        mAdapter.setTossSettingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTossSettingDialog();
            }
        });

        // Sync Settings item
        SharedPreferences prefs = getSharedPreferences(Utils.getPreferenceFileName(mMatch),
                    MODE_PRIVATE);
        // With nothing stored, SYNC_EVERY_OVER is used; showSyncSettingDialog uses the same
        // default, so the row and the dialog agree.
        SyncSetting syncSetting = SyncSetting.fromInt(prefs.getInt("syncSetting",
                SyncSetting.SYNC_EVERY_OVER.toInt()));
        mAdapter.setSyncInfo(syncSetting);
        mAdapter.setSyncSettingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSyncSettingDialog();
            }
        });

        // Wagon wheel settings item
        mAdapter.setWagonWheelSettingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                launchWagonWheelDialog();
            }
        });

        // Overlay sync settings item
        mAdapter.setOverlaySyncSettingClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                launchOverlaySyncSettingsDialog();
            }
        });

        // Match rules settings
        mAdapter.setMatchRulesSettingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMatchRulesSettingsActivity();
            }
        });

        // Match officials settings
        mAdapter.setMatchOfficialsSettingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMatchOfficialsSettingsActivity();
            }
        });

    }

    private void showMatchInfoDialog() {
        // Built only once, so later taps show the same view without reloading the status, sync or
        // tournament lines.
        if (mMatchInfoDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.matchsettings_MatchInfo_title);

            final LayoutInflater inflater = LayoutInflater.from(this);
            final ViewGroup matchInfoView = (ViewGroup) inflater.inflate(
                    R.layout.matchsettings_match_info_view, null);
            final String matchNameVsValue = mMatch.getTeamAName() + " vs. " + mMatch.getTeamBName();
            String matchInfoNameString = String.format(getString(R.string.matchinfo_formatted_name),
                    matchNameVsValue);
            ((TextView) matchInfoView.findViewById(R.id.matchinfo_name)).setText(matchInfoNameString);

            // Held as Object so the format below accepts either placeholder text or the server id.
            // A server id of -1 means the match has no server copy, and the placeholder is shown
            // instead.
            Object id = "not saved on scorekeeper.example";
            if (mMatch.getServerId() != -1) {
                id = (Object) mMatch.getServerId();
            }
            String matchNameIdView = String.format(getString(R.string.matchinfo_formatted_id), id);
            ((TextView) matchInfoView.findViewById(R.id.matchinfo_id)).setText(matchNameIdView);

            String matchNameMatchStatusValue = String.format(
                    getString(R.string.matchinfo_formatted_matchstatus),
                    mMatch.getMatchStatus().toExactString());
            ((TextView) matchInfoView.findViewById(R.id.matchinfo_matchstatus)).setText(matchNameMatchStatusValue);

            final TextView tournamentNameTV = ((TextView) matchInfoView.findViewById(R.id.matchinfo_tournament));
            // The tournament name is fetched in the background only when a tournament server id is
            // set. The listener writes into the TextView of this dialog's view, so that line
            // changes after the dialog is shown: first a loading text, then the name or a failure
            // message.
            if (mMatch.getTournamentServerId() != -1) {
                final FetchTournamentTask.FetchTournamentListener listener = new FetchTournamentTask.FetchTournamentListener() {

                    @Override
                    public void onStartFetchTournament() {
                        final String fetchingTournamentNameString = String.format(
                                getString(R.string.matchinfo_formatted_tournament),
                                getString(R.string.loading));
                        tournamentNameTV.setText(fetchingTournamentNameString);
                    }

                    @Override
                    public void onFailedFetchTornament() {
                        // On failure the whole line is replaced by the failure string, without the
                        // tournament prefix.
                        tournamentNameTV.setText(R.string.matchsettings_fetch_failed);
                    }

                    @Override
                    public void onDoneFetchTournament(Tournament result) {
                        final String tournamentNameString = String.format(
                                getString(R.string.matchinfo_formatted_tournament),
                                result.getName());
                        tournamentNameTV.setText(tournamentNameString);
                    }

                    // On cancel the line keeps whatever loading text it last showed.
                    @Override
                    public void onCancelFetchTournament() {
                        // pass
                    }
                };
                // Starts the fetch; only the listener callbacks above update the view.
                Utils.executeAsyncTask(new FetchTournamentTask((RenrotoApplication) getApplication(),
                        mMatch.getTournamentServerId(), listener), new Void[0]);
            } else {
                final String matchNameTournamentValue = String.format(
                        getString(R.string.matchinfo_formatted_tournament), "Not Set");
                tournamentNameTV.setText(matchNameTournamentValue);
            }

            // A sync-dirty value of 1 shows Incomplete, and any other value shows Complete.
            String matchNameSyncValue = String.format(
                    getString(R.string.matchinfo_formatted_syncstatus),
                    (mMatch.getSyncDirty() == 1) ? "Incomplete"
                            : "Complete");
            ((TextView) matchInfoView.findViewById(R.id.matchinfo_syncstatus)).setText(matchNameSyncValue);

            builder.setView(matchInfoView);
            // A null listener means OK only dismisses the dialog; nothing is saved.
            builder.setPositiveButton(android.R.string.ok, null);

            mMatchInfoDialog = builder.create();
        }

        mMatchInfoDialog.show();
    }

    private void showOverSettingDialog() {
        // Only match type 0 can change its overs; for other types a tap on this row does nothing.
        if(mMatch.getMatchType() != 0) {
            return;
        }

        // Overs already completed in the current innings set the lower bound, so the total can
        // never be set below what has been bowled. For example, with 12 completed overs the wheel
        // offers 13 to 100, and item 0 is 13.
        final int curCompletedOvers = mMatch.getCompleteOvers(mMatch.getCurrentInnings());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ongoingmatch_changeOverDialog_Title);

        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.change_noofovers_dialog_contents, null);
        final WheelView oversWheelView = (WheelView) view.findViewById(R.id.ongoingmatch_changeOverDialog_overcountWheel);
        oversWheelView.setViewAdapter(new NumericWheelAdapter(this, curCompletedOvers + 1, 100));
        oversWheelView.setCurrentItem(0);
        oversWheelView.setVisibleItems(3);

        ((TextView) view.findViewById(R.id.ongoingmatch_changeOverDialog_currentlysetOvers)).setText("" +
                ((mMatch.getMatchType() == 0) ? mMatch.getNoOfOvers() : "~"));

        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the wheel index back to its value and must stay in step with the adapter
                // minimum above. For example, with 12 completed overs and index 5 this gives 12 +
                // 5 + 1 = 18.
                final int newNoOfOvers = curCompletedOvers + oversWheelView.getCurrentItem() + 1; // 1 for minimum
                // Only a real change is saved: the metadata-changed mark is set, the match is
                // saved, the caller gets oversChanged and the row subtitle is refreshed.
                if (mMatch.getNoOfOvers() != newNoOfOvers) {
                    mMatch.setNoOfOvers(newNoOfOvers);
                    mMatch.setMetaDataChanged(true);
                    // Save into DB
                    new RenrotoDataSource(MatchSettingsActivity.this).updateMatchProgress(mMatch);
                    resultIntent.putExtra("oversChanged", true);
                    setResult(RESULT_OK, resultIntent);
                    mAdapter.setOversInfo(mMatch);
                }                
            }
        });
        builder.show();
    }

    private void showTossSettingDialog() {

        // The toss may only change while the match is in innings 1 and nothing is recorded yet:
        // score, wickets, extras, balls and overs must all be 0. Otherwise an error dialog is
        // shown and nothing changes.
        if (mMatch.getMatchStatus() != MatchStatus.MATCHSTATUS_INNINGS_1 ||
                mMatch.getFirstInningsScore() != 0 ||
                mMatch.getFirstInningsWickets() != 0 ||
                mMatch.getFirstInningsExtras() != 0 ||
                mMatch.getFirstInningsCompleteBalls() != 0 ||
                mMatch.getFirstInningsCompleteOvers() != 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Problem);
            final String error = getString(R.string.matchsettings_Dialog_TossInfo_CannotChangeTossInfoNow);
            builder.setMessage(error);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.matchsettings_Dialog_Title_ChangeTossInfo);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View changeTossInfoView = inflater.inflate(R.layout.matchsettings_changetossinfo_dialog, null);

        final RadioGroup tossWonRadioGroup = ((RadioGroup) changeTossInfoView.findViewById(R.id.changetossinfo_tossWonBy_radiogroup));
        ((RadioButton) tossWonRadioGroup.findViewById(R.id.changetossinfo_tossWonBy_teamA_radio)).setText(mMatch.getTeamAName());
        ((RadioButton) tossWonRadioGroup.findViewById(R.id.changetossinfo_tossWonBy_teamB_radio)).setText(mMatch.getTeamBName());
        // Preselect the team that currently holds the toss
        if (mMatch.getTossWonBy() == 1) {
            ((RadioButton) tossWonRadioGroup.findViewById(R.id.changetossinfo_tossWonBy_teamA_radio)).setChecked(true);
        } else {
            ((RadioButton) tossWonRadioGroup.findViewById(R.id.changetossinfo_tossWonBy_teamB_radio)).setChecked(true);
        }

        // Preselect the current choice of the toss winner
        final RadioGroup choseToRadioGroup = (RadioGroup)changeTossInfoView.findViewById(R.id.changetossinfo_choseTo_radiogroup);
        // 1 means bat; any other stored value preselects field.
        if (mMatch.getTossWinTeamChoseTo() == 1) {
            ((RadioButton) choseToRadioGroup.findViewById(R.id.changetossinfo_choseTo_Bat_radio)).setChecked(true);
        } else {
            ((RadioButton) choseToRadioGroup.findViewById(R.id.changetossinfo_choseTo_Field_radio)).setChecked(true);
        }

        builder.setView(changeTossInfoView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The team A radio maps to 1 and the bat radio to 1; any other checked id maps to
                // 2. These are the same codes the preselection and setTossInfo read.
                mMatch.setTossWonBy(tossWonRadioGroup.getCheckedRadioButtonId() == R.id.changetossinfo_tossWonBy_teamA_radio ? 1 : 2);
                mMatch.setTossWinTeamChoseTo(choseToRadioGroup.getCheckedRadioButtonId() == R.id.changetossinfo_choseTo_Bat_radio ? 1 : 2);
                // The match goes back to unplayed and the toss is marked as not yet synced.
                // restartMatch below tells the caller to start the match again with the new toss.
                mMatch.setMatchStatus(MatchStatus.MATCHSTATUS_UNPLAYED);
                mMatch.setTossInfoSynced(false);

                // Save into DB
                new RenrotoDataSource(MatchSettingsActivity.this).updateMatchProgress(mMatch);

                // Update the overview
                mAdapter.setTossInfo(mMatch);

                resultIntent.putExtra("restartMatch", true);
                setResult(RESULT_OK, resultIntent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private void showSyncSettingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final SharedPreferences prefs = getSharedPreferences(Utils.getPreferenceFileName(mMatch),
                MODE_PRIVATE);
        SyncSetting syncSetting = SyncSetting.fromInt(prefs.getInt("syncSetting", SyncSetting.SYNC_EVERY_OVER.toInt()));
        // Labels are built in enum order, so list index i stands for SyncSetting.values()[i].
        // defaultSelected stays 0 if the stored value matches none of them.
        final CharSequence[] items = new CharSequence[SyncSetting.values().length];
        int defaultSelected = 0;
        for(int i=0; i<SyncSetting.values().length; i++) {
            items[i] = SyncSetting.values()[i].toDisplayString();
            if (syncSetting == SyncSetting.values()[i]) {
                defaultSelected = i;
            }
        }
        // No item listener is needed; the choice is read only when OK is pressed.
        builder.setSingleChoiceItems(items, defaultSelected, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // get the selected item index
                final ListView lv = syncSettingDialog.getListView();
                final int position = lv.getCheckedItemPosition();
                // Valid as an index into values() because the items were built in that same order.
                final SyncSetting syncSetting = SyncSetting.values()[position];

                // Saved only in the match's preference file and shown in the row; no result extra
                // is set for this change.
                Utils.applySharedPreferencesEdit(prefs.edit().putInt("syncSetting", syncSetting.toInt()));
                mAdapter.setSyncInfo(syncSetting);
            }

        });
        builder.setNegativeButton(android.R.string.cancel, null);
        syncSettingDialog = builder.create();
        syncSettingDialog.show();
    }

    private void launchWagonWheelDialog() {

        final SharedPreferences prefs = getSharedPreferences(Utils.getPreferenceFileName(mMatch),
                MODE_PRIVATE);
        // If wagon wheel is enabled then the default state is on else off
        final String wagonWheelState = prefs.getString("wagonWheelState", "null");
        // When this stays null, AlertDialog shows every item unchecked.
        boolean defaultState[] = null;
        if (wagonWheelState.contains(getString(R.string.matchsettings_dialog_enabled_lable))) {
            defaultState = new boolean[] { true };
        }

        final CharSequence[] items = {
                getString(R.string.wagon_wheel_enabled_dialog_hint_text) };
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.matchsettings_WagonWheel_title));
        builder.setInverseBackgroundForced(true);
        builder.setMultiChoiceItems(items, defaultState, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each toggle is committed right away, so pressing Cancel afterwards does not undo
                // it.
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putString("wagonWheelState",
                            getString(R.string.matchsettings_dialog_enabled_lable));
                } else {
                    prefsEditor.putString("wagonWheelState",
                            getString(R.string.matchsettings_dialog_disabled_lable));
                }
                prefsEditor.commit();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only refreshes the list; getView then re-reads the stored state for this row.
                mAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.create().show();
    }

    /*
     * Currently not called from anywhere in this activity
     */
    private void launchVideoPunchingControlDialog() {

        // Same label-string toggle pattern as the wagon wheel dialog, under its own preference
        // key. No row in this adapter displays it.
        final SharedPreferences prefs = getSharedPreferences(Utils.getPreferenceFileName(mMatch),
                MODE_PRIVATE);
        final String videoPunchingControlState = prefs.getString("videoPunchingControlState", "null");
        boolean defaultState[] = null;
        if (videoPunchingControlState.contains(getString(R.string.matchsettings_dialog_enabled_lable))) {
            defaultState = new boolean[] { true };
        }

        final CharSequence[] items = {
                getString(R.string.video_punching_control_enabled_dialog_hint_text) };
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.matchsettings_video_punching_control_title));
        builder.setInverseBackgroundForced(true);
        builder.setMultiChoiceItems(items, defaultState, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (isChecked) {
                    prefsEditor.putString("videoPunchingControlState",
                            getString(R.string.matchsettings_dialog_enabled_lable));
                } else {
                    prefsEditor.putString("videoPunchingControlState",
                            getString(R.string.matchsettings_dialog_disabled_lable));
                }
                // Committed on every toggle, as with the wagon wheel state.
                prefsEditor.commit();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.create().show();
    }

    private void launchOverlaySyncSettingsDialog() {

        final SharedPreferences prefs = getSharedPreferences(Utils.getPreferenceFileName(mMatch),
                MODE_PRIVATE);

        // The streaming device name lives in the app-wide defaults, so it is shared by all
        // matches. The overlay on/off state is kept per match in prefs.
        final SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Textbox for the streaming device name
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView serverAddressTV = new TextView(this);
        serverAddressTV.setText(R.string.matchsettings_overlay_sync_settings_device_name_label);
        serverAddressTV.setTextColor(Color.BLACK);
        ll.addView(serverAddressTV);
        final EditText serverET = new EditText(this);
        serverET.setHint(R.string.matchsettings_overlay_sync_settings_device_name_hint);
        // A null default leaves the field empty, so its hint shows.
        serverET.setText(globalPrefs.getString("overlayStreamingDeviceName", null));
        ll.addView(serverET);

        // Checkbox for overlay sync state
        final String overlaySyncState = prefs.getString("overlaySyncState", "null");
        boolean defaultState[] = null;
        if (overlaySyncState.contains(getString(R.string.matchsettings_dialog_enabled_lable))) {
            defaultState = new boolean[] { true };
        }

        final CharSequence[] items = {
                getString(R.string.overlay_sync_enabled_dialog_hint_text) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.matchsettings_overlay_sync_settings_title));
        builder.setInverseBackgroundForced(true);
        // For a mock match (getIsMock 1) the dialog shows only a message. No checkbox or
        // device-name field is attached and no buttons are set.
        if (mMatch.getIsMock() == 1) {
            builder.setMessage(R.string.overlay_sync_not_available_for_mock_match);
        } else {
            builder.setMultiChoiceItems(items, defaultState, new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // The toggle is committed at once; Cancel does not revert it.
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    if (isChecked) {
                        prefsEditor.putString("overlaySyncState",
                                getString(R.string.matchsettings_dialog_enabled_lable));
                    } else {
                        prefsEditor.putString("overlaySyncState",
                                getString(R.string.matchsettings_dialog_disabled_lable));
                    }
                    prefsEditor.commit();
                }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The typed device name is saved only on OK; Cancel drops the text but keeps
                    // any toggle already committed.
                    SharedPreferences.Editor prefsEditor = globalPrefs.edit();
                    prefsEditor.putString("overlayStreamingDeviceName", serverET.getText().toString());
                    prefsEditor.commit();

                    // Rebinds the rows, so getView shows the new overlay state.
                    mAdapter.notifyDataSetChanged();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            builder.setView(ll);
        }
        builder.create().show();
    }

    private void launchMatchRulesSettingsActivity() {
        // Passes the same matchType and matchId extras that onCreate reads, so the child can load
        // the same match.
        Intent intent = new Intent(this, MatchRulesSettingsActivity.class);
        intent.putExtra("matchType", mMatch.getMatchType());
        intent.putExtra("matchId", mMatch.getId());
        startActivityForResult(intent, REQUEST_CODE_MATCH_RULES);
    }

    private void launchMatchOfficialsSettingsActivity() {
        // Same extras as the rules screen; the result comes back under
        // REQUEST_CODE_MATCH_OFFICIALS.
        Intent intent = new Intent(this, MatchOfficialsSettingsActivity.class);
        intent.putExtra("matchType", mMatch.getMatchType());
        intent.putExtra("matchId", mMatch.getId());
        startActivityForResult(intent, REQUEST_CODE_MATCH_OFFICIALS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK from a child adds its flag. Other result codes leave any result already
        // set by this screen unchanged.
        switch(requestCode) {
        case REQUEST_CODE_MATCH_RULES:
            if (resultCode == RESULT_OK) {
                resultIntent.putExtra("rulesChanged", true);
                setResult(RESULT_OK, resultIntent);
            }
            break;
        case REQUEST_CODE_MATCH_OFFICIALS:
            if (resultCode == RESULT_OK) {
                resultIntent.putExtra("officialsChanged", true);
                setResult(RESULT_OK, resultIntent);
            }
            break;
        }
    }

    /**
     * Holds eight prebuilt row views in a list indexed by the POS constants. Setters write
     * subtitles and click handlers straight into those views, and getView returns the stored view
     * instead of a recycled one.
     */
    private class MatchSettingsAdapter extends BaseAdapter {

        /**
         * The positions must run 0 to 7 in the order the constructor adds the rows, because
         * ArrayList.add(index, view) rejects an index larger than the current size.
         */
        private static final int POS_MATCH_INFO = 0;
        private static final int POS_OVERS_SETTINGS = 1;
        private static final int POS_TOSS_SETTINGS = 2;
        private static final int POS_SYNC_SETTINGS = 3;
        private static final int POS_MATCH_RULE_SETTINGS = 4;
        private static final int POS_MATCH_OFFICIALS_SETTINGS = 5;
        private static final int POS_WAGON_WHEEL_SETTINGS = 6;
        private static final int POS_OVERLAY_SYNC_SETTINGS = 7;

        private Context mContext;
        private List<View> views = null;

        public MatchSettingsAdapter(Context context) {
            mContext = context;
            views = new ArrayList<View>();
            // Inflated with the list as parent but not attached, so the row gets the layout
            // parameters of a list child.
            View m = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) m.findViewById(android.R.id.text1)).setText(R.string.matchsettings_MatchInfo_title);
            views.add(POS_MATCH_INFO, m);
            View o = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) o.findViewById(android.R.id.text1)).setText(R.string.matchsettings_OversSettings_title);
            views.add(POS_OVERS_SETTINGS, o);
            View t = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) t.findViewById(android.R.id.text1)).setText(R.string.matchsettings_TossSettings_title);
            views.add(POS_TOSS_SETTINGS, t);
            View s = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) s.findViewById(android.R.id.text1)).setText(R.string.matchsettings_SyncSettings_title);
            views.add(POS_SYNC_SETTINGS, s);
            View mr = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) mr.findViewById(android.R.id.text1)).setText(R.string.matchsettings_MatchRuleSettings_title);
            ((TextView) mr.findViewById(android.R.id.text2)).setText(R.string.matchsettings_MatchRuleSettings_subtitle);
            views.add(POS_MATCH_RULE_SETTINGS, mr);
            View mo = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) mo.findViewById(android.R.id.text1)).setText(R.string.matchsettings_MatchOfficialsSettings_title);
            ((TextView) mo.findViewById(android.R.id.text2)).setText(R.string.matchsettings_MatchOfficialsSettings_subtitle);
            views.add(POS_MATCH_OFFICIALS_SETTINGS, mo);
            View w   = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) w.findViewById(android.R.id.text1)).setText(R.string.matchsettings_WagonWheel_title);
            ((TextView) w.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_disabled_lable));
            views.add(POS_WAGON_WHEEL_SETTINGS, w);
            View overlaySync   = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, mSettingsListView, false);
            ((TextView) overlaySync.findViewById(android.R.id.text1)).setText(R.string.matchsettings_overlay_sync_settings_title);
            ((TextView) overlaySync.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_disabled_lable));
            views.add(POS_OVERLAY_SYNC_SETTINGS, overlaySync);
        }

        public void setMatchInfo(Match match) {
            ((TextView) ((ViewGroup) views.get(POS_MATCH_INFO)).findViewById(android.R.id.text2)).setText(match.getTeamAName() + " vs. " + match.getTeamBName());
        }

        /**
         * For example, 20 overs gives "20 overs per side".
         */
        public void setOversInfo(Match m) {
            ((TextView) ((ViewGroup) views.get(POS_OVERS_SETTINGS)).findViewById(android.R.id.text2)).setText(m.getNoOfOvers() + " overs per side");
        }

        public void setTossInfo(Match match) {
            final ViewGroup tossSettingsView = (ViewGroup) views.get(POS_TOSS_SETTINGS);
            // For example, tossWonBy 2 and choseTo 1 give "Won by <team B name>, chose to Bat
            // first".
            final String tossSettingInfo =
                    "Won by " + ((match.getTossWonBy() == 1) ? match.getTeamAName() : match.getTeamBName()) +
                    ", chose to " + ((match.getTossWinTeamChoseTo() == 1) ? "Bat first" : "Field first");
            ((TextView) tossSettingsView.findViewById(android.R.id.text2)).setText(tossSettingInfo);
        }

        public void setSyncInfo(SyncSetting syncSetting) {
            final ViewGroup syncSettingsView = (ViewGroup) views.get(POS_SYNC_SETTINGS);
            ((TextView) syncSettingsView.findViewById(android.R.id.text2)).setText(syncSetting.toDisplayString());
        }

        public void setMatchInfoClickListener(View.OnClickListener clickListener) {
            views.get(POS_MATCH_INFO).setOnClickListener(clickListener);
        }

        public void setOverSettingClickListener(View.OnClickListener clickListener) {
            views.get(POS_OVERS_SETTINGS).setOnClickListener(clickListener);
        }

        public void setTossSettingClickListener(View.OnClickListener clickListener) {
            views.get(POS_TOSS_SETTINGS).setOnClickListener(clickListener);
        }

        public void setSyncSettingClickListener(View.OnClickListener clickListener) {
            views.get(POS_SYNC_SETTINGS).setOnClickListener(clickListener);
        }

        public void setMatchRulesSettingClickListener(View.OnClickListener clickListener) {
            views.get(POS_MATCH_RULE_SETTINGS).setOnClickListener(clickListener);
        }

        public void setMatchOfficialsSettingClickListener(View.OnClickListener clickListener) {
            views.get(POS_MATCH_OFFICIALS_SETTINGS).setOnClickListener(clickListener);
        }

        public void setWagonWheelSettingClickListener(View.OnClickListener clickListener) {
            views.get(POS_WAGON_WHEEL_SETTINGS).setOnClickListener(clickListener);
        }

        public void setOverlaySyncSettingClickListener(View.OnClickListener clickListener) {
            views.get(POS_OVERLAY_SYNC_SETTINGS).setOnClickListener(clickListener);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        public boolean hasView(View v) {
            return views.contains(v);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected View newView(int position, ViewGroup parent) {
            throw new RuntimeException("You must override newView()!");
        }

        /**
         * Together with getItemViewType returning the position, this gives each of the eight rows
         * its own view type. The ListView then never hands one row's view to another position.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The stored view is returned whatever convertView is, so all row state lives in the
            // views list.
            View v = views.get(position);

            if (v == null) {
                v = newView(position, parent);
                views.set(position, v);
            } else if (position == POS_WAGON_WHEEL_SETTINGS) {
                // The wagon wheel row re-reads the match's preference file on every bind. Text
                // containing the enabled label shows enabled; anything else, including no stored
                // value, shows the disabled label.
                final SharedPreferences prefs = getSharedPreferences(Utils
                        .getPreferenceFileName(mMatch), MODE_PRIVATE);
                if (prefs.getString("wagonWheelState", "null").contains(getString(R.string.matchsettings_dialog_enabled_lable))) {
                    ((TextView) v.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_enabled_lable));
                } else if (prefs.getString("wagonWheelState", "null").contains(getString(R.string.matchsettings_dialog_disabled_lable))) {
                    ((TextView) v.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_disabled_lable));
                } else {
                    ((TextView) v.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_disabled_lable));
                }
            } else if (position == POS_OVERLAY_SYNC_SETTINGS) {
                // Same rule for the overlay row under its own key: the enabled label shows
                // enabled, and every other case shows disabled.
                final SharedPreferences prefs = getSharedPreferences(Utils
                        .getPreferenceFileName(mMatch), MODE_PRIVATE);
                if (prefs.getString("overlaySyncState", "null").contains(getString(R.string.matchsettings_dialog_enabled_lable))) {
                    ((TextView) v.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_enabled_lable));
                } else if (prefs.getString("overlaySyncState", "null").contains(getString(R.string.matchsettings_dialog_disabled_lable))) {
                    ((TextView) v.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_disabled_lable));
                } else {
                    ((TextView) v.findViewById(android.R.id.text2)).setText(getString(R.string.matchsettings_dialog_disabled_lable));
                }
            }
            
            return v;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row is enabled as a list item. Taps reach each row through the OnClickListener
            // set on its view by the set...ClickListener methods.
            return false;
        }
    }
}
