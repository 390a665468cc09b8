// In-memory stand-in for com.google.firebase.firestore.Source: every source reads the same in-memory database.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
