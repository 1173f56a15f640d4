/*
 * Retained fragment that receives sync status codes through a CResultReceiver and forwards them to
 * an optional OnFinishedCallback. getInstance looks the fragment up by tag and adds it only when
 * missing, so each tag has one instance. Attaching the fragment registers it as the receiver's
 * target, and detaching clears the receiver, so results reach it only while it is attached.
 */
package me.welretor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.welretor.cache.service.CResultReceiver;
import me.welretor.util.DDLog;

/**
 * Helper fragment to hook into and listen to the sync updates
 * inline with the given state
 */
public class SyncStatusUpdaterFragment extends Fragment implements CResultReceiver.Receiver
{
    /**
     * Created with a Handler on the constructing thread, so results are delivered on that thread.
     */
    private CResultReceiver mReceiver = new CResultReceiver(new Handler());
    private OnFinishedCallback mCallback;
	
	public SyncStatusUpdaterFragment(){
		mReceiver.setReceiver(this);
	}
	
	public static SyncStatusUpdaterFragment getInstance(String tag, FragmentManager fm){
		SyncStatusUpdaterFragment rightFragment = (SyncStatusUpdaterFragment) fm.findFragmentByTag(tag);
		if( rightFragment == null){
			rightFragment = new SyncStatusUpdaterFragment();            
			// commit() schedules the add rather than running it, so a second call with the same
			// tag before the transaction runs will not find this fragment.
			fm.beginTransaction().add(rightFragment, tag).commit();
		}
		
		return rightFragment;
	}
	
	public CResultReceiver getReceiver(){
		return mReceiver;
	}
	
	public void setReceiver(CResultReceiver receiver){
		// Registers this fragment at once, because onAttach only re-registers whatever receiver is
		// current at that time.
		mReceiver = receiver;
		mReceiver.setReceiver(this);
	}
	
	public void setCallback(OnFinishedCallback cb){
		mCallback = cb;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       try{
    	   // Retaining the instance keeps the receiver and callback alive across activity
    	   // recreation. A failure is only logged, and creation continues.
    	   setRetainInstance(true);
       }
       catch(Exception e){
    	   DDLog.e(this.getClass().getSimpleName(), "cannot setretaininstance as true", e);
       }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mReceiver != null) {
            // Registers again on every attach, which restores the link after a retained fragment
            // is attached to a new activity.
            mReceiver.setReceiver(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mReceiver != null) {
            mReceiver.clearReceiver();
        }
    }
	
    /**
     * Forwards the sync status (1 running, 2 error, 3 success) to the callback.
     */
	public void onReceiveResult(int resultCode, Bundle resultData){
		// Results go nowhere when no callback is set, and unknown codes are ignored.
		switch(resultCode){
			case 3:
				if(mCallback != null){
					mCallback.onSuccess(resultData);
				}
				break;
			case 1:
				if(mCallback != null){
					mCallback.onRunning();
				}
				break;
			case 2:
				if(mCallback != null){
					mCallback.onError(resultData);
				}
				break;
		}
		
	}
	
    public static interface OnFinishedCallback{
    	/**
    	 * Sync completed successfully
    	 * @param resultData
    	 */
    	public void onSuccess(Bundle resultData);
    	
    	/**
    	 * sync Service is returning that it is running
    	 */
    	public void onRunning();
    	/**
    	 * Error occurred
    	 */
    	public void onError(Bundle resultData);
    }
	
}
