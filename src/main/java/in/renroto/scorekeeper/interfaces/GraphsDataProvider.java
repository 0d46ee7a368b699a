/*
 * Supplies the current match, the overs of four innings for graphs, and whether that data is
 * current.
 */
package in.renroto.scorekeeper.interfaces;

import in.renroto.scorekeeper.classes.Match;
import in.renroto.scorekeeper.classes.Over;

import java.util.List;

public interface GraphsDataProvider {

	public Match getCurrentMatch();
	public List<Over> getInnings1Overs();
	public List<Over> getInnings2Overs();
	public List<Over> getInnings3Overs();
	public List<Over> getInnings4Overs();
	public boolean isUpToDate();
}
