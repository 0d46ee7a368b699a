package in.renroto.scorekeeper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import in.renroto.scorekeeper.BaseRequestListener;
import in.renroto.scorekeeper.R;
import in.renroto.scorekeeper.classes.Player;
import in.renroto.scorekeeper.ui.FacebookLoginActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class to provide Helper methods for Facebook
 * Call getInstance() with the Activity's context to get the FacebookUtils object
 */
public class FacebookUtils {

    private static final String TAG = "renroto";

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Must be an Activity; the constructor casts whatever Context getInstance receives.
     */
    private Activity context;
    /**
     * Bound to the looper of the thread that first calls getInstance, which must have one.
     */
    private Handler handler;

    private List<Player> playersToBeTagged;

    class PhotoUploadListener extends BaseRequestListener {

    }

    class TagPhotoRequestListener extends BaseRequestListener {

    }


    private static FacebookUtils facebookIntegration;
    /** The permission request's callback manager; the activity that gets the log-in result hands it here. */
    public static CallbackManager permissionCallbackManager;

    /**
     * Get the FacebookUtils object
     * @param context Activity's context
     * @return the shared FacebookUtils instance
     */
    public static FacebookUtils getInstance(Context context) {
        // Only the first call builds the instance, so later calls keep the first caller's context
        // and ignore their own argument.
        if (facebookIntegration == null) {
            facebookIntegration = new FacebookUtils(context);
        }
        return facebookIntegration;
    }

    private FacebookUtils(Context context) {
        this.context = (Activity) context;
        handler = new Handler();
    }

    /**
     * Creates a temporary file in the renroto photos album directory
     * to temporarily store a photo
     * @return the created temporary file, null if it could not be created
     */
    public static File setUpPhotoFile() {

        // Stays null when file creation throws; callers must check for null.
        File file = null;
        try {
            file = createImageFile();
        } catch (IOException e) {
            Log.e(TAG, "FacebookUtils: setUpPhotoFile(): IOEXception: ", e);
        }
        return file;
    }

    /**
     * Creates a temporary file to store a picture
     * @return A unique empty file
     * @throws IOException
     */
    private static File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Name is IMG_<yyyyMMdd_HHmmss>_ followed by a unique part that createTempFile adds before
        // .jpg, so two photos in the same second don't collide.
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        // If getAlbumDir returned null, createTempFile falls back to the default temporary
        // directory instead of failing.
        File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        Log.d(TAG, "FacebookUtils: createImageFile: tempFile: " + imageF.getAbsolutePath());
        return imageF;
    }

    /**
     * Returns the renroto photos app directory
     * If this directory does not exist, it will be created
     * @return (File) - the albumDir if all good, null otherwise
     */
    public static File getAlbumDir() {
        File storageDir = null;

        // Only mounted, writable external storage is used; otherwise null is returned after
        // logging.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = Utils.getRequiredAlbumDir("renrotoPics");

            if (storageDir != null) {
                // An existing directory is returned as is; a null from getRequiredAlbumDir passes
                // straight through.
                if (! storageDir.exists()){
                    if (! storageDir.mkdirs()){
                        Log.d(TAG, "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.e(TAG, "FacebookUtils: getAlbumDir: External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * Adds a picture to the device gallery
     * @param photoPath The absolute path to the photo
     */
    public static void galleryAddPic (Context context, String photoPath) {
        // Asks the media scanner to index the file so it shows in the gallery; the path is not
        // checked to exist.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Checks if the current FB session has the given permission
     * @param requiredPermission the permission required to perform the given FB operation
     * @return true if the session has the permission, false otherwise
     */
    public static boolean sessionHasNecessaryPerms(String requiredPermission) {
        AccessToken accessTokenExtender = AccessToken.getCurrentAccessToken();
        Log.d(TAG, "FacebookUtils: sessionHasNecessaryPerms()");
        Log.d(TAG, "---- session's perms: " + (accessTokenExtender != null ? accessTokenExtender.getPermissions() : null));
        Log.d(TAG, "---- requested perms: " + requiredPermission);

        // False when there is no current token or it carries no permission set.
        return accessTokenExtender != null && accessTokenExtender.getPermissions() != null
                && accessTokenExtender.getPermissions().contains(requiredPermission);
    }

    /**
     * Checks if the current FB session has all the given permissions
     * @param requiredPermissions a list of permissions required to perform the given FB operation
     * @return true if the session has all the given permissions, false otherwise
     */
    public static boolean sessionHasNecessaryPerms(List<String> requiredPermissions) {

        AccessToken accessTokenExtender = AccessToken.getCurrentAccessToken();
        Log.d(TAG, "FacebookUtils: sessionHasNecessaryPerms()");
        Log.d(TAG, "---- session's perms: " + (accessTokenExtender != null ? accessTokenExtender.getPermissions() : null));
        Log.d(TAG, "---- requested perms: " + requiredPermissions);

        // An empty list yields true whenever a token with permissions exists, and false without a
        // token.
        if (accessTokenExtender != null && accessTokenExtender.getPermissions() != null) {
            return accessTokenExtender.getPermissions().containsAll(requiredPermissions);
        }

        return false;
    }

    /**
     * Returns the list of permissions that the current session is lacking
     * @param requiredPermissions List of strings containing permissions that the FB operation requires
     * @return List containing the permissions that the current session is lacking
     */
    public static List<String> getMissingPermissions(List<String> requiredPermissions) {
        AccessToken accessTokenExtender = AccessToken.getCurrentAccessToken();
        Log.d(TAG, "FacebookUtils: getMissingPermissions()");
        // Starts as a copy of every requested permission, so with no token all of them are
        // returned; the argument list is left unchanged.
        List<String> missingPermissions = new ArrayList<>(requiredPermissions);

        if (accessTokenExtender != null && accessTokenExtender.getPermissions() != null) {
            for (String permission : requiredPermissions) {
                if (accessTokenExtender.getPermissions().contains(permission)) {
                    // remove drops one occurrence per loop pass, and the loop visits each
                    // duplicate, so [a, b, a] with a granted leaves [b].
                    missingPermissions.remove(permission);
                }
            }
        }

        Log.d(TAG, "---- MissingPermissions: " + missingPermissions);
        return missingPermissions;
    }

    /**
     * Prompt the user to allow the renroto app permission to perform the Facebook
     * operation
     * @param activity The current activity; required for LoginManager
     * @param permissions The publish permissions to request
     * @param onClickListener On Click listener to attach to the cancel button
     */
    public static void showPermissionRequiredDialog(final Activity activity, final List<String> permissions, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The app name is passed as the format argument of the message resource.
        builder.setMessage(String.format(activity.getString(R.string.fb_need_perms_alert_text), "renroto"));

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh callback manager per click, kept for the activity's onActivityResult;
                // the registered callback only logs the outcome.
                CallbackManager callbackManager = permissionCallbackManager = CallbackManager.Factory.create();
                LoginManager manager = LoginManager.getInstance();

                manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(TAG, "onSuccess: loginResult: " + loginResult.toString());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "onSuccess: error: " + error.toString());
                    }
                });

                // Requests the publish permissions through a Facebook login flow started from the
                // given activity.
                manager.logInWithPublishPermissions(activity, permissions);
            }
        });

        // Cancel hands control to the caller's listener.
        builder.setNegativeButton(android.R.string.cancel, onClickListener);

        builder.show();
    }

    public static void showFBLoginPrompt(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.AddPlayer_Dialog_Title_FB_NotLoggedIn);
        builder.setMessage(R.string.AddPlayer_Dialog_Message_FB_NeedToLogin);
        builder.setPositiveButton(R.string.login_loginButton_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller's onActivityResult must check request code 2 to pick up this login
                // result.
                Intent intent = new Intent(activity.getBaseContext(), FacebookLoginActivity.class);
                // request code of the Facebook login
                activity.startActivityForResult(intent, Constants.REQUESTCODE_ACTIVITY_FBLOGIN);
            }
        });

        builder.show();
    }
}
