/*
 * Runnable with one shared instance; run only calls LogUtils.delFile, so the same object can be
 * passed wherever a task is scheduled.
 */
package com.raldalix.common.utils;

final class DeleteLogTask implements Runnable {
    private static final DeleteLogTask instance = new DeleteLogTask();
    private DeleteLogTask() {

    }

    /**
     * 取单例模式==对象
     */
    public static Runnable getInstance() {
        return instance;
    }

    @Override
    public void run() {
        LogUtils.delFile();
    }
}
