/*
 * Finds a walkable route between two booths on a square grid that is 1000 / opt cells on each
 * side. findPath first rebuilds navGrid by marking every booth's rectangle, widened by
 * boothPadding, as blocked. It then picks an open cell next to each booth's centre and floods
 * outward from the start in breadth-first order over the four neighbours, storing each cell's
 * predecessor in a parallel grid. Last, it follows those predecessors back from the end. navGrid
 * is instance state replaced on every call, so findClosestOpenSquare only works after
 * generateNavigationGrid has run; opt is static and shared by all instances.
 */
package me.welretor.ui.map;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class WayfinderDijkstraImpl implements Wayfinder {

	//A navigation grid point is added every opt number of points
	private static int opt = 1;
	/**
	 * Indexed [x][y]; true marks a cell covered by a booth or its padding, false a cell the route
	 * may use.
	 */
	private boolean[][] navGrid;

	/**
	 * Given in map units and divided by opt with integer division, so a padding of 2 with opt 3
	 * becomes 0 cells.
	 */
	private int boothPadding = 2;

	public static int getOpt() {
		return opt;
	}

	/**
	 * Changes grid resolution for every instance on their next findPath; opt must be positive,
	 * since each 1000 / opt would throw ArithmeticException for zero.
	 */
	public static void setOpt(int opt) {
		WayfinderDijkstraImpl.opt = opt;
	}

	public int getBoothPadding() {
		return boothPadding;
	}

	public void setBoothPadding(int boothPadding) {
		this.boothPadding = boothPadding;
	}

	/**
	 * A null grid entry means the cell was never reached; a non-null entry means it was queued,
	 * with prevLoc the cell it was reached from, and visited becomes true once its neighbours have
	 * been queued.
	 */
	private class PathGridItem {
		private boolean visited;
		private Coordinate prevLoc;

		private PathGridItem(boolean visited, Coordinate prevLoc) {
			this.visited = visited;
			this.prevLoc = prevLoc;
		}
	}

	@Override
	public List<Coordinate> findPath(LocationViewModel startBooth, LocationViewModel endBooth,
			Collection<LocationViewModel> allBooths) {
		// Must come first, because findClosestOpenSquare reads the freshly built navGrid.
		generateNavigationGrid(allBooths);

		Coordinate startLoc = findClosestOpenSquare(startBooth);
		Coordinate endLoc = findClosestOpenSquare(endBooth);

		Queue<Coordinate> queue = new LinkedList<Coordinate>();
		queue.add(startLoc);

		// One entry per navigation cell, for example 1000 by 1000 with opt 1 or 250 by 250 with
		// opt 4.
		PathGridItem[][] pathGrid = new PathGridItem[1000 / opt][1000 / opt];
		// The start has no predecessor; the walk back below stops on its coordinates before it
		// would read this null prevLoc.
		pathGrid[startLoc.getX()][startLoc.getY()] = new PathGridItem(false, null);

		boolean stop = false;

		Coordinate fin = null;
		Coordinate current;
		// The queue is first in, first out, so cells leave it in order of step count and the first
		// time the end is dequeued it has been reached by a fewest-steps route.
		while (!stop && !queue.isEmpty()) {
			current = queue.remove();
			if (pathGrid[current.getX()][current.getY()] != null
					&& pathGrid[current.getX()][current.getY()].visited)
				continue;

			// Compared by value, since every queued Coordinate is a new object.
			if (current.getX() == endLoc.getX() && current.getY() == endLoc.getY()) {
				stop = true;
				fin = current;
				break;
			}

			// A neighbour is queued only if it is inside the grid, unblocked and never reached;
			// filling its pathGrid entry now keeps it from being queued twice. The order down, up,
			// left, right decides which of several equally short routes wins.
			if (current.getY() < 1000 / opt - 1 && !navGrid[current.getX()][current.getY() + 1] &&
					pathGrid[current.getX()][current.getY() + 1] == null) {
				pathGrid[current.getX()][current.getY() + 1] =
						new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX(), current.getY() + 1));
			}

			if (current.getY() > 0 && !navGrid[current.getX()][current.getY() - 1] &&
					pathGrid[current.getX()][current.getY() - 1] == null) {
				pathGrid[current.getX()][current.getY() - 1] =
						new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX(), current.getY() - 1));
			}

			if (current.getX() > 0 && !navGrid[current.getX() - 1][current.getY()] &&
					pathGrid[current.getX() - 1][current.getY()] == null) {
				pathGrid[current.getX() - 1][current.getY()] =
						new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX() - 1, current.getY()));
			}

			if (current.getX() < 1000 / opt - 1 && !navGrid[current.getX() + 1][current.getY()] &&
					pathGrid[current.getX() + 1][current.getY()] == null) {
				pathGrid[current.getX() + 1][current.getY()] =
						new PathGridItem(false, new Coordinate(current.getX(), current.getY()));
				queue.add(new Coordinate(current.getX() + 1, current.getY()));
			}

			// Marked only after all four neighbours are handled, so the visited check above skips
			// any later copy of this cell.
			pathGrid[current.getX()][current.getY()].visited = true;
		}

		List<Coordinate> path;
		// fin stays null when the queue empties without reaching the end, meaning the end is
		// walled off.
		if (fin != null) {
			path = new ArrayList<Coordinate>();
			Coordinate pathSegment = fin;

			//walk back from the finish; the start square itself is not added
			while (pathSegment.getX() != startLoc.getX() || pathSegment.getY() != startLoc.getY()) {
				// Cells are appended from the end backwards, so the list runs end to start; for
				// start (0,0) and end (2,0) it holds (2,0) then (1,0).
				path.add(pathSegment);
				pathSegment = pathGrid[pathSegment.getX()][pathSegment.getY()].prevLoc;
			}
		} else {
			// An empty list signals that no route exists.
			path = new ArrayList<Coordinate>(0);
		}

		return path;
	}

	/**
	 * Left and top are floored and right and bottom ceiled, then widened by pad on each side; with
	 * opt 1, left 10, width 4 and boothPadding 2, columns 8 through 15 are blocked.
	 */
	private void generateNavigationGrid(Collection<LocationViewModel> allBooths) {
		int[] dims = { 1000 / opt, 1000 / opt };
		int pad = boothPadding / opt;
		navGrid = new boolean[dims[0]][dims[1]];
		for (boolean[] row : navGrid)
			Arrays.fill(row, false);

		for (LocationViewModel booth : allBooths) {
			int left = (int)Math.floor(booth.left / opt);
			int right = (int)Math.ceil((booth.left + booth.width) / opt);
			int top = (int)Math.floor(booth.top / opt);
			int bottom = (int)Math.ceil((booth.top + booth.height) / opt);
			for (int x = left - pad; x < right + pad; ++x) {
				for (int y = top - pad; y < bottom + pad; ++y) {
					// Cells with a negative index or an index of 1000 or more are skipped, so
					// padding that runs past the map edge is dropped instead of indexing out of
					// the array.
					if (x >= 0 && x < 1000 && y >= 0 && y < 1000)
						navGrid[x][y] = true;
				}
			}
		}
	}

	/**
	 * Starts at the booth's centre cell and, at growing distance, checks right first, then left,
	 * down and up, returning the first open one. Only the two axes through the centre are
	 * searched, and the centre cell itself is never returned; if the centre is (50,50) and (51,50)
	 * is open, the loop never runs and (51,50) comes back.
	 */
	private Coordinate findClosestOpenSquare(LocationViewModel booth) {
		int boothX = (int)Math.round((booth.left + booth.width/2.0) / opt);
		int boothY = (int)Math.round((booth.top + booth.height/2.0) / opt);
		int dist = 1;
		while (navGrid[boothX + dist][boothY]) {
			if (! navGrid[boothX - dist][boothY])
				return new Coordinate(boothX - dist, boothY);
			if (! navGrid[boothX][boothY + dist])
				return new Coordinate(boothX, boothY + dist);
			if (! navGrid[boothX][boothY - dist])
				return new Coordinate(boothX, boothY - dist);
			++dist;
		}

		return new Coordinate(boothX + dist, boothY);
	}
}
