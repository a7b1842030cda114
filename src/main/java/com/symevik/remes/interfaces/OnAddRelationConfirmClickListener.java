package com.symevik.remes.interfaces;

/**
 * Confirm in the relation name dialog; gets the text typed.
 */
public interface OnAddRelationConfirmClickListener {
    /**
     * relation is passed as typed; any empty check is up to the implementer.
     */
    void OnAddRelationConfirmClick(String relation);
}
