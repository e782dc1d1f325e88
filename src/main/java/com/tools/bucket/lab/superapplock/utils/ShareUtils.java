package com.tools.bucket.lab.superapplock.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtils {

    /**
     * Offers the picture at path to the apps that accept images, through a chooser with the given
     * title. The picture is passed as a file:// uri. From Nougat on, the system refuses such uris
     * for this app's target SDK, so the failure is logged and nothing is shown.
     */
    public static void shareImage(Context context, String path, String chooserTitle) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
