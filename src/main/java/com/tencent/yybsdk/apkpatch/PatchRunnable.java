/*
 * Runs one patch task on whatever thread executes it by passing it to the patcher's processTask.
 */
package com.tencent.yybsdk.apkpatch;

class PatchRunnable implements Runnable {
    final ApkPatcher patcher;
    private PatchTask task;

    PatchRunnable(ApkPatcher patcher,PatchTask task) {
        this.patcher = patcher;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.patcher.processTask(this.task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
