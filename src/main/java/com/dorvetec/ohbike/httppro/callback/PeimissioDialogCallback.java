/*
 * One no-argument method that a caller invokes to notify its listener.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface PeimissioDialogCallback {
    void onPeimissioDialogCallback();
}
