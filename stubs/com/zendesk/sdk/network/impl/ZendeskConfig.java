/*
 * Stand-in for the Zendesk support SDK (com.zendesk), which no registry serves: a small working
 * desk kept in memory by ZendeskConfig.INSTANCE.  This keeps the identity, the
 * custom fields and the push identifier, and hands out the desk's providers.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    private Identity identity;
    private List<CustomField> customFields = new ArrayList<CustomField>();
    private String pushIdentifier;

    public ProviderStore provider() {
        return providerStore;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void enablePushWithIdentifier(String identifier, ZendeskCallback<PushRegistrationResponse> callback) {
        if (identifier == null || identifier.isEmpty()) {
            callback.onError(new ErrorResponse("no push identifier"));
            return;
        }
        pushIdentifier = identifier;
        callback.onSuccess(new PushRegistrationResponse(identifier));
    }

    public void disablePush(String identifier, ZendeskCallback<Void> callback) {
        if (pushIdentifier == null || !pushIdentifier.equals(identifier)) {
            callback.onError(new ErrorResponse("not registered: " + identifier));
            return;
        }
        pushIdentifier = null;
        callback.onSuccess(null);
    }

    /** The identifier registered for push, or null. */
    public String getPushIdentifier() {
        return pushIdentifier;
    }
}
