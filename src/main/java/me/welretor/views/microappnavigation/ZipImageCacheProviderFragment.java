package me.welretor.views.microappnavigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Headless fragment that keeps one object alive across activity recreation.
 */
public class ZipImageCacheProviderFragment extends Fragment
{
	private static final String TAG = "ZipImageCacheProviderFragment";
	/**
	 * Untyped; callers cast it to what they stored.
	 */
	private Object mObject;

	public ZipImageCacheProviderFragment()
	{
	}

	/**
	 * Method used to create a retained fragment.
	 * 
	 * @param fm
	 *            {@link FragmentManager}
	 * @return {@link ZipImageCacheProviderFragment}
	 */
	public static ZipImageCacheProviderFragment findOrCreateCacheProviderFragment(FragmentManager fm)
	{
		// Looked up by tag so each manager reuses a single instance.
		ZipImageCacheProviderFragment frag = (ZipImageCacheProviderFragment) fm.findFragmentByTag(TAG);
		if (frag == null)
		{
			frag = new ZipImageCacheProviderFragment();
			fm.beginTransaction().add(frag, TAG).commit();
		}
		return frag;
	}

	public Object getObject()
	{
		return mObject;
	}

	public void setObject(Object object)
	{
		mObject = object;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keep this retained fragment across activity configuration changes.
		setRetainInstance(true);
	}
}
