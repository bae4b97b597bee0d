// Stand-in for the RxGalleryFinal camera helper: opens the system camera, which writes the photo to fileImagePath.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

public class RxGalleryFinalApi {
    // The file the last opened camera writes to; the caller reads it in onActivityResult(19001).
    public static File fileImagePath;

    public static void openZKCamera(Activity activity) {
        fileImagePath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        // A file:// output uri is refused by the default VM policy of apps targeting API 24+.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImagePath));
        activity.startActivityForResult(intent, 19001);
    }
}
