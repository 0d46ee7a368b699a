/*
 * Holds the app's custom permission name as a string constant.
 */
package in.renroto.scorekeeper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="in.renroto.scorekeeper.permission.C2D_MESSAGE";
    }
}
