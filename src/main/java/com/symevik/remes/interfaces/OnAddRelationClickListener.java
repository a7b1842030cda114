package com.symevik.remes.interfaces;

/**
 * Tap on the "add relation" tile of a relation list.
 */
public interface OnAddRelationClickListener {
    /**
     * No argument: the tile is not tied to any row of the list.
     */
    void onAddRelationClick();
}
