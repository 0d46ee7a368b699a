/*
 * Callback receiving the new list of DL interruptions whenever they change.
 */
package in.renroto.scorekeeper.interfaces;

import in.renroto.scorekeeper.classes.DLInterruption;

import java.util.List;

public interface DLChangeListener {

	public void onChangeDLInterruptions(List<DLInterruption> newInterruptions);
}
