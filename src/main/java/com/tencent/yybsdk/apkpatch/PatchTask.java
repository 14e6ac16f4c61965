package com.tencent.yybsdk.apkpatch;

/**
 * One patch job: the old APK, the bsdiff patch to apply to it, and where to write the new APK.
 */
public class PatchTask {
    public final String oldApkPath;
    public final String patchPath;
    /**
     * An existing file here is overwritten, and it is removed if the patch fails.
     */
    public final String newApkPath;

    public PatchTask(String oldApkPath, String patchPath, String newApkPath) {
        this.oldApkPath = oldApkPath;
        this.patchPath = patchPath;
        this.newApkPath = newApkPath;
    }
}
