package com.zentafen.message.entity;

/**
 * How many users liked the current user ("findPraiseInfo").
 */
public class LikeCountInfo {
    private int count;

    public int getCount() {
        return count;
    }
}
