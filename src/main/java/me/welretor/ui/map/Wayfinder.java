package me.welretor.ui.map;

import java.util.Collection;
import java.util.List;

/**
 * Finds a walking path between two booths of a map level, around all the booths of that level.
 */
public interface Wayfinder {

	/**
	 * @return the squares of the path from the start booth to the end booth, from the end backwards,
	 * or an empty list when there is no path.
	 */
	List<Coordinate> findPath(LocationViewModel startBooth, LocationViewModel endBooth,
			Collection<LocationViewModel> allBooths);
}
