/*
 * Stand-in for the Umeng push service's PushAgent (com.umeng.message), which no registry serves.
 * enable(callback) registers the device and answers a registration id it makes; the aliases set
 * are kept; the message handler the app sets is handed each message delivered to the agent.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private String registrationId = "";
    private final Map<String, String> aliases = new HashMap<String, String>();
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** The service counts the app's starts; nothing here needs them. */
    public void onAppStart() {
    }

    public void enable(IUmengRegisterCallback callback) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onRegistered(registrationId);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setAlias(String alias, String type) {
        aliases.put(type, alias);
    }

    public void setExclusiveAlias(String alias, String type) {
        aliases.put(type, alias);
    }

    public void deleteAlias(String alias, String type) {
        if (alias.equals(aliases.get(type))) {
            aliases.remove(type);
        }
    }

    /** The alias of the given type, or null when none is set. */
    public String getAlias(String type) {
        return aliases.get(type);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Delivers one message to the handler the app set, as the push service does. */
    public void deliver(UMessage message) {
        if (messageHandler != null) {
            messageHandler.handleMessage(context, message);
        }
    }
}
