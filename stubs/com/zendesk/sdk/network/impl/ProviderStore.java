/*
 * Stand-in for the Zendesk support SDK (com.zendesk), which no registry serves: a small working
 * desk kept in memory by ZendeskConfig.INSTANCE.  This is the desk itself: the
 * attachments uploaded, each under a token made for it, and the tickets created, each under a new id.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProviderStore implements UploadProvider, RequestProvider {
    private final Map<String, File> attachments = new LinkedHashMap<String, File>();
    private final List<CreateRequest> requests = new ArrayList<CreateRequest>();

    public UploadProvider uploadProvider() {
        return this;
    }

    public RequestProvider requestProvider() {
        return this;
    }

    @Override
    public synchronized void uploadAttachment(String fileName, File file, String mimeType, ZendeskCallback<UploadResponse> callback) {
        if (file == null || !file.isFile() || file.length() == 0) {
            callback.onError(new ErrorResponse("no file to upload: " + fileName));
            return;
        }
        String token = UUID.randomUUID().toString();
        attachments.put(token, file);
        callback.onSuccess(new UploadResponse(token));
    }

    @Override
    public synchronized void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        if (request.getAttachments() != null) {
            for (String token : request.getAttachments()) {
                if (!attachments.containsKey(token)) {
                    callback.onError(new ErrorResponse("unknown attachment: " + token));
                    return;
                }
            }
        }
        request.setId(String.valueOf(requests.size() + 1));
        requests.add(request);
        callback.onSuccess(request);
    }

    /** The file stored under an upload token, or null. */
    public synchronized File getAttachment(String token) {
        return attachments.get(token);
    }

    /** The tickets created so far, oldest first. */
    public synchronized List<CreateRequest> getRequests() {
        return new ArrayList<CreateRequest>(requests);
    }
}
