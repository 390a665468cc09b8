package com.google.android.gms.common.internal;

// Not a Play services class: the app's small holder that R8 parked under this name (callers keep it).
// 6: a chats-cache user write: b = the parsed user, c = its serialized bytes
public final class A_2 {
    public final int kind;
    public final Object b;
    public final Object c;
    public final boolean d;

    public A_2(int kind, Object b, Object c, boolean d) {
        this.kind = kind;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
