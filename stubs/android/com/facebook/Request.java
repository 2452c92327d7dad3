package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook Android SDK 3 Request: no Graph API is called. A "me" request
 * answers, later on the main thread, with the account its Session is signed in as, or with a
 * null user when that session is not open.
 */
public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Returns nothing, unlike the SDK, which returns the running RequestAsyncTask.
     */
    public void executeAsync() {
        final GraphUser user = session != null && session.isOpened()
                ? new GraphUser(session.getAccount()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(user, new Response());
                }
            }
        });
    }
}
