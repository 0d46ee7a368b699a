/*
 * Models a team with its identifiers, names, place details, home and away flags, sync and mock
 * markers and a list of players. A Team is made through the Builder, the copy constructor or an
 * Android Parcel, and writeToParcel and the Parcel constructor must handle the fields in the same
 * order. updateFrom copies another team into this one and gives it its own Player objects, whereas
 * setPlayersList keeps the caller's list. The static helpers compare two teams' player lists with
 * contains, so they depend on Player.equals. Team.equals looks only at id.
 */
package in.renroto.scorekeeper.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*STUDENT* This class represents a "team" and provides "fluent API" to construct such a team.*/
public class Team implements Parcelable {
    private long id = -1; /* The ID entitiy of a team*/
    private long serverId = -1; /* The ID of a team on server, if this data has been synced with server*/
    private long ownerServerId = -1; /* serverID of the owner of this team*/
    private long captainServerId = -1; /* serverID of captain when set*/

    private String teamName;
    private String shortName; /* The short name of the team*/

    /*STUDENT* Used to indicate if this data is in sync with server or not.
      *STUDENT* 1 -> not in sync .. needs to be synced
      *STUDENT* 0 -> sync is successful*/
    private int syncDirty = 1;

    /*STUDENT* 0 -> team entry is actual */
    /*STUDENT* 1 -> team entry is mock   */
    private int isMock = 0;

    private String homeGround;
    private String location;
    private String typeOfTeam;
    private String state;
    private String country;

    /**
     * Starts as an empty ArrayList because the Parcel constructor and updateFrom add into it
     * rather than assigning it. setPlayersList and clearPlayersList swap in a different list
     * object.
     */
    private List<Player> playersList = new ArrayList<>();

    private boolean isHomeTeam;
    private boolean isAwayTeam;

    /*STUDENT* Teams are created through the Builder, which gives fluent API for the creation of the
      *STUDENT* team.*/
    private Team() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be made to
     * the other. The booleans come back from ints by comparing with 1, and readList adds the
     * players into the already empty playersList.
     */
    private Team(Parcel in) {
        id = in.readLong();
        serverId = in.readLong();
        ownerServerId = in.readLong();
        captainServerId = in.readLong();
        teamName = in.readString();
        shortName = in.readString();
        homeGround = in.readString();
        location = in.readString();
        typeOfTeam = in.readString();
        state = in.readString();
        country = in.readString();
        isHomeTeam = in.readInt() == 1;
        isAwayTeam = in.readInt() == 1;
        in.readList(playersList, Player.class.getClassLoader());
        syncDirty = in.readInt();
        isMock = in.readInt();
    }

    /*STUDENT* Copy Constructor */
    public Team(Team from) {
        // Field initializers run before this call, so playersList is already an empty list when
        // updateFrom clears and refills it.
        updateFrom(from);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeLong(ownerServerId);
        dest.writeLong(captainServerId);
        dest.writeString(teamName);
        dest.writeString(shortName);
        dest.writeString(homeGround);
        dest.writeString(location);
        dest.writeString(typeOfTeam);
        dest.writeString(state);
        dest.writeString(country);
        // Booleans are written as 1 or 0, which the Parcel constructor turns back into true or
        // false.
        dest.writeInt(isHomeTeam ? 1 : 0);
        dest.writeInt(isAwayTeam ? 1 : 0);
        // Written after the flags and before syncDirty, matching the readList position in the
        // Parcel constructor.
        dest.writeList(playersList);
        dest.writeInt(syncDirty);
        dest.writeInt(isMock);
    }

    /**
     * Android uses this to rebuild a Team from a Parcel; createFromParcel hands the work to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<Team> CREATOR
            = new Parcelable.Creator<Team>() {
        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }

        @Override
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }
    };

    /*STUDENT* Copies all fields; players are copied one by one.*/
    public void updateFrom(Team from) {
        id = from.id;
        serverId = from.serverId;
        ownerServerId = from.ownerServerId;
        captainServerId = from.captainServerId;
        teamName = from.teamName;
        shortName = from.shortName;
        homeGround = from.homeGround;
        location = from.location;
        typeOfTeam = from.typeOfTeam;
        state = from.state;
        country = from.country;
        isHomeTeam = from.isHomeTeam;
        isAwayTeam = from.isAwayTeam;

        List<Player> fromPlayersList = from.playersList;
        // Removes nulls from the source team's own list, so the source is changed as well.
        trimPlayerList(fromPlayersList);
        // Takes a snapshot before clearing so that t.updateFrom(t) still works. With 3 players,
        // the snapshot holds 3, clear() empties the shared list, and the loop adds 3 copies back.
        fromPlayersList = new ArrayList<>(fromPlayersList);
        playersList.clear();
        for (Player player : fromPlayersList) {
            // Copies each player through Player's copy constructor, so the two teams do not share
            // Player objects.
            playersList.add(new Player(player));
        }

        syncDirty = from.syncDirty;
        isMock = from.isMock;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }


    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getServerId() {
        return serverId;
    }



    public void setOwnerServerId(long ownerServerId) {
        this.ownerServerId = ownerServerId;
    }

    public long getOwnerServerId() {
        return ownerServerId;
    }

    public void setCaptainServerId(long captainServerId) {
        this.captainServerId = captainServerId;
    }

    public long getCaptainServerId() {
        return captainServerId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getShortName() {
        return shortName;
    }

    public int getNoOfPlayers() {
        return playersList.size();
    }

    /*STUDENT* Not a deep copy: the given list itself is kept.*/
    public void setPlayersList(List<Player> players) {
        // Removes nulls from the caller's list in place before keeping it. A null argument throws
        // NullPointerException at removeAll.
        trimPlayerList(players);
        playersList = players;
    }

    /**
     * Rejects null so the list stays free of nulls, as trimPlayerList does. Duplicates are not
     * checked.
     */
    public boolean addPlayer(Player player) {
        if (player == null)
            return false;

        return playersList.add(player);
    }

    public boolean removePlayer(Player player) {
        // Removes the first element equal under Player.equals and reports whether one was found.
        return playersList.remove(player);
    }

    /**
     * Returns the live list, so changes made through it alter this team.
     */
    public List<Player> getPlayersList() {
        return playersList;
    }

    /**
     * Assigns a new list instead of calling clear(), so a list obtained earlier from
     * getPlayersList or passed to setPlayersList keeps its contents.
     */
    public void clearPlayersList() {
        playersList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return teamName;
    }

    /*STUDENT* returns the names of players, or null when there are none */
    public String[] getPlayersNamesList() {
        // Names come out in list order. Two players give an array of length 2, and none gives null
        // rather than an empty array.
        int noOfPlayers = playersList.size();
        if (noOfPlayers == 0)
            return null;

        String[] playersNames = new String[noOfPlayers];
        for (int i = 0; i < noOfPlayers; ++i) {
            playersNames[i] = playersList.get(i).getPlayerName();
        }
        return playersNames;
    }

    public Player getPlayerAtPosition(int position) {
        // Only the upper bound is checked: a position at or beyond the size returns null, while a
        // negative position reaches get and throws IndexOutOfBoundsException.
        if (position < playersList.size())
            return playersList.get(position);

        return null;
    }

    public void setHomeGround(String homeGround) {
        this.homeGround = homeGround;
    }

    public String getHomeGround() {
        return homeGround;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setTypeOfTeam(String typeOfTeam) {
        this.typeOfTeam = typeOfTeam;
    }

    public String getTypeOfTeam() {
        return typeOfTeam;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setIsHomeTeam(boolean isHomeTeam) {
        this.isHomeTeam = isHomeTeam;
    }

    public boolean isHomeTeam() {
        return isHomeTeam;
    }

    public void setIsAwayTeam(boolean isAwayTeam) {
        this.isAwayTeam = isAwayTeam;
    }

    public boolean isAwayTeam() {
        return isAwayTeam;
    }

    @Override
    public int hashCode() {
        // A constant hash is consistent with equals, because teams with equal ids share a hash,
        // but every Team falls into the same hash bucket.
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only id. Two teams never saved, both with id -1, are therefore equal even if
        // their names differ.
        if (obj == null || (obj instanceof Team == false)) {
            return false;
        }

        return id == ((Team) obj).id;
    }

    /*STUDENT* Removes all null entries from the list */
    public static void trimPlayerList(List<Player> playersList) {
        // removeAll with a singleton of null removes every null entry, not just the first, and it
        // changes the given list in place.
        playersList.removeAll(Collections.singleton(null));
    }

    /* New Team, old Team */
    public static List<Player> getRemovedPlayers(Team nT, Team oT) {
        // Keeps old-team players not found in the new team, using Player.equals. For example, old
        // [A, B, C] and new [B, D] give [A].
        List<Player> oldTeamPlayers = oT.getPlayersList();
        List<Player> newTeamPlayers = nT.getPlayersList();

        List<Player> removedPlayersList = new ArrayList<>();
        for (Player oldTeamPlayer : oldTeamPlayers) {
            if (newTeamPlayers.contains(oldTeamPlayer) == false)
                removedPlayersList.add(oldTeamPlayer);
        }

        Log.d(TAG, "Team: getRemovedPlayers(): removedplayers: " + removedPlayersList + ", size: " + removedPlayersList.size());

        return removedPlayersList;
    }

    /*STUDENT* Parameters in the same order: new team, old team */
    public static List<Player> getAddedPlayers(Team nT, Team oT) {
        // Keeps new-team players not found in the old team. For example, old [A, B, C] and new [B,
        // D] give [D].
        List<Player> oldTeamPlayers = oT.getPlayersList();
        List<Player> newTeamPlayers = nT.getPlayersList();

        List<Player> addedPlayersList = new ArrayList<>();
        for (Player newTeamPlayer : newTeamPlayers) {
            if (oldTeamPlayers.contains(newTeamPlayer) == false)
                addedPlayersList.add(newTeamPlayer);
        }

        Log.d(TAG, "Team: getAddedPlayers(): addedPlayers: " + addedPlayersList + ", size: " + addedPlayersList.size());

        return addedPlayersList;
    }

    /*STUDENT* Players of the first team that are also in the second, in the first team's order*/
    public static List<Player> getCommonPlayers(Team lt, Team gt) {
        // For example, lt [A, B, C] and gt [C, A] give [A, C]. Duplicates in lt are kept as often
        // as they occur.
        List<Player> commonPlayersList = new ArrayList<>();
        List<Player> lessThanTeamPlayers = lt.getPlayersList();
        List<Player> greaterThanTeamPlayers = gt.getPlayersList();

        for (Player lessThanTeamPlayer : lessThanTeamPlayers) {
            if (greaterThanTeamPlayers.contains(lessThanTeamPlayer))
                commonPlayersList.add(lessThanTeamPlayer);
        }

        return commonPlayersList;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    public int getIsMock() {
        return isMock;
    }

    /**
     * Wraps one Team created in the constructor and returns this from each setter. build() hands
     * back that same instance, so later setter calls still change it.
     */
    public static class Builder {

        Team mTeam;

        public Builder() {
            mTeam = new Team();
        }

        public Builder setId(long id) {
            mTeam.id = id;
            return this;
        }

        public Builder setServerId(long serverId) {
            mTeam.serverId = serverId;
            return this;
        }

        public Builder setOwnerServerId(long ownerServerId) {
            mTeam.ownerServerId = ownerServerId;
            return this;
        }

        public Builder setCaptainServerId(long captainServerId) {
            mTeam.captainServerId = captainServerId;
            return this;
        }

        public Builder setTeamName(String teamName) {
            mTeam.teamName = teamName;
            return this;
        }

        public Builder setShortName(String shortName) {
            mTeam.shortName = shortName;
            return this;
        }

        /**
         * Removes nulls from the caller's list in place, then appends. Repeated calls add up
         * rather than replace, and a null list throws NullPointerException.
         */
        public Builder addPlayers(List<Player> playersList) {
            /*STUDENT* Remove any nulls before adding*/
            trimPlayerList(playersList);
            mTeam.playersList.addAll(playersList);
            return this;
        }

        public Builder setHomeGround(String homeGround) {
            mTeam.homeGround = homeGround;
            return this;
        }

        public Builder setLocation(String location) {
            mTeam.location = location;
            return this;
        }

        public Builder setTypeOfTeam(String typeOfTeam) {
            mTeam.typeOfTeam = typeOfTeam;
            return this;
        }

        public Builder setState(String state) {
            mTeam.state = state;
            return this;
        }

        public Builder setCountry(String country) {
            mTeam.country = country;
            return this;
        }

        public Builder setIsHomeTeam(boolean isHomeTeam) {
            mTeam.isHomeTeam = isHomeTeam;
            return this;
        }

        public Builder setIsAwayTeam(boolean isAwayTeam) {
            mTeam.isAwayTeam = isAwayTeam;
            return this;
        }

        public Builder setSyncDirty(int syncDirty) {
            mTeam.syncDirty = syncDirty;
            return this;
        }

        public Builder setIsMock(int isMock) {
            mTeam.isMock = isMock;
            return this;
        }

        /**
         * Returns the wrapped team itself, not a copy.
         */
        public Team build() {
            return mTeam;
        }
    }

    /**
     * Log tag used by getRemovedPlayers and getAddedPlayers.
     */
    private static final String TAG = "renroto";
}
