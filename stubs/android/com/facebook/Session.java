package com.facebook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the Facebook Android SDK 3 Session: a sign-in service is not rebuilt here. Opening
 * a session signs in at once, with no dialog or token, as the account read from
 * stubs/android/facebook-account.properties (a path relative to the working directory, else
 * facebook-account.properties at the class path root). Each state change is told to the callbacks that UiLifecycleHelper registers.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    static final String ACCOUNT_FILE = "stubs/android/facebook-account.properties";

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private Map<String, String> account;

    public static Session getActiveSession() {
        return activeSession;
    }

    /** The active session, made when there is none yet. */
    static Session getOrCreateActiveSession() {
        if (activeSession == null) {
            activeSession = new Session();
        }
        return activeSession;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final void closeAndClearTokenInformation() {
        if (state != SessionState.CLOSED) {
            account = null;
            setState(SessionState.CLOSED);
        }
    }

    /** Signs the active session in (LoginButton's click); an open session stays as it is. */
    public static void openActiveSession() {
        getOrCreateActiveSession().open();
    }

    private void open() {
        if (!state.isOpened()) {
            account = readAccountFile();
            setState(SessionState.OPENED);
        }
    }

    /** The signed-in account, null while the session is not open. */
    Map<String, String> getAccount() {
        return account;
    }

    void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }

    private static Map<String, String> readAccountFile() {
        Properties properties = new Properties();
        try {
            File file = new File(ACCOUNT_FILE);
            InputStream in = file.isFile() ? new FileInputStream(file)
                    : Session.class.getResourceAsStream("/" + file.getName());
            if (in == null) {
                throw new IllegalStateException(ACCOUNT_FILE + " not found");
            }
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        return values;
    }
}
