package com.mivorio.dev230101.app279737;

/**
 * A load or save that another thread may cancel.
 */
public interface DownloadHandle {
    void cancel();

    boolean isCancelled();
}
