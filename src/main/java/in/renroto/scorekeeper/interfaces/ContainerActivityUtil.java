package in.renroto.scorekeeper.interfaces;

import in.renroto.scorekeeper.enums.ActivityState;

/**
 * Helper interface for reporting back to the parent to initiate operations 
 * where parent has specific knowledge
 *
 */
public interface ContainerActivityUtil {

	/**
	 * Lets a hosted fragment read the host's last state and ask the host to finish.
	 */
	public ActivityState getLastState();
	public void finishActivity();
}
