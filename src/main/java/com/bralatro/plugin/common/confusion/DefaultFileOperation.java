package com.bralatro.plugin.common.confusion;

import java.io.File;

/**
 * Default file operations behind FileOperationModule.
 */
public class DefaultFileOperation implements FileOperation {
  /**
   * Deletes a file, or a directory with everything under it; answers whether it is gone.
   */
  public boolean delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
    return !file.exists();
  }
}
