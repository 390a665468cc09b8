// In-memory stand-in for com.google.firebase.firestore.LocalCacheSettings.
package com.google.firebase.firestore;

public interface LocalCacheSettings {
}
