package me.welretor.image;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import me.welretor.R;
import me.welretor.action.AsyncTasker;
import me.welretor.network.NetworkUtils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class DownloadImageTask extends AsyncTasker<File>{
  private static final String TAG = DownloadImageTask.class.getSimpleName();
  private static final String IMAGE_DIR = "Hive";

  private Context mContext;
  private boolean isLocal;
  private String imageUri;
  /**
   * Defaults to true, so the two-argument constructor opens the image in a viewer.
   */
  private boolean mViewInGallery = true;
  /**
   * Called with the scanned URI only when mViewInGallery is false.
   */
  private IImageDownloadedCallback mImageDownloadedCallback;

  public DownloadImageTask(Context context, String message) {
    super(context, message);
    mContext = context;
  }

  public DownloadImageTask(Context context, String message, boolean mViewInGallery) {
    super(context, message);
    mContext = context;
    this.mViewInGallery = mViewInGallery;
  }

  public void setImageDownloadedCallback(IImageDownloadedCallback cb) {
    mImageDownloadedCallback = cb;
  }


  @Override
  public void onAsynTaskComplete(File file) {
    if (file != null) {
      Toast.makeText(mContext, mContext.getString(R.string.image_downloaded), Toast.LENGTH_SHORT).show();
      MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
        public void onScanCompleted(String path, Uri uri) {
          // isLocal and imageUri are set in downloadBitmap, before this callback runs, and only
          // for content URIs.
          if (isLocal) {
            updateOrientation(uri);
          }
          if (mViewInGallery) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            mContext.startActivity(intent);
          } else if (mImageDownloadedCallback != null) {
            mImageDownloadedCallback.imageDownloaded(uri);
          }
        }
      });
    } else {
      Toast.makeText(mContext, mContext.getString(R.string.unable_to_download_image), Toast.LENGTH_SHORT).show();
    }
  }

  public File doTask(String... params) {
    File file = null;
    // Only the first parameter is read; a blank URL gives a null file, which onAsynTaskComplete
    // reports as a failed download.
    String url = params[0];
    String directory = null;
    if (StringUtils.isBlank(url)) {
      DDLog.e("DownloadImageTask url is null");
    } else {
      if (mViewInGallery) {
        directory = Environment.getExternalStorageDirectory().toString() + "/" + IMAGE_DIR;
      } else {
        directory = Utils.getCacheDir(mContext).getAbsolutePath();
      }
      file = downloadBitmap(url, directory);
    }
    return file;
  }


  private File downloadBitmap(String url, String directory) {
    File downloadedFile = null;
    if (url.startsWith("content://")) {
      // Remembered so that the scan callback can copy the source's orientation onto the new copy.
      isLocal = true;
      imageUri = url;
      downloadedFile = downloadBitmapContentUri(url, directory);
    } else {
      downloadedFile = downloadBitmapHttp(url, directory);
    }
    return downloadedFile;
  }

  private File downloadBitmapHttp(String url, String directory) {
    File downloadedFile = null;

    NetworkUtils networkUtils = new NetworkUtils();
    ResponseBody body = null;
    try {
      Request request = new Request.Builder()
              .url(url)
              .build();
      Response response = networkUtils.execute(request);
      body = response.body();

      if (!response.isSuccessful()) {
        // An unsuccessful response logs its body and yields no file.
        DDLog.e(body.string());
      } else {
        downloadedFile = Utils.storeBitmap(body.byteStream(), directory);
      }
    } catch (IOException e1) {
      DDLog.e(TAG, "Error downloading image from url: " + url, e1);
    } finally {
      // Closed in every case, including after a failed or thrown request.
      if (body != null) {
        try {
          body.close();
        } catch (IOException e1) {
          DDLog.e(TAG, "Problems closing download body url: " + url, e1);
        }
      }
    }

    return downloadedFile;
  }

  private File downloadBitmapContentUri(String url, String directory) {
    InputStream is = null;
    if (url != null) {
      Uri uri = Uri.parse(url);
      try {
        is = mContext.getContentResolver().openInputStream(uri);
      } catch (FileNotFoundException e) {
        DDLog.e(TAG, "Error downloading image from content URI: " + url, e);
      }
    }
    // If the URI cannot be opened, the stream stays null and is still handed to storeBitmap, whose
    // handling of null decides the result.
    return Utils.storeBitmap(is, directory);
  }


  private void updateOrientation(Uri newDownloadedUri) {
    int orientation = UIUtils.getOrientation(mContext, Uri.parse(imageUri));
    // A zero orientation is not written to the new media row.
    if (orientation != 0) {
      ContentValues values = new ContentValues();
      values.put("orientation", orientation);
      mContext.getContentResolver().update(newDownloadedUri, values, null, null);

    }
  }
}
