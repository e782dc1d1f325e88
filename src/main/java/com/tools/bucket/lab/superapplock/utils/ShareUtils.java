package com.tools.bucket.lab.superapplock.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareUtils {

    /**
     * Offers the picture at path to the apps that accept images, through a chooser with the given
     * title. The picture is passed as a content:// uri of the FileProvider declared in the
     * manifest (res/xml/file_paths covers the external storage), readable through the granted
     * permission.
     */
    public static void shareImage(Context context, String path, String chooserTitle) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
