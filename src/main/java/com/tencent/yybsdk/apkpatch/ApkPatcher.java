package com.tencent.yybsdk.apkpatch;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Applies bsdiff patches to APKs, one task at a time, on a background thread.
 */
public class ApkPatcher {

    /**
     * One thread, so tasks run one at a time in submit order. As a daemon thread it does not keep
     * the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ApkPatcher");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Queues the task; the returned future completes once it has run, whether or not the patch
     * applied.
     */
    public Future<?> patch(PatchTask task) {
        return executor.submit(new PatchRunnable(this, task));
    }

    /**
     * Writes the patched APK. A missing or corrupt patch throws, and a partly written output is
     * deleted.
     */
    void processTask(PatchTask task) throws Exception {
        // Both files are read whole into memory, so memory use grows with the APK and patch sizes.
        byte[] oldBytes = Files.readAllBytes(new File(task.oldApkPath).toPath());
        byte[] patchBytes = Files.readAllBytes(new File(task.patchPath).toPath());
        File newApk = new File(task.newApkPath);
        try (OutputStream out = new FileOutputStream(newApk)) {
            Patch.patch(oldBytes, patchBytes, out);
        } catch (Exception e) {
            // The output stream is already closed when this runs, so the partial file is closed
            // before it is deleted.
            newApk.delete();
            throw e;
        }
    }
}
