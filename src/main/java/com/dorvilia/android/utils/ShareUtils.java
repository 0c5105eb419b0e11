/*
 * Opens the system chooser to share text, an image with text, or a mail, each through an Intent;
 * the shared text is the title, the text and the url on separate lines.
 */
package com.dorvilia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Sharing through the platform's share sheet and mail composer.
 */
public class ShareUtils {

    private static ShareUtils mInstance = null;

    public static ShareUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ShareUtils();
        }
        return mInstance;
    }

    public void showShareDialog(Context context, String url, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public void showShareDialog(Context context, String url, String title, String text, Bitmap image) {
        // The bitmap is saved into the shared images store to get a content URI the receiving app
        // can read; a null URI means the save failed, and text-only sharing is used instead.
        String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, title, text);
        if (imageUri == null) {
            showShareDialog(context, url, title, text);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 意见反馈
     */
    public void shareToEmail(Context context) {
        shareToEmail(context, "意见反馈", "");
    }

    public void shareToEmail(Context context, String title, String text) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps and sets no
        // recipient; the chooser title is the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
