/*
 * Broadcast receiver bound to one match at construction; each broadcast it receives marks that
 * match's toss info as synced.
 */
package in.renroto.scorekeeper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.renroto.scorekeeper.classes.Match;

public class TossInfoSavedReceiver extends BroadcastReceiver {
		private Match mCurrentMatch;
		
		/**
		 * The match is held by reference, so the flag is set on the caller's own object.
		 */
		public TossInfoSavedReceiver(Match currentMatch) {
			mCurrentMatch = currentMatch;
		}
		
		@Override
		public void onReceive(Context c, Intent intent) {
			Log.d("renroto", "TossInfoSavedReceiver: onReceive: INTENT_ACTION_TOSS_SAVED");
			// mark the toss info of the current match as synced
			mCurrentMatch.setTossInfoSynced(true);
		}
	}
