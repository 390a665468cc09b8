/*
 * Groups a name, a LovesClass and a Firebase Timestamp. Each of them is assigned once in the
 * constructor and exposed as a public final field.
 */
package app.loves;

import com.chat.chinadating.Loves.LovesClass;

import com.google.firebase.Timestamp;

public final class LovesResult {
    public final String name;
    public final LovesClass lovesClass;
    public final Timestamp info;


    public LovesResult(String name, LovesClass lovesClass, Timestamp info) {
        this.name = name;
        this.lovesClass = lovesClass;
        this.info = info;
    }
}
