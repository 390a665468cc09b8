package com.chat.chinadating.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import testing.AppTest;

public class FullImageActivityTest extends AppTest {
    /** A chat photo (uploaded to Storage) opened full screen, as a tap on the photo in MessageActivity opens it. */
    @Test
    public void showsTheImageOfTheUrl() {
        // A real 40 by 30 PNG, so the shape of the loaded bitmap can be compared: 40/30 is about
        // 1.33.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("chat_images/u2/1.jpg");
        // Upload first, then take the download URL, since that is what the screen is given.
        await(ref.putBytes(png.toByteArray()));
        String url = await(ref.getDownloadUrl()).toString();
        FullImageActivity full = launch(FullImageActivity.class, new Intent().putExtra("image_url", url));
        waitFor(() -> full.imageView.getDrawable() instanceof BitmapDrawable); // not the black placeholder
        Bitmap shown = ((BitmapDrawable) full.imageView.getDrawable()).getBitmap();
        // Only the width-to-height ratio is compared, within 0.01, because the shown bitmap is
        // scaled.
        assertEquals(40.0 / 30, (double) shown.getWidth() / shown.getHeight(), 0.01); // the photo, scaled to the screen
    }

    /** Opened without a URL: a black screen, nothing loaded, no crash. */
    @Test
    public void withoutUrlLoadsNothing() {
        FullImageActivity full = launch(FullImageActivity.class, new Intent());
        // Without image_url nothing is set on the view, and the activity must not finish itself.
        assertNull(full.imageView.getDrawable());
        assertFalse(full.isFinishing());
    }
}
