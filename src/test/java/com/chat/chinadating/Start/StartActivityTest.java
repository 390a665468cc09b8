package com.chat.chinadating.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.chat.chinadating.Main.MainActivity;

import org.junit.Test;

import testing.AppTest;

public class StartActivityTest extends AppTest {
    @Test
    public void signedOutUserLandsOnStart() {
        MainActivity main = launch(MainActivity.class, new Intent());
        Intent next;
        while ((next = started(main)) != null && next.getComponent() == null) { }
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        StartActivity start = launch(StartActivity.class, next);
        assertTrue(texts(start).contains("Log in"));
    }
}
