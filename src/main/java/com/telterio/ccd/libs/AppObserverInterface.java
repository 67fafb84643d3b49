/*
 * Callbacks that AppObserverManager invokes on login and logout.
 */
package com.telterio.ccd.libs;

public interface AppObserverInterface {
    void onUserLogin();
    void onUserLogout(String show);
}
