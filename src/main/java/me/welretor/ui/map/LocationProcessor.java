/*
 * Turns a cursor of booth-item rows into booth view models grouped by level name, and answers text
 * searches over them. createLocationViewModelListByLevel must run first: it reads the cursor to
 * its end, merges rows that share a booth id, and stores the grouping in
 * mLevelToLocationViewModelMap, which both filter methods read. Both filters match a query against
 * booth names and item names, then regroup the hits by level. Every level-keyed map here except
 * the empty fallback is a TreeMap ordered by MapLevelComparator, so known levels follow their
 * display order and unknown ones come after.
 */
package me.welretor.ui.map;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import me.welretor.model.MapLevel;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

class LocationProcessor {

	/**
	 * Rows are read from the cursor's current position onward with moveToNext; the cursor is never
	 * moved back to the start first.
	 */
	private Cursor mAllBoothCursor;
	/**
	 * Filled only by createLocationViewModelListByLevel and empty until then, so filters called
	 * earlier return empty maps.
	 */
	private Map<String, List<LocationViewModel>> mLevelToLocationViewModelMap;
	private MapLevelComparator mMapLevelComparator;

	LocationProcessor(Cursor allBoothCursor, List<MapLevel> mapLevelList) {

		mAllBoothCursor = allBoothCursor;
		mMapLevelComparator = new MapLevelComparator(mapLevelList);
		mLevelToLocationViewModelMap = new TreeMap<String, List<LocationViewModel>>(mMapLevelComparator);
	}

	Map<String, List<LocationViewModel>> createLocationViewModelListByLevel() {

		// Keyed by booth id so that rows for the same booth fold into one model; the TreeMap also
		// sets a booth-id order, which the stable level sort below keeps within each level.
		Map<String, LocationViewModel> boothToLocationViewModelMap = new TreeMap<>();
		while (mAllBoothCursor.moveToNext()) {

			LocationViewModel locationViewModel = new LocationViewModel(mAllBoothCursor);
			if (boothToLocationViewModelMap.containsKey(locationViewModel.boothId)) {
				boothToLocationViewModelMap.get(locationViewModel.boothId).addLocationItem(locationViewModel);
			} else {
				// A booth is kept only if the first row seen for its id has a non-empty name; if
				// it is dropped, the next row with that id is tested again as new.
				if (!locationViewModel.boothName.isEmpty()) {
					boothToLocationViewModelMap.put(locationViewModel.boothId, locationViewModel);
				}
			}
		}

		List<LocationViewModel> locationViewModels = new ArrayList<>(boothToLocationViewModelMap.values());
		locationViewModelToLevelName(locationViewModels, mLevelToLocationViewModelMap);
		// A new TreeMap holding the same list objects as the field, so a list shared by both
		// reflects changes made through either.
		Map<String, List<LocationViewModel>> levelToLocationMap = new TreeMap<>(mMapLevelComparator);
		levelToLocationMap.putAll(mLevelToLocationViewModelMap);
		return levelToLocationMap;
	}

	private void locationViewModelToLevelName(List<LocationViewModel> locationViewModels, Map<String, List<LocationViewModel>> levelToLocationViewModelMap) {

		// Stable sort by resolved level name, so booths on one level keep their incoming order;
		// getLevelName repeats its level lookup on every comparison.
		Collections.sort(locationViewModels, new Comparator<LocationViewModel>() {
			@Override
			public int compare(LocationViewModel o1, LocationViewModel o2) {
				return o1.getLevelName().compareTo(o2.getLevelName());
			}
		});

		// Lists are appended to, not replaced. Keys are matched through the map's comparator, so
		// for the TreeMaps used here, known level names that differ only in case share one entry.
		for (LocationViewModel locationViewModel : locationViewModels) {
			if (levelToLocationViewModelMap.containsKey(locationViewModel.getLevelName())) {
				levelToLocationViewModelMap.get(locationViewModel.getLevelName()).add(locationViewModel);
			} else {
				List<LocationViewModel> locationAtLevels = new ArrayList<>();
				locationAtLevels.add(locationViewModel);
				levelToLocationViewModelMap.put(locationViewModel.getLevelName(), locationAtLevels);
			}
		}
	}

	Map<String, List<LocationViewModel>> filterByLevelForWayfinding(final String filter, String levelName, LocationViewModel excludedLocation) {

		Map<String, List<LocationViewModel>> map;
		if (mLevelToLocationViewModelMap.containsKey(levelName)) {
			// Copied so that removing the excluded booth leaves the stored level list intact;
			// remove relies on LocationViewModel.equals, which ignores items.
			List<LocationViewModel> locationsToFilter = new ArrayList<>(mLevelToLocationViewModelMap.get(levelName));
			locationsToFilter.remove(excludedLocation);
			map = filterLocations(filter, locationsToFilter);
		} else {
			// An unknown level gives an empty, unordered map rather than null.
			map = new HashMap<>();
		}
		return map;
	}

	Map<String, List<LocationViewModel>> filterAllLocations(final String filter) {

		List<LocationViewModel> locationsToFilter = new ArrayList<>();
		// Flattened in level display order.
		for (List<LocationViewModel> locationViewModelList : mLevelToLocationViewModelMap.values()) {
			locationsToFilter.addAll(locationViewModelList);
		}
		return filterLocations(filter, locationsToFilter);
	}

	private Map<String, List<LocationViewModel>> filterLocations(final String filter, List<LocationViewModel> locationsToFilter) {

		// Insertion order sets the output order within a level: booths matched only by name come
		// first, then booths matched by item.
		Set<LocationViewModel> filteredLocationViewModel = new LinkedHashSet<>();

		// Filters according to booth Names
		CollectionUtils.select(locationsToFilter, new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				LocationViewModel locationViewModel = (LocationViewModel) object;
				return StringUtils.containsIgnoreCase(locationViewModel.boothName, filter);
			}
		}, filteredLocationViewModel);

		// Filters according to Item Names
		for (LocationViewModel locationViewModel : locationsToFilter) {
			List<LocationViewModel.LocationItem> matchingItems = new ArrayList<>();
			CollectionUtils.select(locationViewModel.locationItems, new Predicate() {

				@Override
				public boolean evaluate(Object object) {
					LocationViewModel.LocationItem locationItem = (LocationViewModel.LocationItem) object;
					return StringUtils.containsIgnoreCase(locationItem.itemName, filter);
				}
			}, matchingItems);

			if (!matchingItems.isEmpty()) {
				// Matching items sort ahead of the others and among themselves by case-sensitive
				// name; non-matching items compare equal and keep their order because the sort is
				// stable. Example: filter "an" on [Zed, banana, Andy] gives [Andy, banana, Zed].
				Collections.sort(locationViewModel.locationItems, new Comparator<LocationViewModel.LocationItem>() {
					@Override
					public int compare(LocationViewModel.LocationItem o1, LocationViewModel.LocationItem o2) {
						if (StringUtils.containsIgnoreCase(o1.itemName, filter) && StringUtils.containsIgnoreCase(o2.itemName, filter)) {
							return o1.itemName.compareTo(o2.itemName);
						} else if (StringUtils.containsIgnoreCase(o1.itemName, filter) && !StringUtils.containsIgnoreCase(o2.itemName, filter)) {
							return -1;
						} else if (!StringUtils.containsIgnoreCase(o1.itemName, filter) && StringUtils.containsIgnoreCase(o2.itemName, filter)) {
							return 1;
						} else {
							return 0;
						}
					}
				});

				// Removing and re-adding moves a booth that also matched by name to the end, so
				// all booths with matching items follow those matched by name alone.
				if (filteredLocationViewModel.contains(locationViewModel)) {
					filteredLocationViewModel.remove(locationViewModel);
				}

				filteredLocationViewModel.add(locationViewModel);
			}
		}

		Map<String, List<LocationViewModel>> filterMap = new TreeMap<>(mMapLevelComparator);
		// Regrouping sorts by level name stably, so the order built above holds within each level.
		locationViewModelToLevelName(new ArrayList<>(filteredLocationViewModel), filterMap);
		return filterMap;
	}


	/**
	 * Orders level names by the display order of the MapLevel whose name matches ignoring case. A
	 * name with a matching MapLevel comes before one without, and two unmatched names compare as
	 * case-sensitive strings.
	 */
	private class MapLevelComparator implements Comparator<String> {

		private List<MapLevel> mapLevelList;

		MapLevelComparator(List<MapLevel> mapLevelList) {
			this.mapLevelList = mapLevelList;
		}

		@Override
		public int compare(final String o1, final String o2) {

			// Each comparison searches the level list linearly for both names.
			MapLevel level1 = (MapLevel) CollectionUtils.find(mapLevelList, new Predicate() {
				@Override
				public boolean evaluate(Object object) {
					return StringUtils.equalsIgnoreCase(((MapLevel) object).getName(), o1);
				}
			});

			MapLevel level2 = (MapLevel) CollectionUtils.find(mapLevelList, new Predicate() {
				@Override
				public boolean evaluate(Object object) {
					return StringUtils.equalsIgnoreCase(((MapLevel) object).getName(), o2);
				}
			});

			if (level1 == null || level2 == null) {
				if (level1 != null) {
					return -1;
				}
				if (level2 != null) {
					return 1;
				}
				return o1.compareTo(o2);
			}

			// Example: display orders 2 and 5 give -3, so the first level sorts earlier; equal
			// orders give 0, which a TreeMap treats as one key.
			return (level1.getDisplayOrder() - level2.getDisplayOrder());
		}
	}

}
