// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics, a crash-reporting service that
// needs Google's backend and the Firebase Gradle setup. This one reports nothing; it only keeps the
// user id it is given.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Stored only, unlike Crashlytics, which attaches it to reports.
     */
    public void setUserId(String identifier) {
        userId = identifier;
    }
}
