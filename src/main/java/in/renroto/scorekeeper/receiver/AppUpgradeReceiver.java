package in.renroto.scorekeeper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map.Entry;

/**
 * Allows reacting to any app upgrades that the user has installed e.g. rename
 * files in case the names used when first installing the app have changed.
 *
 */
public class AppUpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context c, Intent intent) {
		SharedPreferences generalPref = PreferenceManager
				.getDefaultSharedPreferences(c);
		
		// With no stored version the default of -1 is used, so the migration below also runs on
		// the first launch.
		int lastAppVersion = generalPref.getInt("app_version", -1);
		int currentAppVersion = -1;
		
		// If the package lookup fails, -1 is stored, so the migration runs again on the next
		// upgrade broadcast.
		try {
			currentAppVersion = c.getPackageManager().getPackageInfo(
					c.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// only if the last installed version is 9 or lower do we migrate:
		// match preference files named by a single digit get a "0_" prefix
		if (lastAppVersion <= 9) {
			// get all files in the folder 'shared_prefs' which are named by a digit
			File preferencesFolder = new File(c.getApplicationInfo().dataDir
					+ "/shared_prefs");
			if (preferencesFolder.exists()) {
				File[] allPreferxFiles = preferencesFolder
						.listFiles(new FilenameFilter() {

							@Override
							public boolean accept(File dir, String filename) {
								// Example: "3.xml" is later renamed to "0_3.xml"; names with two
								// digits such as "12.xml" are left alone.
								return filename.matches("[0-9].xml");
							}
						});

				// The name is passed without ".xml" because getSharedPreferences adds the
				// extension itself.
				for (int i = 0; i < allPreferxFiles.length; i++) {
					renameSharedPref(
							c,
							allPreferxFiles[i].getName().replace(".xml", ""),
							"0_"
									+ allPreferxFiles[i].getName().replace(
											".xml", ""));
				}

			}
		}
		
		// store the current version at the end
		generalPref.edit().putInt("app_version", currentAppVersion).commit();
		
	}

	/*
	 * Copies all values of the old preferences into the new ones, then clears
	 * and deletes the old preferences file.
	 */
	private void renameSharedPref(Context context, String oldName,
			String newName) {
		SharedPreferences oldPref = context.getSharedPreferences(oldName,
				Context.MODE_PRIVATE);
		Editor newPref = context.getSharedPreferences(newName,
				Context.MODE_PRIVATE).edit();

		// "valid" is written first, so a "valid" key in the old file overwrites it with the old
		// value.
		newPref.putBoolean("valid", true);
		for (Entry<String, ?> entry : oldPref.getAll().entrySet()) {
			Object v = entry.getValue();
			String key = entry.getKey();

			// Only these five types are copied; values of any other type are dropped when the old
			// file is deleted.
			if (v.getClass().equals(Boolean.class))
				newPref.putBoolean(key, ((Boolean) v).booleanValue());
			else if (v.getClass().equals(Float.class))
				newPref.putFloat(key, ((Float) v).floatValue());
			else if (v.getClass().equals(Integer.class))
				newPref.putInt(key, ((Integer) v).intValue());
			else if (v.getClass().equals(Long.class))
				newPref.putLong(key, ((Long) v).longValue());
			else if (v.getClass().equals(String.class))
				newPref.putString(key, ((String) v));

		}
		// The new file is committed before the old one is cleared, so the values are never only in
		// memory.
		newPref.commit();
		// The old preferences are cleared through the editor before the file is removed, so the
		// cached instance is also emptied.
		oldPref.edit().clear().commit();
		String u = context.getApplicationInfo().dataDir + "/shared_prefs/"
				+ oldName + ".xml";
		new File(u).delete();
	}

}
