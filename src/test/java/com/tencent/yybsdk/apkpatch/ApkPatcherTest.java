package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkPatcherTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] oldApk = "PK old classes.dex resources version 1".getBytes(StandardCharsets.UTF_8);
    private final byte[] newApk = "PK new classes.dex resources version 2, more".getBytes(StandardCharsets.UTF_8);

    private File run(byte[] patch) throws Exception {
        File oldFile = folder.newFile("old.apk");
        File patchFile = folder.newFile("update.patch");
        File newFile = new File(folder.getRoot(), "new.apk");
        Files.write(oldFile.toPath(), oldApk);
        Files.write(patchFile.toPath(), patch);
        new ApkPatcher().patch(new PatchTask(oldFile.getPath(), patchFile.getPath(), newFile.getPath()))
                .get(10, TimeUnit.SECONDS);
        return newFile;
    }

    @Test
    public void patchTurnsTheOldApkIntoTheNewOne() throws Exception {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(oldApk, newApk, patch);
        assertArrayEquals(newApk, Files.readAllBytes(run(patch.toByteArray()).toPath()));
    }

    @Test
    public void corruptPatchLeavesNoApk() throws Exception {
        assertFalse(run("not a bsdiff patch".getBytes(StandardCharsets.UTF_8)).exists());
    }
}
