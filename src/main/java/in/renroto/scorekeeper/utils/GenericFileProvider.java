/*
 * Adds nothing to FileProvider and serves files exactly as that class does.
 */
package in.renroto.scorekeeper.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
