/*
 * Tests FileOperationModule against a small tree made fresh for each test in a JUnit temporary
 * folder: src/a.txt and src/d/e/b.txt. The zip helper archives that tree, AES-encrypted when given
 * a password. The unzip helper runs the module through a RecordingCallback, checks that exactly
 * one answer came back and returns it. The cases cover recursive delete, a listed extraction with
 * and without a password, and three failures whose messages come from zip4j.
 */
package com.bralatro.plugin.common;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bralatro.plugin.common.pojo.UnzipOption;
import com.bralatro.plugin.common.pojo.UnzipResult;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileOperationModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FileOperationModule module = new FileOperationModule();
    private File src;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        src = tmp.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
        new File(src, "d/e").mkdirs();
        Files.write(new File(src, "d/e/b.txt").toPath(), "b".getBytes());
    }

    private UnzipResult unzip(String zipPath, String output, String password) {
        UnzipOption option = new UnzipOption();
        option.setZipPath(zipPath);
        option.setOutput(output);
        option.setPassword(password);
        RecordingCallback cb = new RecordingCallback();
        module.unzip(option, cb);
        // Exactly one answer per call, whether the unzip succeeds or fails.
        assertEquals(1, cb.got.size());
        return (UnzipResult) cb.got.get(0);
    }

    private String zip(String name, String password) throws Exception {
        ZipParameters p = new ZipParameters();
        ZipFile zip = new ZipFile(new File(tmp.getRoot(), name));
        // The parameters only pick AES; the ZipFile is rebuilt on the same path with the password
        // so zip4j can encrypt, and a null password leaves both the parameters and the archive
        // plain.
        if (password != null) {
            p.setEncryptFiles(true);
            p.setEncryptionMethod(EncryptionMethod.AES);
            zip = new ZipFile(zip.getFile(), password.toCharArray());
        }
        zip.addFile(new File(src, "a.txt"), p);
        zip.addFolder(new File(src, "d"), p);
        return zip.getFile().getPath();
    }

    @Test
    public void deleteDirRemovesWholeTree() {
        assertTrue(module.deleteDir(src.getPath()));
        assertFalse(src.exists());
    }

    @Test
    public void unzipListsExtractedEntries() throws Exception {
        // The null password also names the archive and output, as znull.zip and outnull, so each
        // run writes to its own paths.
        for (String password : new String[]{null, "秘密123"}) {
            File out = new File(tmp.getRoot(), "out" + password);
            UnzipResult r = unzip(zip("z" + password + ".zip", password), out.getPath(), password);
            assertTrue(r.isSuccess());
            assertEquals("解压成功", r.getMsg());
            // The list holds only the top-level entries as absolute paths, a.txt and d, while the
            // nested b.txt is checked on disk below.
            assertEquals(new HashSet<>(Arrays.asList(new File(out, "a.txt").getAbsolutePath(),
                    new File(out, "d").getAbsolutePath())), new HashSet<>(Arrays.asList(r.getFileList())));
            assertEquals("b", new String(Files.readAllBytes(new File(out, "d/e/b.txt").toPath())));
        }
    }

    @Test
    public void unzipFailuresCarryZip4jMessage() throws Exception {
        String out = new File(tmp.getRoot(), "out").getPath();
        // A plain text file is passed as the archive to reach the not-a-zip failure.
        File corrupt = new File(src, "a.txt");
        String[][] cases = {
                {new File(tmp.getRoot(), "missing.zip").getPath(), null, "FileNotFoundException"},
                {corrupt.getPath(), null, "not a zip file"},
                {zip("p.zip", "right"), "wrong", "Wrong Password"},
        };
        for (String[] c : cases) {
            UnzipResult r = unzip(c[0], out, c[1]);
            assertFalse(c[0], r.isSuccess());
            assertTrue(r.getMsg(), r.getMsg().contains(c[2]));
            assertNull(r.getFileList());
        }
    }
}
