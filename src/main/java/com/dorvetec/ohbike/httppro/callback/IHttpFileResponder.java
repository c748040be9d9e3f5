/*
 * Receives a downloaded file, or an error message, for a numbered request.
 */
package com.dorvetec.ohbike.httppro.callback;

import android.content.Context;

import java.io.File;

public interface IHttpFileResponder {
    void callback(int cmd, File file, Context context);

    void loadError(int cmd, String error);
}
