/*
 * Builds an intent that opens a PDF bundled as a raw resource in whatever viewer the device
 * offers. getIntent copies the resource bytes into the app's external files directory under the
 * given name. It then wraps that file in a FileProvider content URI, whose authority comes from a
 * string resource, and grants the receiving app read access. canOpenPdf separately checks whether
 * any activity resolves a PDF view intent.
 */
package ch.tpg.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.support.v4.content.FileProvider;

import ch.tpg.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class OpenPDF {

    public static Intent getIntent(@NonNull Context context, @RawRes int fileId, @NonNull String fileName){
        Intent intentShare = new Intent();

        //Copy the pdf file to external storage to be shareable : cannot share pdf saved in raw folder
        File outputFile = new File(context.getExternalFilesDir(""), fileName);
        InputStream fIn = null;
        OutputStream output = null;
        try {
            fIn = context.getResources().openRawResource(fileId);
            output = new FileOutputStream(outputFile);
            copyFile(fIn, output);
            fIn.close();
            output.flush();
            output.close();
        }catch (Exception e ) {
            Logger.error("Message while copying raw ressource", e);
        } finally {
            FileManager.closeQuietly(fIn);
            FileManager.closeQuietly(output);
        }

        //Create application choice intent
        intentShare.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.fileprovider), outputFile);
        intentShare.setDataAndType(uri,"application/pdf");
        // Without this flag the viewer app could not read the content URI, since the file sits in
        // this app's own storage.
        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intentShare;
    }

    private static void copyFile(@NonNull InputStream input, @NonNull OutputStream output) throws IOException {
        // Copies in 1 KB chunks until read returns -1; each pass writes only the bytes actually
        // read, so a short final chunk is not padded.
        byte[] buffer = new byte[1024];
        int read;
        while((read = input.read(buffer)) != -1){
            output.write(buffer, 0, read);
        }
    }

    public static boolean canOpenPdf(Context context) {
        boolean result = false;

        PackageManager packageManager = context.getPackageManager();
        Intent intentOpenPDF = new Intent (Intent.ACTION_VIEW);
        intentOpenPDF.setType("application/pdf");
        // MATCH_DEFAULT_ONLY limits results to activities that accept implicit launches, which is
        // how startActivity resolves an intent like the one getIntent returns.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intentOpenPDF, PackageManager.MATCH_DEFAULT_ONLY);
        result = list.size() > 0;

        return result;
    }
}
