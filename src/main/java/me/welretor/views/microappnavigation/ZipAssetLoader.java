/*
 * Loads images from a zipped asset archive into ImageViews, decoding them on a background
 * AsyncTask and keeping the decoded bitmaps in an LRU cache keyed by file name. The cache is
 * stored in a retained ZipImageCacheProviderFragment found through the activity's fragment
 * manager, so it outlives activity configuration changes. loadImage sets a cached bitmap at once,
 * or starts a task that reads the file through CloudConfigFileManager, caches it, and sets it if
 * the view still exists.
 */
package me.welretor.views.microappnavigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipException;

import me.welretor.image.Utils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class ZipAssetLoader
{
	private static final String TAG = LogUtils.getTag(ZipAssetLoader.class);	
	/**
	 * 2 MiB is 2,097,152, counted in the units returned by Utils.getBitmapSize through sizeOf.
	 */
	private static final int IMAGE_CACHE_SIZE = 1024 * 1024 * 2;

	private Context mContext;
	private LruCache<String, Bitmap> mDecodedZipImageCache;
	
	public ZipAssetLoader(FragmentActivity context)
	{
		ZipImageCacheProviderFragment cacheProviderFragment = ZipImageCacheProviderFragment.findOrCreateCacheProviderFragment(context.getSupportFragmentManager());

		// This is null the first time the retained fragment is created, so a new cache is built
		// and stored in it.
		mDecodedZipImageCache = (LruCache<String, Bitmap>) cacheProviderFragment.getObject();

		if (mDecodedZipImageCache == null)
		{
			mDecodedZipImageCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE)
			{
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					return Utils.getBitmapSize(bitmap);					
				}
			};
			cacheProviderFragment.setObject(mDecodedZipImageCache);
		}
		mContext = context;
	}

	public Bitmap getCachedImage(String fileName)
	{
		Bitmap bitmap = null;

		// A null or empty name returns null without touching the cache.
		if (mDecodedZipImageCache != null && !StringUtils.isEmpty(fileName))
			bitmap = mDecodedZipImageCache.get(fileName);

		return bitmap;
	}

	public void loadImage(ImageView imageView, String fileName, CloudConfigFileManager.ImageType type)
	{
		Bitmap cachedResult = null;

		if (mDecodedZipImageCache != null && !StringUtils.isEmpty(fileName))
			cachedResult = mDecodedZipImageCache.get(fileName);

		if (cachedResult != null)
		{
			imageView.setImageBitmap(cachedResult);
		}
		else
		{
			// With an empty name no task starts and the view keeps its current image.
			if (!StringUtils.isEmpty(fileName))
			{
				ZipImageWorkerTask worker = new ZipImageWorkerTask(imageView, type);
				worker.execute(fileName);
			}
		}
	}

	private class ZipImageWorkerTask extends AsyncTask<String, Void, Bitmap>
	{
		private final WeakReference<ImageView> imageViewReference;
		private final CloudConfigFileManager.ImageType mType;

		public ZipImageWorkerTask(ImageView imageView, CloudConfigFileManager.ImageType type)
		{
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			mType = type;
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			Bitmap bitmap = null;
			String fileName = params[0];
			// If the view has already been collected, the decode is skipped.
			ImageView imageView = imageViewReference.get();if(imageView == null)return null;

			try
			{
				bitmap = getBitmapFromFleCache(fileName);
				if(bitmap != null)
				{
					// The bitmap is cached before it is returned, and because the key is only the
					// file name, the same name under different image types shares one entry.
					mDecodedZipImageCache.put(fileName, bitmap);
					return bitmap;
				}
			}
			catch (ZipException ze)
			{
				DDLog.e(TAG, ze.getLocalizedMessage(), ze);
			}
			catch (NullPointerException npe)
			{
				DDLog.e(TAG, npe.getLocalizedMessage(), npe);
			}
			catch (IOException io)
			{
				DDLog.e(TAG, io.getLocalizedMessage(), io);
			}

			// Any caught error leaves the bitmap null, and onPostExecute then leaves the view
			// unchanged.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{			
			final ImageView imageView = imageViewReference.get();

			if (imageView != null && bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
		
		private Bitmap getBitmapFromFleCache(String fileName) throws NullPointerException, IOException 
		{
			Bitmap bitmap = null;
			
			if(mContext == null)return bitmap;
				
			try
			{		
				// Every exception from the read is logged here and gives null, so the catches in
				// doInBackground see only errors thrown outside this call.
				bitmap = CloudConfigFileManager.readImageFromAssetsZip(fileName, mContext, mType);
			}
			catch(Exception e)
			{
				DDLog.e(e.getMessage());
			}
			
			return bitmap;
		}
	}

}
