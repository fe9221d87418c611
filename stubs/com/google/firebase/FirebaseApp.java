// Stand-in for Firebase's FirebaseApp (com.google.firebase), because the served Firebase libraries
// need AndroidX, which clashes with the support library and play-services 16 the app uses. There is
// no Firebase project behind it: initializeApp makes the one default app and keeps it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
