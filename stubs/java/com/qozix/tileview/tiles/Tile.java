/*
 * Stand-in for com.qozix.tileview.tiles.Tile of the TileView library (com.qozix:tileview 2.x),
 * which no package registry serves. Written from this project's callers
 * (utils.BitmapProviderPicasso); not the library's code.
 */
package com.qozix.tileview.tiles;

/**
 * One tile of a detail level: its column and row in that level's grid, and the level's data
 * (for this project a file path pattern with two %d, filled with column and row).
 */
public class Tile {
    private final int column;
    private final int row;
    private final Object data;

    public Tile(int column, int row, Object data) {
        this.column = column;
        this.row = row;
        this.data = data;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Object getData() {
        return data;
    }
}
