package com.pelralia.bachmannsmart.domain;

/**
 * An icon file in the icon directory that still has to be uploaded.
 */
public class PendingImage {

    private long id;
    private String fileName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
