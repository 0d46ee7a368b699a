/*
 * Carries one search result's uid, names and picture URL string through plain getters and setters;
 * equality and hashing use uid alone, ignoring every name and the picture.
 */
package in.renroto.scorekeeper.classes;

/**
 * One user found by a Facebook search.
 */
public class FBQueryResult {
	private long uid;
	private String firstName;
	private String secondName;
	private String fullName;
	private String picUrlString;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPicUrlString() {
		return picUrlString;
	}

	public void setPicUrlString(String picUrlString) {
		this.picUrlString = picUrlString;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FBQueryResult && ((FBQueryResult) o).uid == uid;
	}

	@Override
	public int hashCode() {
		// XORs uid's high 32 bits into its low 32 bits before truncating; uid 0x100000002 gives
		// 0x100000003, so the hash is 3.
		return (int) (uid ^ (uid >>> 32));
	}
}
