/*
 * Stand-in for the Zendesk support SDK (com.zendesk), which no registry serves: a small working
 * desk kept in memory by ZendeskConfig.INSTANCE.  This creates support tickets.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.service.ZendeskCallback;

public interface RequestProvider {
    void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback);
}
