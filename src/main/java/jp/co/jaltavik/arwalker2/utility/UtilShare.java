package jp.co.jaltavik.arwalker2.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for sharing to other apps.
 */
public class UtilShare {
    private static final String LOG_TAG = UtilShare.class.getSimpleName();

    /** Builds the share text.
     *
     * @param appName    name used as hashtag
     * @param targetName shared target
     * @param text       optional additional text
     * @return share text
     */
    public static String createShareText(String appName, String targetName, String text) {
        String sharedString = "";
        sharedString += targetName + " #" + appName;
        if (!TextUtils.isEmpty(text)) {
            sharedString += " " + text;
        }
        return sharedString;
    }

    /** Builds the share text.
     *
     * @param appName name used as hashtag
     * @param text    optional additional text
     * @return share text
     */
    public static String createShareText(String appName, String text) {
        String sharedString = "";
        sharedString += "#" + appName;
        if (!TextUtils.isEmpty(text)) {
            sharedString += " " + text;
        }
        return sharedString;
    }

    /** Builds a share intent for an image.
     *
     * @param context   context
     * @param imagePath path of the image to share
     * @param caption   text to share
     * @param tempFile  temporary copy of the image; created from imagePath if missing
     * @return share intent
     */
    public static Intent buildShareImageIntent(Context context, String imagePath, String caption, File tempFile) {
        // A new temporary copy is made when none is given or the given one no longer exists.
        if (tempFile == null) {
            tempFile = createTemporyImageFile(imagePath);
        } else if (!tempFile.exists()) {
            tempFile = createTemporyImageFile(imagePath);
        }
        LogWrapper.d(LOG_TAG, "Into intentShare method.");

        // Mime type from the file extension
        String extension = MimeTypeMap.getFileExtensionFromUrl(tempFile.getAbsolutePath());
        // Can be null for an unknown extension, which leaves the intent without a type.
        String getType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        LogWrapper.d(LOG_TAG, "twitter_comment:" + caption);
        LogWrapper.d(LOG_TAG, "tempFile:" + tempFile.getPath());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        // Lets the receiving app read the content URI without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(getType);
        // The authority must match the FileProvider declared in the manifest as package name +
        // ".fileprovider", and the file must lie under one of its configured paths, or this
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    private static File createTemporyImageFile(String orgFilePath) {
        File orgFile = new File(orgFilePath);
        // The copy goes into a "tmp" folder beside the original and keeps the same file name,
        // overwriting any earlier copy.
        File tmpFile = new File(orgFile.getParentFile() + "/tmp/" + orgFile.getName());

        if (!tmpFile.getParentFile().exists()) {
            tmpFile.getParentFile().mkdirs();
        }
        // A failed copy is only logged; the path is still returned, so the shared file may be
        // missing or stale.
        try {
            UtilFile.copyFile(orgFilePath, tmpFile.getPath());
        } catch (Exception ex) {
            LogWrapper.e(LOG_TAG, "Exception");
        }
        return tmpFile;
    }

    public static Intent buildShareTextIntent(String appName, String targetName, String text){
        String sendingMessageText;
        sendingMessageText = createShareText(appName, targetName, text);

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sendingMessageText);
        return intent;
    }

    // Chooser that gives Facebook its own text and all other apps the default text
    public static Intent buildShareTextIntentCustom(Activity activity,
                                              String shareText,
                                              String shareTextFacebook,
                                                    String dialogTitle){

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

        // Returns null when no app can handle text/plain; callers must check for it.
        if(resInfo.isEmpty()){
            return null;
        }else{
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for(ResolveInfo info : resInfo){
                // Each target gets its own clone so its extra text does not leak into the others.
                Intent targetedShare = (Intent)intent.clone();
                // Facebook's app gets its own text, matched by its package name.
                if(info.activityInfo.packageName.toLowerCase().equals("com.facebook.katana")){
                    targetedShare.putExtra(Intent.EXTRA_TEXT, shareTextFacebook);
                }else{
                    targetedShare.putExtra(Intent.EXTRA_TEXT, shareText);
                }
                targetedShare.setPackage(info.activityInfo.packageName);
                targetedShareIntents.add(targetedShare);
            }

            // The first target becomes the chooser's main intent and the rest are added as initial
            // intents, so each app appears once.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), dialogTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

            return  chooserIntent;
        }
    }


}
