package com.zentafen.library.entity;

/**
 * Event asking open activities to close: either the one whose simple class name matches, or,
 * with finishAll, every activity except the one named (none when the name is null).
 */
public class ActivityFinish {
    private boolean finishAll;
    private String simpleName;

    public ActivityFinish(String simpleName) {
        this.simpleName = simpleName;
    }

    public ActivityFinish(boolean finishAll) {
        this.finishAll = finishAll;
    }

    public ActivityFinish(boolean finishAll, String simpleName) {
        this.finishAll = finishAll;
        this.simpleName = simpleName;
    }

    public boolean isFinishAll() {
        return finishAll;
    }

    public String getSimpleName() {
        return simpleName;
    }
}
