package com.mivorio.dev230101.app279737;

/**
 * One entry of the audio cache map.
 */
public class CacheItem {
    public enum Status { DOWNLOADED }

    public String localPath;
    public boolean local;
    public Status status;
}
