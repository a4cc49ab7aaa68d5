package com.zentafen.main.entity;

/**
 * "result" of the Baidu face detection; face_num of 1 or more means a face was found.
 */
public class FaceInfo {
    private int face_num;

    public int getFace_num() {
        return face_num;
    }
}
