package com.symevik.remes.interfaces;

/**
 * Confirm in a notice dialog (exit, delete, quit group ...).
 */
public interface OnExitListener {
    /**
     * No arguments: the implementer must already know which action the dialog confirms.
     */
    void onExit();
}
