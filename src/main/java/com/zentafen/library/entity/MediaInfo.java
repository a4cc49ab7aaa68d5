package com.zentafen.library.entity;

/**
 * A MediaStore row: file path, MIME type and row id.
 */
public class MediaInfo {
    private String filePath;
    private String mimeType;
    private long id;

    public MediaInfo(String filePath, String mimeType, long id) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }
}
