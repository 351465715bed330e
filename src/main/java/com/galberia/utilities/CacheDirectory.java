package com.galberia.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirectory {
  /**
   * Returns a path under the external cache dir when storage is mounted or built in, else under
   * the internal cache dir. For example "thumbs" gives ".../cache/thumbs". The directory is not
   * created here.
   */
  public static File getDiskCacheDir(
      Context context, String
      uniqueName) {

    // Check if media is mounted or storage is built-in, if so, try and use external cache dir
    // otherwise use internal cache dir
    String cachePath =
        Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
            !Environment.isExternalStorageRemovable() ? getExternalCacheDir(context).getPath() :
            context.getCacheDir().getPath();

    return new File(cachePath + File.separator + uniqueName);
  }

  private static File getExternalCacheDir(Context context) {
      return context.getExternalCacheDir();
  }
}
