package com.zentafen.library.entity;

/**
 * What a picked picture is for: a new avatar photo, an album photo or a feedback attachment.
 */
public enum SourceType {
    addPhoto, album, feedback
}
