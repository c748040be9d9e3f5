/*
 * Stand-in for the Umeng push service's registration callback (com.umeng.message).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
