/*
 * Describes a media source: its data, type, size and metadata strings, the offset and the fish-eye
 * texture built from it, plus a per-source string key-value store.
 */
package com.melsatra.insta360.arutils.source;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

public interface ISource<T> {

    T getData();

    String getOffset();

    FishEyeMode getTextureVO();

    boolean hasOffset();

    SOURCE_TYPE getType();

    MODEL_TYPE getModelType();

    String getComment();

    int getWidth();

    int getHeight();

    String getStereoType();

    String getProjectionType();

    /**
     * 根据key获取string值
     */
    String getString(String key);

    /**
     * 新增一个键值对
     */
    void putString(String key, String value);

    /**
     * 更新offset
     */
    void updateOffset(String offset);
}
