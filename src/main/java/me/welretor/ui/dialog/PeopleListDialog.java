/*
 * Shows a titled list of people with a circular picture and a name per row, and opens a screen for
 * the tapped person. setDataList and setTitle may be called before or after the view exists. The
 * list and the adapter are joined in init once both are present. A tap picks a profile screen or
 * an item details screen by the person's type.
 */
package me.welretor.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.DDLog;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class PeopleListDialog extends DialogFragment {
	private ListView mList;
	private CircularImageListAdapter mAdapter;
	private String mTitle;


	/**
	 * The adapter is always rebuilt here, but init runs only if mList already exists; otherwise
	 * onCreateView runs init for the list given earlier.
	 */
	public void setDataList (List<? extends HorizontalPersonListView.Person> data){
		mAdapter = new CircularImageListAdapter(data);
		if (mList != null) {
			init();
		}
	}

	/**
	 * Before the dialog exists the title is only stored, and onCreateView applies it.
	 */
	public void setTitle(String title) {
		mTitle = title;
		if (this.getDialog() != null) {
			this.getDialog().setTitle(mTitle);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = (ListView) inflater.inflate(R.layout.people_list_dialog, container);

		// A blank or unset title falls back to the R.string.people resource.
		if (StringUtils.isNotBlank(mTitle)) {
			this.getDialog().setTitle(mTitle);
		} else {
			this.getDialog().setTitle(R.string.people);
		}

		setStyle(STYLE_NORMAL, R.style.v3_people_dialog_theme);
		if (mAdapter != null) {
			init();
		}
		return mList;
	}

	private void init() {
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parentView, View childView,
            		int position, long id) {
            	// The row position is used directly as the list index, matching getItemId, which
            	// returns the position.
            	String modelId = mAdapter.getModelId(position);
 				Intent i = null;
            	HorizontalPersonListView.Person.PersonType personType = mAdapter.getPersonType(position);
            	// Only USER and SPEAKER rows open a screen; any other type is logged and throws
            	// IllegalArgumentException on the click.
            	switch (personType) {
					case USER:
						i = ProfileDisplayFragmentActivity.createProfileActivityIntent(modelId, PeopleListDialog.this.getActivity());
						break;

					case SPEAKER:
						i = ItemDetailsFragmentActivity.createItemDetailsIntent(modelId, PeopleListDialog.this.getActivity());
						break;

					default:
						DDLog.e("DD", "HorizontalPersonListView hidden because of invalid PersonType");
						throw new IllegalArgumentException();
				}
				PeopleListDialog.this.getActivity().startActivity(i);
            }

		});
	}

	/**
	 * Reads each row's name, image URL, id and type from the list passed to setDataList, and keeps
	 * a reference to that list rather than a copy.
	 */
	private class CircularImageListAdapter extends BaseAdapter{
		protected List<? extends HorizontalPersonListView.Person> people;

		public CircularImageListAdapter(List<? extends HorizontalPersonListView.Person> people){
			this.people = people;
		}

		public String getName(int position){
			return people.get(position).getName();
		}


		public String getImageUrl(int position){
			return people.get(position).getImageUrl();
		}
		
		public String getModelId(int position){
			return people.get(position).getId();
		}

		public HorizontalPersonListView.Person.PersonType getPersonType(int position){
			return people.get(position).getPersonType();
		}

		@Override
		public int getCount() {
			return people.size();
		}

		@Override
		public Object getItem(int position) {
			return people.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused and only its name text and image data are reset; a new
			// row is inflated only when none is supplied.
			if(convertView==null){
				convertView = (LayoutInflater.from(getActivity())).inflate(R.layout.people_list_dialog_item, null);
			}
			String imageUrl = getImageUrl(position);
			String name = getName(position);
			CircularPersonView image = (CircularPersonView) convertView.findViewById(R.id.people_grid_dialog_item_picture);
			TextView nameView = (TextView) convertView.findViewById(R.id.people_grid_dialog_item_name);
			nameView.setText(name);
			image.setGenericData(imageUrl,name);

			return convertView;
		}

	}
}
