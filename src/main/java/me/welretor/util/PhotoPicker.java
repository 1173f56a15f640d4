/*
 * Runs the photo-picking flow from a dialog choice, through a runtime permission request, to a
 * gallery or camera intent, and sends every image it gets to the crop screen before passing a
 * result to CroppedPhotoHandler. The host Activity or Fragment must forward its onActivityResult
 * and onRequestPermissionsResult calls to handleOnActivityResult and onRequestPermissionsResult,
 * or nothing after the launched screens runs. mOutputFileUri is state shared between steps.
 * launchTakePhoto sets it to the camera target, and cropImageOrHandle resets it to the image being
 * cropped. It is read back when the camera returns, and as the fallback when cropping fails or is
 * cancelled.
 */
package me.welretor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.CropFragmentActivity;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.IImageDownloadedCallback;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that handles selecting a photo from the memory card, taking a photo from the camera
 * and cropping the photo.
 *
 */
public class PhotoPicker implements PermissionsManager.PermissionGrantedCallback {

    /**
     * The four codes 9991 to 9994 arrive back through handleOnActivityResult, so they must not
     * clash with other request codes the host uses.
     */
    public static final int SELECT_IMAGE = 9991;
    public static final int TAKE_PICTURE = 9992;
    public static final int CROP_PICTURE = 9993;
    public static final int SHARE_PICTURE = 9994;
    /**
     * These codes are used for permission requests and come back through
     * onRequestPermissionsResult or takeAction.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private Activity mActivity = null;
    /**
     * Stays null for an Activity host; doCorrectStartActivityForResult and the permission requests
     * use it to tell the two hosts apart.
     */
    private Fragment mFragment = null;
    /**
     * Holds the camera's output file until the camera returns, and afterwards the image sent for
     * cropping, so a failed crop can still hand over the uncropped image.
     */
    private Uri mOutputFileUri;
    private CroppedPhotoHandler mPhotoHandler;
    private boolean mCalledFromActivity;


    public interface CroppedPhotoHandler {
        void handleCroppedPhoto(Uri photoUri);
    }


    /**
     * Instantiates the PhotoPicker object with the Activity that wants to launch the cropping.
     *
     * @param activity The Activity from which photo picking will be launched
     * @param photoHandler The PhotoHandler that will be called to handle the final cropped photo
     */
    public PhotoPicker(Activity activity, CroppedPhotoHandler photoHandler) {
        mActivity = activity;
        mOutputFileUri = null;
        mPhotoHandler = photoHandler;
        mCalledFromActivity = true;
    }

    /**
     * Instantiates the PhotoPicker object with the Fragment that wants to launch the cropping.
     *
     * @param fragment The Fragment from which photo picking will be launched
     * @param photoHandler The PhotoHandler that will be called to handle the final cropped photo
     */
    public PhotoPicker(Fragment fragment, CroppedPhotoHandler photoHandler) {
        mFragment = fragment;
        mOutputFileUri = null;
        mPhotoHandler = photoHandler;
        // The Activity is read once, here, so the fragment must already be attached when this
        // picker is built.
        mActivity = fragment.getActivity();
    }

    /**
     * Shows a dialog that allows the user to choose how to get the photo.
     *
     * @param trackingAction the tracking action to associate with the MetricBuilder,
     *                       if the user dismisses the photo dialog without taking any action
     * @param metricBuilder the MetricBuilder used to track the trackingAction
     */
    public void showSelectPhotoDialog(final String trackingAction, final MetricBuilder metricBuilder) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mActivity);
        alertbox.setTitle(R.string.image_select);
        alertbox.setItems(R.array.photo_dialog_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indices follow the order of R.array.photo_dialog_items: 0 asks for storage
                // access to pick from the memory card, and 1 asks for camera plus storage. Any
                // other index does nothing.
                switch (which) {
                    case 0:
                        askMemoryCardPermission();
                        break;
                    case 1:
                        askCameraPermission();
                        break;
                }
            }
        });

        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Tracking happens only when the dialog is cancelled without a choice and a
                // non-blank action was given, so a null or whitespace-only trackingAction records
                // nothing.
                if (StringUtils.isNotBlank(trackingAction)) {
                    metricBuilder.setMetricType("action")
                            .setIdentifier(trackingAction)
                            .track();
                    metricBuilder.track();
                }
            }
        });

        alertbox.show();
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for gallery selection, camera and share, but
        // not for crop, which has its own fallback below.
        if (requestCode == SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri originalPhotoUri = data.getData();
                if (originalPhotoUri == null) {
                    // Fall back to a Uri carried in the action
                    if (data.getAction() != null) {
                        // Some pickers return the chosen image as the intent action instead of
                        // data, so the action string is parsed as a Uri when getData is null.
                        originalPhotoUri = Uri.parse(data.getAction());
                    }
                }
                if (originalPhotoUri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA,  MediaStore.Images.Media.DISPLAY_NAME};

                    // Some providers need special treatment
                    String action = originalPhotoUri.toString();
                    // The rewrite changes only originalPhotoUri, while action keeps the old
                    // string. For that reason the prefix checks below see the unrewritten form,
                    // and none of them match it, so such a Uri reaches the final branch and is
                    // queried under its new authority.
                    if (action.startsWith("content://com.android.gallery3d.provider")) {
                        // use the com.google provider, not the com.android provider.
                        // "content://com.android.gallery3d.provider/picasa/item/5828319026755037426"
                        // "content://com.google.android.gallery3d.provider/picasa/item/5828319026755037426"
                        originalPhotoUri = Uri.parse(action.replace("com.android.gallery3d", "com.google.android.gallery3d"));
                    }

                    // Some providers need a download
                    if (action.startsWith("content://com.sec.android.gallery3d.provider")) {
                        // For these provider prefixes the image is first copied by
                        // DownloadImageTask from the original Uri string, and its callback crops
                        // the local copy. All five download branches behave the same way.
                        DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_), false);
                        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
                            @Override
                            public void imageDownloaded(Uri downloadedImageUri) {
                                cropImageOrHandle(downloadedImageUri);

                            }
                        });
                        downloadImageTask.execute(new String[] { action });
                    } else if (action.startsWith("content://com.google.android.gallery3d")) {
                        DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_), false);
                        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
                            @Override
                            public void imageDownloaded(Uri downloadedImageUri) {
                                cropImageOrHandle(downloadedImageUri);

                            }
                        });
                        downloadImageTask.execute(new String[] { action });
                    } else if (action.startsWith("content://com.google.android.apps.photos.content")) {
                        DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_), false);
                        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
                            @Override
                            public void imageDownloaded(Uri downloadedImageUri) {
                                cropImageOrHandle(downloadedImageUri);

                            }
                        });
                        downloadImageTask.execute(new String[] { action });
                    } else if (action.startsWith("content://com.android.providers.media.documents")) {
                        DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_), false);
                        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
                            @Override
                            public void imageDownloaded(Uri downloadedImageUri) {
                                cropImageOrHandle(downloadedImageUri);

                            }
                        });
                        downloadImageTask.execute(new String[] { action });
                    } else if (action.startsWith("content://com.google.android.apps.docs.storage")) {
                        DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_), false);
                        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
                            @Override
                            public void imageDownloaded(Uri downloadedImageUri) {
                                cropImageOrHandle(downloadedImageUri);
                            }
                        });
                        downloadImageTask.execute(new String[] { action });
                    } else {
                        // A file: Uri is cropped directly without a query. Any other scheme is
                        // first checked with a content query.
                        if (action.startsWith("file:")) {
                            // Already correct format
                            cropImageOrHandle(originalPhotoUri);
                        } else {
                            // The query only checks that the provider returns a row, and the
                            // column values are never read. An empty cursor silently skips
                            // cropping, and only a null cursor shows the error toast.
                            Cursor imageCursor = mActivity.getContentResolver().query(originalPhotoUri, filePathColumn, null, null, null);
                            if (imageCursor != null) {
                                if (imageCursor.moveToFirst()) {
                                    cropImageOrHandle(originalPhotoUri);
                                }
                                imageCursor.close();
                            } else {
                                // error friendlymessage: can't retrieve photo
                                showErrorToast();
                            }
                        }

                    }
                } else {
                    // error friendlymessage: can't retrieve photo
                    showErrorToast();
                }
            }

        // Request to just take a picture location
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the EXTRA_OUTPUT set in launchTakePhoto, so the Uri comes
                // from mOutputFileUri and the returned data is not read.
                Uri takenUri = mOutputFileUri;
                if (takenUri != null) {
                    cropImageOrHandle(takenUri);
                } else {
                    // error friendlymessage: can't retrieve photo
                    showErrorToast();
                }
            }

        // Request to crop the image
        } else if (requestCode == CROP_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                // CropFragmentActivity reports its output under the croppedimageuri extra.
                Uri croppedUri = extras.getParcelable("croppedimageuri");
                if (croppedUri == null) {
                    Toast.makeText(mActivity, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
                    // When the crop gives no Uri, the handler still gets the uncropped image that
                    // cropImageOrHandle stored, so the caller receives a photo either way.
                    mPhotoHandler.handleCroppedPhoto(mOutputFileUri);
                } else {
                    mPhotoHandler.handleCroppedPhoto(croppedUri);
                }
            } else {
                // On cancelled or failed cropping, the uncropped image is delivered with a toast
                // whenever one was stored. If none was stored, the handler is not called.
                if (mOutputFileUri != null) {
                    Toast.makeText(mActivity, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
                    mPhotoHandler.handleCroppedPhoto(mOutputFileUri);
                }
            }
        }
        else if (requestCode == SHARE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                // A shared image comes in through EXTRA_STREAM and then goes through the same crop
                // step as gallery and camera images.
                Uri shareUri = (Uri)extras.get(Intent.EXTRA_STREAM);

                if (shareUri != null) {
                    cropImageOrHandle(shareUri);
                } else {
                    // error friendlymessage: can't retrieve photo
                    showErrorToast();
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // Both permissions start out as granted, so only a permission that appears in this result
        // can count as denied. For example, permissions [CAMERA] with grants [DENIED] makes the
        // camera check fail while storage still reads as granted.
        Map<String, Integer> perms = new HashMap<String, Integer>();

        // Initialize the map with both permissions
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

        // Fill with actual results from user
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        // Taking a photo needs both camera and storage. Selecting a photo below needs storage
        // only. Other request codes fall through with no action.
        if(requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchTakePhoto();
            } else {
                UIUtils.showSnackBar(mActivity.getResources().getString(R.string.permission_denied), mActivity);
            }
        } else if(requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchSelectPhoto();
            } else {
                UIUtils.showSnackBar(mActivity.getResources().getString(R.string.memory_card_permssion_denied), mActivity);
            }
        }
    }

    @Override
    public void takeAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                launchSelectPhoto();
                break;
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                launchTakePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for any request code, so the flow simply stops.
     */
    @Override
    public void takeCancelAction(int requestCode) {
    }


    /**
     * Starting from the Fragment when there is one makes the result come back to that Fragment's
     * onActivityResult instead of only to the Activity's.
     */
    private void doCorrectStartActivityForResult(Intent intent, int REQUEST_CODE) {
        if (mFragment != null)
            mFragment.startActivityForResult(intent, REQUEST_CODE);
        else
            mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /////////////////////PHOTO HELPER METHODS////////////////////////

    /**
     * This is called when the user wants to select a photo from the memory card
     */
    private void launchSelectPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        doCorrectStartActivityForResult(intent, SELECT_IMAGE);
    }

    /**
     * This is called when the user wants to take a photo from the camera.
     */
    private void launchTakePhoto() {
        // The file name includes the current millisecond time, as in user_photo_<millis>.jpg, so
        // each capture gets a new file in the external storage root.
        mOutputFileUri =  Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(), "user_photo_" + System.currentTimeMillis() + ".jpg"));

        // Camera.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The Uri is stored before launch because the TAKE_PICTURE result is read from
        // mOutputFileUri, not from the returned intent.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        doCorrectStartActivityForResult(captureIntent, TAKE_PICTURE);
    }

    /**
     * Launches the crop screen for the given image.
     *
     * @param takenUri The Uri of the image to crop
     */
    private void cropImageOrHandle(Uri takenUri) {
        // Despite its name, this always opens the crop screen. It stores the input first so the
        // CROP_PICTURE handling can fall back to it.
        mOutputFileUri = takenUri;

        Intent cropIntent = CropFragmentActivity.createIntent(mActivity, takenUri);
        doCorrectStartActivityForResult(cropIntent, CROP_PICTURE);
    }

    private void showErrorToast() {
        Toast.makeText(mActivity, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
    }

    private void askCameraPermission() {
        // The map pairs each permission with a display label. Camera and storage are requested
        // together under code 124, which matches the both-granted check in
        // onRequestPermissionsResult.
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.CAMERA, mActivity.getResources().getString(R.string.camera));
        permissionMessageMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity.getResources().getString(R.string.memory_card));
        PermissionsManager.askMultiplePermissions(permissionMessageMap, mFragment, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, this, mActivity,mActivity.getString(R.string.request_take_picture_permission));
    }

    private void askMemoryCardPermission() {
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity.getResources().getString(R.string.memory_card));
        // Only storage is requested here, under code 123. mFragment is null for an Activity host
        // and is passed through as is.
        PermissionsManager.askMultiplePermissions(permissionMessageMap, mFragment, REQUEST_CODE_ASK_PERMISSIONS, this, mActivity, mActivity.getString(R.string.request_select_picture_permission));
    }

}
