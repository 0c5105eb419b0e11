/*
 * Keeps one shared list of (type, handler) pairs and calls each matching handler when a type is
 * broadcast. Handlers are compared by identity, so the same object must be passed to
 * removeObserver as to registerObserver, or it stays registered and keeps receiving.
 */
package com.dorvilia.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide messages: observers register per type and get each broadcast synchronously, on the
 * broadcaster's thread.
 */
public class CerGlobeMsgCenter {

    public enum CerGlobeMsgType {
        CHANGE_CITY, UPDATE_HOTEL_DATE, UPDATE_HOTEL_TYPE, CHOOSE_ROOM, CHOOSE_NUM, CHOOSE_ID_TYPE,
        SELECT_COUPON, CLOCE_ACTIVITY, UPDATE_USER_CENTER, VALID_CODE_SUCC, WITHDRAW_SUCC,
        CHANGE_LIKE_STATUS, ADD_ARTICLE_VIEWS
    }

    public interface CerGlobeMsgHandler {
        void onGlobeMsg(CerGlobeMsgType msgType, Object msg);
    }

    private static class Observer {
        CerGlobeMsgType type;
        CerGlobeMsgHandler handler;

        Observer(CerGlobeMsgType type, CerGlobeMsgHandler handler) {
            this.type = type;
            this.handler = handler;
        }
    }

    private static CerGlobeMsgCenter mInstance = null;

    private List<Observer> mObservers = new ArrayList<Observer>();

    public static CerGlobeMsgCenter getInstance() {
        if (mInstance == null) {
            mInstance = new CerGlobeMsgCenter();
        }
        return mInstance;
    }

    /**
     * A pair already present is not added again, so a handler is called once per broadcast of a
     * type however often it registers.
     */
    public void registerObserver(CerGlobeMsgType type, CerGlobeMsgHandler handler) {
        for (Observer observer : mObservers) {
            if (observer.type == type && observer.handler == handler) {
                return;
            }
        }
        mObservers.add(new Observer(type, handler));
    }

    public void registerObserverList(CerGlobeMsgType[] types, CerGlobeMsgHandler handler) {
        for (CerGlobeMsgType type : types) {
            registerObserver(type, handler);
        }
    }

    public void removeObserver(CerGlobeMsgHandler handler) {
        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            if (mObservers.get(i).handler == handler) {
                mObservers.remove(i);
            }
        }
    }

    public void removeObserver(CerGlobeMsgType type, CerGlobeMsgHandler handler) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            if (mObservers.get(i).type == type && mObservers.get(i).handler == handler) {
                mObservers.remove(i);
            }
        }
    }

    public void broadcastMsg(CerGlobeMsgType type) {
        broadcastMsg(type, null);
    }

    public void broadcastMsg(CerGlobeMsgType type, Object msg) {
        // Iterates over a copy so handlers may register or remove during dispatch; the contains
        // check skips one removed earlier in the same broadcast, and one added during it waits for
        // the next.
        for (Observer observer : new ArrayList<Observer>(mObservers)) {
            if (observer.type == type && mObservers.contains(observer)) {
                observer.handler.onGlobeMsg(type, msg);
            }
        }
    }
}
