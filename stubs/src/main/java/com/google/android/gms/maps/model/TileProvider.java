// Stand-in for the Google Maps SDK interface of this name (no Play services renderer on this host): the source of a
// tile overlay's tiles (the real maps-utils HeatmapTileProvider implements it).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
