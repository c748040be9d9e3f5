/*
 * Stand-in for the Zendesk support SDK (com.zendesk), which no registry serves: a small working
 * desk kept in memory by ZendeskConfig.INSTANCE.  This is an identity signed by the app's server.
 */
package com.zendesk.sdk.model.access;

public class JwtIdentity implements Identity {
    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }
}
