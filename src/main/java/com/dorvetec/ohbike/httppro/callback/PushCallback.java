/*
 * Receives a push message's text, or a ticket id with its tags.
 */
package com.dorvetec.ohbike.httppro.callback;

public interface PushCallback {
    void onPushCustomSuccess(String msg);

    void onPushToTicketPage(String ticketId, String[] tag);
}
