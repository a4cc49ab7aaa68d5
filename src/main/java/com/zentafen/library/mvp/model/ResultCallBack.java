package com.zentafen.library.mvp.model;

import com.zentafen.library.entity.Result;

/**
 * Where a model hands back a server result, with a value it echoes from the request (may be null).
 */
public interface ResultCallBack {

    void findDataCallBack(Result result, Object extra);
}
