package me.welretor.ui.map;

/**
 * A square of the wayfinding grid (x, y), as WayfinderDijkstraImpl walks it and WayfindingMapFragment draws it.
 */
public class Coordinate {

	/**
	 * Equal x and y mean equal coordinates, so instances can key hash maps and sets used for grid
	 * squares.
	 */
	private final int x;
	private final int y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Coordinate)) {
			return false;
		}
		Coordinate other = (Coordinate) o;
		return x == other.x && y == other.y;
	}

	@Override
	public int hashCode() {
		// Equal coordinates always hash alike; e.g. (1, 2) gives 33. (0, 31) and (1, 0) both give
		// 31, which only slows lookups.
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return "Coordinate{" + x + ", " + y + '}';
	}
}
