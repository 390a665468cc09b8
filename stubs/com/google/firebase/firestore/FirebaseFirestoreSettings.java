// In-memory stand-in for com.google.firebase.firestore.FirebaseFirestoreSettings: kept, not used.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        public Builder() {
        }

        /**
         * Ignores the settings, unlike Firestore, which keeps them for its cache.
         */
        public Builder setLocalCacheSettings(LocalCacheSettings settings) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
