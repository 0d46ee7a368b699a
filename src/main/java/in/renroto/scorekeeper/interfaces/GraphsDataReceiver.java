/*
 * Accepts the overs of each of four innings for graphing, plus a flag saying whether that data is
 * currently valid.
 */
package in.renroto.scorekeeper.interfaces;

import in.renroto.scorekeeper.classes.Over;

import java.util.List;

public interface GraphsDataReceiver {

	public void setInnings1Overs(List<Over> innings1Overs);
	public void setInnings2Overs(List<Over> innings2Overs);
	public void setInnings3Overs(List<Over> innings3Overs);
	public void setInnings4Overs(List<Over> innings4Overs);
	public void setUpToDate(boolean isCurrentlyValid);
}
