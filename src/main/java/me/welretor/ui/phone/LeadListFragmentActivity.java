/*
 * Phone screen that creates and shows a LeadListFragment in onCreate and keeps a reference to it,
 * so clearLeadActivityUI can forward the call.
 */
package me.welretor.ui.phone;

import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.LeadListFragment;

public class LeadListFragmentActivity extends TabFragmentActivity{
	
	private LeadListFragment leadListFragment;

	public void clearLeadActivityUI() {
		leadListFragment.clearLeadActivityUI();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leadListFragment = new LeadListFragment();
		showFragment(leadListFragment);
	}
}
