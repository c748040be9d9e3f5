/*
 * Stand-in for the Zendesk support SDK (com.zendesk), which no registry serves: a small working
 * desk kept in memory by ZendeskConfig.INSTANCE.  This is who asks for support.
 */
package com.zendesk.sdk.model.access;

public interface Identity {
}
