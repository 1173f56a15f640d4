/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.Tile), which no registry serves at
 * that API. A plain value: one tile image's size and encoded bytes; the stand-in map draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
