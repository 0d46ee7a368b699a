package in.renroto.scorekeeper.interfaces;

import android.os.Bundle;

/*
 * For saving bundles with a consistent way so that it can be accessed from
 * anywhere e.g. a fragment can save and restore a bundle even if it is
 * replaced/added/removed by another fragment or if the parent activity is
 * destroyed etc.
 * 
 */
public interface BundleSaver {

	/**
	 * Stores the bundle under keyName; getBundle with the same key returns it later.
	 */
	public void saveBundle(String keyName, Bundle saveBundle);
	public Bundle getBundle(String keyName);

}
