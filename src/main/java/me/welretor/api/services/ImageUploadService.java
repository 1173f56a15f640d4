/*
 * Uploads one or more images in the background: static helpers pack an id and a list of image Uris
 * into an Intent, and onHandleIntent, on the IntentService worker thread, reads the flags, checks
 * that every image can be decoded, shows a foreground progress notification, then re-encodes and
 * sends each image to the server. Each image is decoded and JPEG-encoded twice, once in the
 * checking pass and once for upload. The checkin and profile flags choose which ServerApi call is
 * used, and the contact flag chooses how the bitmap is loaded. Success and error Toasts are posted
 * to the main looper.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.image.ImageResizerUtil;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

/**
 * IntentService that handles image uploads in the background
 *
 */
public class ImageUploadService extends IntentService {
    private static final String TAG = ImageUploadService.class.getSimpleName();
    public static final String SERVICE_NAME = "ImageUploaderService"; //service name must be unique
    /**
     * Broadcast action sent from the server callback, carrying the returned Image under
     * PHOTO_UPLOAD_RESULT_KEY.
     */
    public static final String PHOTO_UPLOADED_ACTION = "me.welretor.photo_uploaded";
    public static final String PHOTO_UPLOAD_RESULT_KEY = "photoUploadResult";
    public static final String IMAGE_URIS_KEY = "imageUris";
    public static final String ITEM_ID_KEY = "itemId";
    /**
     * The flag extras are tested only for presence with hasExtra, so an extra put with the value
     * false still counts as set.
     */
    public static final String IS_CHECKIN_KEY = "isCheckinPhoto";
    public static final String IS_CONTACT_PHOTO_KEY = "isContactPhoto";
    public static final String IS_PROFILE_PHOTO_KEY = "isProfilePhoto";
    public static final int NOTIFICATION_ID = 2603;
    private final IBinder mBinder = new ImageUploadBinder();
    /**
     * Copy of the current intent's Uris; getContentText and getTickerText read its size to choose
     * singular or plural wording.
     */
    private ArrayList<Uri> mImageUris = new ArrayList<Uri>();
    private int mImagesSize = 0;
    private int mBytesUploaded = 0;
    /**
     * Zero-based index of the image being uploaded; getContentText shows it plus one, so with
     * three images and index 0 the text is built from 1 and 3.
     */
    private int mCurrentlyUploadingPhoto = 0;
    private boolean mIsCheckinPhoto = false;
    private boolean mIsProfilePhoto = false;
    private boolean mIsContactPhoto = false;
    /**
     * Id of the checkin or profile the images belong to, read from ITEM_ID_KEY.
     */
    private String mCheckinId;

    public ImageUploadService() {
        super(SERVICE_NAME);
    }

    public ImageUploadService(String name) {
        super(name);
    }

    public static void uploadCheckinPhoto(Context context, String checkinId, Uri photoUri) {
        ArrayList<Uri> uri = new ArrayList<Uri>();
        uri.add(photoUri);
        uploadCheckinPhotos(context, checkinId, uri);
    }

    /**
     * Marks the intent as a checkin upload, which makes uploadPhoto call ServerApi.uploadImage
     * with the checkin id.
     */
    public static void uploadCheckinPhotos(Context context, String checkinId, ArrayList<Uri> photoUris) {
        Intent intent = createIntent(context, checkinId, photoUris);
        intent.putExtra(IS_CHECKIN_KEY, true);
        context.startService(intent);
    }

    /**
     * Profile uploads go through ServerApi.uploadProfileImage, which receives only the bytes and
     * the callback.
     */
    public static void uploadProfilePhotos(Context context, String profileId, Uri photoUri) {
        ArrayList<Uri> uri = new ArrayList<Uri>();
        uri.add(photoUri);
        Intent intent = createIntent(context, profileId, uri);
        intent.putExtra(IS_PROFILE_PHOTO_KEY, true);
        context.startService(intent);
    }

    /**
     * Sets both flags: the image is sent as a profile photo, but getImageBytes loads it by opening
     * the Uri through the content resolver instead of decoding a file path.
     */
    public static void uploadContactProfilePhoto(Context context, String profileId, Uri photoUri) {
        ArrayList<Uri> uri = new ArrayList<Uri>();
        uri.add(photoUri);
        Intent intent = createIntent(context, profileId, uri);
        intent.putExtra(IS_PROFILE_PHOTO_KEY, true);
        intent.putExtra(IS_CONTACT_PHOTO_KEY, true);
        context.startService(intent);
    }

    /**
     * The Uri list goes through the Serializable overload of putExtra, matching the
     * getSerializableExtra read in onHandleIntent.
     */
    private static Intent createIntent(Context context, String id, ArrayList<Uri> photoUris) {
        Intent intent = new Intent(context, ImageUploadService.class);
        intent.putExtra(ITEM_ID_KEY, id);
        intent.putExtra(IMAGE_URIS_KEY, photoUris);
        return intent;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        mCheckinId = intent.getStringExtra(ITEM_ID_KEY);
        ArrayList<Uri> imageUris = (ArrayList<Uri>) intent.getSerializableExtra(IMAGE_URIS_KEY);
        mImageUris.clear();
        // With no Uri list both loops do nothing, yet the notification is still shown and the
        // success Toast still posted.
        if (imageUris != null) {
            mImageUris.addAll(imageUris);
        }
        mIsCheckinPhoto = intent.hasExtra(IS_CHECKIN_KEY);
        mIsProfilePhoto = intent.hasExtra(IS_PROFILE_PHOTO_KEY);
        mIsContactPhoto = intent.hasExtra(IS_CONTACT_PHOTO_KEY);

        // validate images are readable before showing the single uploading notification
        byte[] imageBytes;
        // Any image that decodes to null or empty aborts the whole batch before a single byte is
        // sent; the sizes of the good ones are summed into mImagesSize.
        for (Uri uri : mImageUris) {
            imageBytes = getImageBytes(uri);
            if (imageBytes == null || imageBytes.length == 0) {
                showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
                return;
            } else {
                mImagesSize += imageBytes.length;
            }
        }

        // startForeground runs only after every image has passed the check, so a batch that fails
        // it never shows the uploading notification.
        updateNotification();

        for (Uri uri : mImageUris) {
            // Bytes are produced again rather than kept from the first pass, so only one encoded
            // image is held at a time.
            imageBytes = getImageBytes(uri);
            if (imageBytes != null && imageBytes.length != 0) {

                // Exceptions inside uploadPhoto are logged there and do not stop this loop.
                uploadPhoto(getBaseContext(), mCheckinId, imageBytes);

                //Clean up the image we stored in the gallery
                try {
                    // Matches MediaStore rows by comparing the DATA column with the Uri's path;
                    // any error is only logged and the loop goes on.
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[] { uri.getPath() });
                } catch (Exception ex) {
                    DDLog.e(TAG, ex.getLocalizedMessage(), ex);
                }
                mCurrentlyUploadingPhoto++;
            } else {
                // An image that passed the first check but fails now stops the batch, after the
                // earlier images in it have already been sent.
                showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
                return;
            }
        }

        // get rid of the notice
        stopForeground(true);

        // show toast back on main thread
        Handler mHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the Toast and the PhotoUploadedEvent run on the UI thread
        // rather than the worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getSuccessfulToastText(), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new PhotoUploadedEvent());
            }
        });

        // just precautionary...nuke the list we don't need it anymore
        mImageUris.clear();

    }

    /**
     * Shows the error on the main thread and drops foreground state; the caller's return then ends
     * the intent, and IntentService stops once its queue is empty.
     */
    private void showErrorMessageAndQuit(final String errorMessage) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        stopForeground(true);
    }


    /**
     * Decodes the image within the upload width and height from resources, corrects its rotation
     * from the file path, and JPEG-encodes it at quality 100. Any exception, and also
     * OutOfMemoryError, yields an empty array, which callers treat as a failed image.
     */
    private byte[] getImageBytes(Uri imageUri) {
        byte[] imageBytes;
        try {
            int imageWidth = getBaseContext().getResources().getInteger(R.integer.upload_image_width);
            int imageHeight = getBaseContext().getResources().getInteger(R.integer.upload_image_height);

            // Falls back to the Uri's own path when no real path is found for it.
            Uri realFilePath = Utils.getRealPathFromURI(getApplicationContext(), imageUri);

            String filePath;
            if (realFilePath == null) {
                filePath = imageUri.getPath();
            } else {
                filePath = realFilePath.toString();
            }

            Bitmap bmpFullSize;
            // Contact photos are read whole through the content resolver, so the width and height
            // limits apply only to the file branch.
            if (mIsContactPhoto) {
                bmpFullSize = loadContactPhotoThumbnail(imageUri.toString());
            } else {
                bmpFullSize = ImageResizerUtil.decodeSampledBitmapFromFile(filePath, imageWidth, imageHeight);
            }

            // Rotate image in case of rotated photos
            bmpFullSize = UIUtils.correctImageOrientation(filePath, bmpFullSize, true);

            // A bitmap that could not be decoded becomes an empty array rather than null.
            if (bmpFullSize == null) {
                imageBytes = new byte[0];
            } else {
                // Write the image to an ByteArrayOutputStream
                ByteArrayOutputStream stream = new ByteArrayOutputStream((int) Math.round(bmpFullSize.getHeight() * bmpFullSize.getHeight() * .9));
                bmpFullSize.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                imageBytes = stream.toByteArray();
                DDLog.i(TAG, "Encoded image size: " + imageBytes.length);
            }
        } catch (Exception ex) {
            DDLog.e(TAG, ex.getLocalizedMessage(), ex);
            imageBytes = new byte[0];
        } catch (OutOfMemoryError ex) {
            DDLog.e(TAG, ex.getLocalizedMessage(), ex);
            imageBytes = new byte[0];
        }
        return imageBytes;
    }

    /**
     * Opens the Uri read-only through the content resolver and decodes the full image; returns
     * null when the file is not found or cannot be decoded, and closes the descriptor whenever it
     * was opened.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData) {
        // Creates an asset file descriptor for the thumbnail file.
        AssetFileDescriptor afd = null;
        Bitmap contactPhoto = null;
        // try-catch block for file not found
        try {
            // Creates a holder for the URI.
            Uri thumbUri = Uri.parse(photoData);

		/*
         * Retrieves a file descriptor from the Contacts Provider. To learn more about this
		 * feature, read the reference documentation for
		 * ContentResolver#openAssetFileDescriptor.
		 */
            afd = getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            // Gets a FileDescriptor from the AssetFileDescriptor.
            FileDescriptor fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                // Decodes a Bitmap from the image pointed to by the descriptor
                contactPhoto = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);

            }
        } catch (FileNotFoundException e) {

            /*
             * Handle file not found errors
             */
            DDLog.e(TAG, e.getMessage(), e);

        } finally { // In all cases, close the asset file descriptor
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    DDLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        return contactPhoto;
    }

    /**
     * Picks the endpoint from the flags, checkin before profile; when neither flag is set no
     * request is made and nothing is broadcast.
     */
    protected void uploadPhoto(Context context, String itemId, byte[] photoBytes) {
        // upload to the server, showing status in the ui using broadcast listeners
        try {
            if (mIsCheckinPhoto) {
                ServerApi.uploadImage(itemId, photoBytes, new NetworkRequestCallBack<Image>() {
                    @Override
                    protected void handleResponse(ApiResponse<Image> response) {
                        Intent intent = new Intent();
                        intent.setAction(PHOTO_UPLOADED_ACTION);
                        // The broadcast intent names no component, so any receiver registered for
                        // PHOTO_UPLOADED_ACTION gets it.
                        intent.putExtra(PHOTO_UPLOAD_RESULT_KEY, response.getValue());
                        sendBroadcast(intent);
                    }
                });
            } else if (mIsProfilePhoto) {
                ServerApi.uploadProfileImage(photoBytes, new NetworkRequestCallBack<Image>() {
                    @Override
                    protected void handleResponse(ApiResponse<Image> response) {
                        Intent intent = new Intent();
                        intent.setAction(PHOTO_UPLOADED_ACTION);
                        intent.putExtra(PHOTO_UPLOAD_RESULT_KEY, response.getValue());
                        sendBroadcast(intent);
                    }
                });
            }
        } catch (Exception ex) {
            DDLog.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Builds an indeterminate progress notification whose tap opens the activity feed, and
     * promotes the service to foreground with it. FLAG_CANCEL_CURRENT cancels any earlier
     * PendingIntent for the same intent and request code 0 before creating this one.
     */
    private void updateNotification() {
        Intent activityIntent = ActivityFeedFragmentActivity.createIntent(getBaseContext());
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // create the notification builder with a progress (downloading) message
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext())
                .setContentTitle(getString(R.string.image_upload))
                .setColor(UIUtils.getPrimaryColor(getApplicationContext()))
                .setLargeIcon(UIUtils.getAppIconAsBitmap(getApplicationContext()))
                .setContentText(getContentText())
                .setSmallIcon(R.drawable.notifications_icon)
                .setProgress(0, 0, true)
                .setTicker(getTickerText())
                .setContentIntent(contentIntent);

        // seed and send the notification
        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    private String getContentText() {
        // One image gives the single message; otherwise the text is formatted with the index plus
        // one and the total, for example 1 and 3 before the first of three uploads.
        return (mImageUris.size() == 1) ? getString(R.string.uploading_photo_) : getString(R.string.uploading_photo_blank_of_blank, (mCurrentlyUploadingPhoto + 1), mImageUris.size());
    }

    private String getTickerText() {
        return (mImageUris.size() == 1) ? getString(R.string.uploading_photo_) : getString(R.string.uploading_photos_);
    }

    private String getSuccessfulToastText() {
        return getString(R.string.photo_uploaded);
    }

    /**
     * Binder handed out by onBind; getsService gives a bound client direct access to this service
     * object.
     */
    public class ImageUploadBinder extends Binder {
        ImageUploadService getsService() {
            return ImageUploadService.this;
        }
    }

}
