/*
 * Supplies DL rules and interruptions, and accepts a listener to be told when the interruptions
 * change.
 */
package in.renroto.scorekeeper.interfaces;

import in.renroto.scorekeeper.classes.DLInterruption;
import in.renroto.scorekeeper.classes.DLRule;

import java.util.List;

public interface DLDataProvider {

	public List<DLRule> getDLRules();
	public void registerDLChangeListener(DLChangeListener dlChangeListener);
	public List<DLInterruption> getDLInterruptions();
	
}
