/*
 * Models one booth: its rectangle in booth coordinates, its name and level, and the exhibitors and
 * sessions placed there. Each cursor row yields a model with at most one item, and addLocationItem
 * merges further rows for the same booth. A MapPositionProvider converts the rectangle to LatLngs
 * for clustering, anchors and polygons; it is transient, so after deserialization it must be set
 * again through setMapPositionProvider. The other methods derive counts, item ids, a summary line
 * with icons, and comma-joined name lists with the search term highlighted.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.ListType;
import me.welretor.model.MapLevel;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

public class LocationViewModel implements ClusterItem, Serializable {

	String boothId;
	/**
	 * Rectangle in booth coordinates; the south corners use top + height, so y grows southward.
	 */
	double top;
	double height;
	double left;
	double width;

	String boothName;
	String levelId;

	/**
	 * Built from cursor rows; its order drives the texts below, and LocationProcessor filtering
	 * may reorder it in place.
	 */
	ArrayList<LocationItem> locationItems;

	private transient MapPositionProvider mapPositionProvider;

	public LocationViewModel() {
		locationItems = new ArrayList<>();
	}

	/**
	 * Reads one row through the ExhibitorBoothListQuery column positions. An item is added only
	 * when its id is non-blank, so a booth row with no item gives an empty list; TYPE is used as
	 * an index into ListType.values(), so stored values must follow the enum's order.
	 */
	public LocationViewModel(Cursor cursor) {

		locationItems = new ArrayList<>();
		boothId = cursor.getString(ExhibitorBoothListQuery.BOOTH_ID);
		top = cursor.getDouble(ExhibitorBoothListQuery.TOP);
		height = cursor.getDouble(ExhibitorBoothListQuery.HEIGHT);
		left = cursor.getDouble(ExhibitorBoothListQuery.LEFT);
		width = cursor.getDouble(ExhibitorBoothListQuery.WIDTH);
		boothName = cursor.getString(ExhibitorBoothListQuery.BOOTH_NAME);
		levelId = cursor.getString(ExhibitorBoothListQuery.LEVEL_ID);
		String itemName = cursor.getString(ExhibitorBoothListQuery.ITEM_NAME);
		String itemId = cursor.getString(ExhibitorBoothListQuery.ITEM_ID);
		if (StringUtils.isNotBlank(itemId)) {
			locationItems.add(new LocationItem(itemId, itemName, ListType.values()[cursor.getInt(ExhibitorBoothListQuery.TYPE)]));
		}
	}

	public LocationViewModel(Cursor cursor, MapPositionProvider mapPositionProvider) {
		this(cursor);
		this.mapPositionProvider = mapPositionProvider;
	}

	/**
	 * Clustering position; delegates to mapPositionProvider, which the single-argument constructor
	 * leaves unset.
	 */
	@Override
	public LatLng getPosition() {
		return mapPositionProvider.fromBoothToLatLng(this);
	}

	/**
	 * Hash and equals use booth id, rectangle, name and level, never items, so models that differ
	 * only in items are equal. Doubles hash through doubleToLongBits, which agrees with
	 * Double.compare in equals.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = boothId.hashCode();
		temp = Double.doubleToLongBits(top);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(height);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(left);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(width);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + boothName.hashCode();
		result = 31 * result + (levelId != null ? levelId.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LocationViewModel that = (LocationViewModel) o;

		return (Double.compare(that.top, top) == 0 && Double.compare(that.height, height) == 0 && Double.compare(that.left, left) == 0 && Double.compare(that.width, width) == 0 && boothId.equals(that.boothId) && boothName.equals(that.boothName) && (levelId != null ? levelId.equals(that.levelId) : that.levelId == null));
	}

	void setMapPositionProvider(MapPositionProvider mapPositionProvider) {
		this.mapPositionProvider = mapPositionProvider;
	}

	/**
	 * Point at the booth's right edge, half the booth height above its top edge.
	 */
	LatLng getNorthEastLatLngAnchor() {
		return mapPositionProvider.fromBoothXYToLatLang(left + width, top - (height / 2));
	}

	/**
	 * The y value is top + 4.5 × height, since height / 0.5 is twice the height; for top 100 and
	 * height 10 it is 145.
	 */
	LatLng getSouthWestLatLngAnchor() {
		return mapPositionProvider.fromBoothXYToLatLang(left, top + (height * 2.5) + (height / 0.5));
	}

	LatLng getNorthEastLatLng() {
		return mapPositionProvider.fromBoothXYToLatLang(left + width, top);
	}

	LatLng getSouthWestLatLng() {
		return mapPositionProvider.fromBoothXYToLatLang(left, top + height);
	}

	/**
	 * Corners run clockwise from top-left with y growing downward. It uses the provider passed in,
	 * not the field, so it works before setMapPositionProvider is called.
	 */
	PolygonOptions createPolygonFromExhibitorBooth(int color, MapPositionProvider mapPositionProvider) {

		LatLng left_top = mapPositionProvider.fromBoothXYToLatLang(left, top);
		LatLng right_top = mapPositionProvider.fromBoothXYToLatLang(left + width, top);
		LatLng right_bottom = mapPositionProvider.fromBoothXYToLatLang(left + width, top + height);
		LatLng left_bottom = mapPositionProvider.fromBoothXYToLatLang(left, top + height);
		return new PolygonOptions().add(left_top, right_top, right_bottom, left_bottom).strokeColor(color).fillColor(color).zIndex(1001);
	}

	boolean isSingleItemAtLocation() {

		return (locationItems.size() == 1);
	}

	boolean isAtleastOneItemAtLocation() {

		return (locationItems.size() > 0);
	}

	/**
	 * Merges only when booth ids match ignoring case; otherwise the call does nothing.
	 */
	void addLocationItem(LocationViewModel locationViewModel) {
		if (StringUtils.equalsIgnoreCase(this.boothId, locationViewModel.boothId)) {
			locationItems.addAll(locationViewModel.locationItems);
		}
	}

	int getNumberOfExhibitors() {
		return (isAtleastOneItemAtLocation()) ? CollectionUtils.countMatches(locationItems, getPredicate(ListType.EXHIBITORS)) : 0;
	}

	int getNumberOfSessions() {
		return (isAtleastOneItemAtLocation()) ? CollectionUtils.countMatches(locationItems, getPredicate(ListType.AGENDA)) : 0;
	}

	@NonNull
	private Predicate getPredicate(final ListType listType) {
		return new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				return (listType == ((LocationItem) object).itemType);
			}
		};
	}

	/**
	 * Maps levelId to a level name by exact id match against StateManager's level list, falling
	 * back to the raw levelId when none matches. The list is fetched on every call.
	 */
	String getLevelName() {

		List<MapLevel> mapLevelList = StateManager.getMapLevels(WelreTorApplication.getInstance());
		for (MapLevel mapLevel : mapLevelList) {
			if (mapLevel.getId().equals(levelId)) return mapLevel.getName();
		}
		return levelId;
	}

	/**
	 * For two sessions and three exhibitors the result is: a space drawn as the session icon, a
	 * space, the session text, a space, a bullet, two spaces with the second drawn as the
	 * exhibitor icon, a space, the exhibitor text. With no items it is empty.
	 */
	Spannable getLocationText(Context context) {
		Spannable spannable;
		if (isAtleastOneItemAtLocation()) {

			SpannableStringBuilder builder = new SpannableStringBuilder();
			spannable = builder;
			int exhibitor = getNumberOfExhibitors();
			int session = getNumberOfSessions();

			if (session > 0) {
				builder.append(" ");
				ImageSpan imageSpan = new ImageSpan(getSessionDrawable(context), ImageSpan.ALIGN_BOTTOM);
				// Set while the builder holds only one space, so the icon replaces that space.
				builder.setSpan(imageSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.append(" ");
				builder.append(getSessionText(context, exhibitor, session));
				builder.append(" ");
			}

			if (session > 0 && exhibitor > 0)
				builder.append("\u2022");

			if (exhibitor > 0) {
				builder.append("  ");
				ImageSpan imageSpan = new ImageSpan(getExhibitorDrawable(context), ImageSpan.ALIGN_BOTTOM);
				String exhibitorString = getExhibitorText(context, exhibitor, session);
				int start = builder.length();
				builder.append(" ");
				builder.append(exhibitorString);
				// start - 1 is the second of the two spaces just appended, so the icon replaces it
				// and the text follows after one more space.
				builder.setSpan(imageSpan, start - 1, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}


		} else {
			spannable = new SpannableString("");
		}

		return spannable;
	}

	/**
	 * With exactly one session and no exhibitors, shows the first item's name instead of a count;
	 * otherwise a plural count resource.
	 */
	private String getSessionText(Context context, int exhibitor, int session) {

		return (session == 1 && exhibitor == 0) ? locationItems.get(0).itemName : (session > 0) ? context.getResources().getQuantityString(R.plurals.microSessions, session, session) : "";
	}

	private String getExhibitorText(Context context, int exhibitor, int session) {

		return (exhibitor == 1 && session == 0) ? locationItems.get(0).itemName : (exhibitor > 0) ? context.getResources().getQuantityString(R.plurals.exhibitors, exhibitor, exhibitor) : "";
	}

	@NonNull
	private Drawable getSessionDrawable(Context context) {
		Drawable d = context.getResources().getDrawable(R.drawable.ic_location_session);
		// ImageSpan draws inside the drawable's bounds, so they are set to its intrinsic size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	@NonNull
	private Drawable getExhibitorDrawable(Context context) {
		Drawable d = context.getResources().getDrawable(R.drawable.ic_location_exhibitor);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	ArrayList<String> getItemIdsForExhibitor() {

		return getItemIdsByListType(ListType.EXHIBITORS);
	}

	ArrayList<String> getItemIdsForSession() {

		return getItemIdsByListType(ListType.AGENDA);
	}

	/**
	 * Ids in item order; an empty list when no item has the given type.
	 */
	private ArrayList<String> getItemIdsByListType(ListType listType) {

		ArrayList<String> idsAtLocationForListType = new ArrayList<>();
		if (isAtleastOneItemAtLocation()) {
			int size = locationItems.size();
			for (int index = 0; index < size; index++) {
				LocationItem locationItem = locationItems.get(index);
				if (locationItem.itemType == listType) {
					idsAtLocationForListType.add(locationItem.itemId);
				}
			}
		}
		return idsAtLocationForListType;
	}

	/**
	 * Returns exhibitor names and then session names, each joined with ", " in item order and
	 * highlighted; items of other types are skipped. With no items both entries are null.
	 */
	Spannable[] getExhibitorAndSessionTexts(String filter) {

		Spannable[] spannables;
		if (isAtleastOneItemAtLocation()) {
			StringBuilder exhibitorSB = new StringBuilder();
			StringBuilder sessionSB = new StringBuilder();
			int size = locationItems.size();

			for (int index = 0; index < size; index++) {
				LocationItem locationItem = locationItems.get(index);

				if (locationItem.itemType == ListType.AGENDA) {
					if (sessionSB.length() > 0)
						sessionSB.append(", ");
					sessionSB.append(locationItem.itemName);
				} else if (locationItem.itemType == ListType.EXHIBITORS) {
					if (exhibitorSB.length() > 0)
						exhibitorSB.append(", ");
					exhibitorSB.append(locationItem.itemName);
				}
			}
			spannables = new Spannable[]{generateHighlightSpan(exhibitorSB.toString(), filter), generateHighlightSpan(sessionSB.toString(), filter)};
		} else {
			spannables = new Spannable[2];
		}
		return spannables;
	}

	private Spannable generateHighlightSpan(String originalText, String filter) {

		Spannable highlighted = new SpannableString(originalText);

		// Searches the lower-cased text and restarts one character past each hit, so overlapping
		// matches are highlighted too; filter "aa" in "aaa" marks ranges 0–2 and 1–3.
		for (int index = originalText.toLowerCase().indexOf(filter.toLowerCase()); index >= 0; index = originalText.toLowerCase().indexOf(filter.toLowerCase(), index + 1)) {
			int spanStart = index;
			int spanEnd = index + filter.length();
			highlighted.setSpan(new BackgroundColorSpan(0x33529ccf), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return highlighted;
	}


	/**
	 * One exhibitor or session at the booth; as a non-static inner class it holds its enclosing
	 * model, which is serialized along with it.
	 */
	class LocationItem implements Serializable {

		String itemId;
		String itemName;
		ListType itemType;

		LocationItem(String itemId, String itemName, ListType itemType) {
			this.itemId = itemId;
			this.itemName = itemName;
			this.itemType = itemType;
		}
	}

	/**
	 * Each index constant is the position of its column in PROJECTION, so reordering PROJECTION
	 * requires changing the constants to match.
	 */
	interface ExhibitorBoothListQuery {

		String[] PROJECTION = {"booth._id", "booth.id", "booth.left", "booth.top", "booth.width", "booth.height", "booth.level_id", "booth.booth_name", "items.name", "items.id", "list.type"};

		int _ID = 0;
		int BOOTH_ID = 1;
		int LEFT = 2;
		int TOP = 3;
		int WIDTH = 4;
		int HEIGHT = 5;
		int LEVEL_ID = 6;
		int BOOTH_NAME = 7;
		int ITEM_NAME = 8;
		int ITEM_ID = 9;
		int TYPE = 10;
	}
}
