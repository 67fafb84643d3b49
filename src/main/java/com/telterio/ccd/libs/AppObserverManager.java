/*
 * Keeps a static, weakly keyed set of observers and calls each one on login or logout.
 */
package com.telterio.ccd.libs;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class AppObserverManager {

    /**
     * Keys are held weakly, so an observer no longer referenced elsewhere drops out without
     * unregister; the Void values are unused.
     */
    public static WeakHashMap<AppObserverInterface, Void> observerInterface = new WeakHashMap<>();

    public static void register(AppObserverInterface observer) {
        observerInterface.put(observer, null);
    }

    public static void unregister(AppObserverInterface observer) {
        observerInterface.remove(observer);
    }

    public static void notifyUserLogout(Context context,String show) {
        // Iterates over a snapshot copy, so an observer may unregister during its callback.
        ArrayList<AppObserverInterface> observers = new ArrayList<AppObserverInterface>(observerInterface.keySet());
        for (AppObserverInterface observer : observers) {
            observer.onUserLogout(show);
        }
    }
    public static void notifyUserLogin(Context context) {
        // The broadcast action is the package name plus ".circlechange", and it is sent before any
        // observer runs.
        Intent unreadIntent = new Intent(context.getPackageName() + ".circlechange");
        context.sendBroadcast(unreadIntent);
        ArrayList<AppObserverInterface> observers = new ArrayList<AppObserverInterface>(observerInterface.keySet());
        for (AppObserverInterface observer : observers) {
            observer.onUserLogin();
        }
    }
}
