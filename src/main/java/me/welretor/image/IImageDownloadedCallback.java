package me.welretor.image;

import android.net.Uri;

/**
 * Told the media-store uri of an image that {@link DownloadImageTask} has downloaded.
 */
public interface IImageDownloadedCallback {

    /**
     * Receives only the media-store uri. The file path, where one exists, comes from resolving it,
     * for example with Utils.getRealPathFromURI.
     */
    void imageDownloaded(Uri imageUri);
}
