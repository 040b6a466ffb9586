package com.mivorio.dev230101.app279737;

/**
 * A handle cancelled from the main thread and read by the worker thread, hence volatile.
 */
public class DownloadCallback implements DownloadHandle {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
