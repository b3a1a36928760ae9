/*
 * Exposes file helpers to uni-app JavaScript: deleteDir returns DefaultFileOperation's delete
 * result synchronously, while unzip extracts an archive with zip4j and answers through its
 * callback with either a failure message or the absolute paths found in the output folder.
 */
package com.bralatro.plugin.common;

import com.bralatro.plugin.common.confusion.DefaultFileOperation;
import com.bralatro.plugin.common.pojo.UnzipOption;
import com.bralatro.plugin.common.pojo.UnzipResult;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class FileOperationModule extends UniModule {
    private final DefaultFileOperation fileOperation = new DefaultFileOperation();

    @UniJSMethod
    public boolean deleteDir(String path) {
        return fileOperation.delete(new File(path));
    }

    @UniJSMethod(uiThread = false)
    public void unzip(UnzipOption options, UniJSCallback callback) {
        String zipPath = options.getZipPath();
        String output = options.getOutput();
        String password = options.getPassword();

        try {
            ZipFile zipFile = new ZipFile(zipPath);
            if (password != null) {
                zipFile.setPassword(password.toCharArray());
            }
            zipFile.extractAll(output);
        } catch (ZipException e) {
            callback.invoke(UnzipResult.fail(e.getMessage()));
            return;
        }

        File file = new File(output);
        if (!file.exists()) {
            callback.invoke(UnzipResult.fail("找不到解压后的文件路径"));
            return;
        }

        // List the absolute paths of the extracted entries
        String absolutePath = file.getAbsolutePath();
        if (!file.exists()) {
            throw new RuntimeException("path\uff1a" + absolutePath + " is not found.");
        }
        // An output path that is a file rather than a directory ends in a RuntimeException instead
        // of a callback.
        if (!file.isDirectory()) {
            throw new RuntimeException("path: " + absolutePath + " is not dir.");
        }
        // Only direct children of output are listed, so a nested extracted file shows up only
        // through its top-level folder's path.
        File[] files = file.listFiles();
        String[] strings;
        // listFiles gives null on an I/O error, which is still reported as success with an empty
        // array.
        if (files == null) {
            strings = new String[0];
        } else {
            strings = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                strings[i] = files[i].getAbsolutePath();
            }
        }
        callback.invoke(UnzipResult.success(strings));
    }
}
