/*
 * Groups a request parameter's key names and its allowed values, such as the save operation, as
 * string constants.
 */
package in.renroto.scorekeeper.utils;

public class OverlaySyncConstants {
    public class PARAMS {
        public static final String OPERATION = "operation";
        public static final String MATCH_ID = "match_id";
    }

    public class PARAM_VALUES {
        public static final String OPERATION_SAVE = "save";
    }
}
