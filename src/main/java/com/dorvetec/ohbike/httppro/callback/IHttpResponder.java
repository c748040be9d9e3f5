/*
 * Receives a request's text reply or error, keyed by the caller's tag.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface IHttpResponder {
    void callback(int tag, String data);

    void loadError(int tag, String errorInfo);
}
