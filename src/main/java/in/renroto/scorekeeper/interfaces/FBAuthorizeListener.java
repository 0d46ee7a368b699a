/*
 * Callback telling whether an FB authorization completed or failed.
 */
package in.renroto.scorekeeper.interfaces;

public interface FBAuthorizeListener {

	void onCompleteAuthorize();
	void onError();
	
}
