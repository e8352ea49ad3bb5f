// Stand-in for the Google Maps SDK class of this name (no Play services renderer on this host): a tile overlay the
// map holds until removed. Nothing is drawn here, so no tile is asked of its provider.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;

    // Not in the SDK: GoogleMap.addTileOverlay makes it and adds it to the map's list.
    public TileOverlay(List<TileOverlay> owner) {
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
