package com.symevik.remes.interfaces;

/**
 * Confirm in an input dialog; gets the value typed.
 */
public interface OnDialogConfirmClickListener {
    /**
     * value is passed as typed; checking it is up to the implementer.
     */
    void onDialogConfirmClick(String value);
}
