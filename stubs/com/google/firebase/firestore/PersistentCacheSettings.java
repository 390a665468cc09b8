// In-memory stand-in for com.google.firebase.firestore.PersistentCacheSettings: accepted, unused (the database is memory).
package com.google.firebase.firestore;

public final class PersistentCacheSettings implements LocalCacheSettings {
    private PersistentCacheSettings() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        /**
         * Ignores the size, which Firestore keeps as its cache limit.
         */
        public Builder setSizeBytes(long sizeBytes) {
            return this;
        }

        public PersistentCacheSettings build() {
            return new PersistentCacheSettings();
        }
    }
}
