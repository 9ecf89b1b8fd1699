/*
 * Lets a session list be redrawn in full or one item by index.
 */
package com.melsatra.insta360.message.callback;

public interface SessionUpdateCallback {

    //刷新消息列表，比如删除之类的直接刷新整个列表
    void refreshMessages();

    void refreshViewHolderByIndex(int index);
}
