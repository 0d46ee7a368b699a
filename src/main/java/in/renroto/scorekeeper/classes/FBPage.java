/*
 * Represents a Facebook page the user manages, with its local id, user id, name, page id, category
 * and page access token. Like FBGroup, it travels as a Parcelable and round-trips through
 * "|"-separated text, but equality and hashing use pageId rather than id.
 */
package in.renroto.scorekeeper.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.StringTokenizer;

public class FBPage implements Parcelable {
	private long id = -1;
	private long uid = -1;
	private String name;
	private long pageId = -1;
	private String category;
	private String accessToken;

	public FBPage() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUid() {
		return uid;
	}

	public void setAccessToken(String a) {
		accessToken = a;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Pages are the same when their Facebook pageId matches, regardless of the local id or the
	 * token.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FBPage))
			return false;
		FBPage g = (FBPage) o;
		if (pageId == g.pageId)
			return true;
		return false;
	}

	/**
	 * Narrows the long pageId to int, which keeps hashes consistent with equals.
	 */
	@Override
	public int hashCode() {
		return (int) pageId;
	}

	@Override
	public String toString() {
		return name + " - " + category + "(" + pageId + ") - user " + uid
				+ " - access " + accessToken;
	}

        @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order id, uid, name, pageId, category, accessToken must match the read order in
	 * the private Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeLong(uid);
		out.writeString(name);
		out.writeLong(pageId);
		out.writeString(category);
		out.writeString(accessToken);
	}

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<FBPage> CREATOR = new Parcelable.Creator() {
		@Override
		public FBPage[] newArray(int size) {
			return new FBPage[size];
		}

		@Override
		public FBPage createFromParcel(Parcel in) {
			return new FBPage(in);
		}
	};

	private FBPage(Parcel in) {
		id = in.readLong();
		uid = in.readLong();
		name = in.readString();
		pageId = in.readLong();
		category = in.readString();
		accessToken = in.readString();
	}

	private static final String SEPARATOR = "|";

	/**
	 * Six fields joined by "|", in the same order as the Parcel; a null string is written as the
	 * text "null" and is read back as that text.
	 */
	public String toParsableString() {
		return id + SEPARATOR + uid + SEPARATOR + name + SEPARATOR + pageId
				+ SEPARATOR + category + SEPARATOR + accessToken;
	}

	/**
	 * Name, category and token must be non-empty and free of "|", because StringTokenizer skips
	 * empty tokens and splits on every separator, which would change the count of six.
	 */
	public static FBPage fromParsableString(String str) throws ParseException {
		StringTokenizer st = new StringTokenizer(str, SEPARATOR);

		if (st.countTokens() != 6)
			throw new ParseException(
					"Expecting 6 tokens when trying to parse FBPage: '" + str
							+ "', " + st.countTokens() + " found", 0);

		FBPage fbPage = new FBPage();
		// extract
		fbPage.id = Integer.parseInt(st.nextToken());
		fbPage.uid = Long.parseLong(st.nextToken());
		fbPage.name = st.nextToken();
		fbPage.pageId = Long.parseLong(st.nextToken());
		fbPage.category = st.nextToken();
		fbPage.accessToken = st.nextToken();

		return fbPage;
	}
}
