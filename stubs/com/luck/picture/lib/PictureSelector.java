// Stand-in for the picture selector's PictureSelector (com.luck.picture.lib): starts a pick and
// turns the returned Intent into local image files (copied to PictureFileUtils.cacheDir).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    // kept for obtainMultipleResult, which gets no context
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * mimeType is ignored and only images are offered, while the library can also open video or
     * audio for other types.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    /**
     * Needs create() to have run earlier in this process for the context it saves; the library's
     * version just reads the chosen list back out of the Intent.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>();
        File dir = PictureFileUtils.cacheDir(appContext);
        try {
            for (Uri uri : uris) {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(appContext.getContentResolver().getType(uri));
                File f = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + result.size() + "." + (ext == null ? "jpg" : ext));
                InputStream in = appContext.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(f);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
                result.add(new LocalMedia(f.getPath()));
            }
            Bitmap thumb = data.getParcelableExtra("data");
            if (uris.isEmpty() && thumb != null) {
                File f = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
                OutputStream out = new FileOutputStream(f);
                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                result.add(new LocalMedia(f.getPath()));
            }
        } catch (IOException e) {
            // an unreadable pick is left out
        }
        return result;
    }
}
