/*
 * Defines the wire numbers 0 to 3 for a protobuf enum and the Wire adapter that encodes and
 * decodes it; fromValue maps a number back to its constant.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ExtraType implements WireEnum {
    EXTRA_TYPE_ALL(0),
    EXTRA_TYPE_METADATA(1),
    EXTRA_TYPE_THUMBNAIL(2),
    EXTRA_TYPE_GYRO(3);

    public static final ProtoAdapter<ExtraType> ADAPTER = ProtoAdapter.newEnumAdapter(ExtraType.class);

    private final int value;

    private ExtraType(int value) {
        this.value = value;
    }

    /**
     * Returns null for any number outside 0 to 3, so callers must handle unrecognised values.
     */
    public static ExtraType fromValue(int value) {
        switch (value) {
            case 0:
                return EXTRA_TYPE_ALL;
            case 1:
                return EXTRA_TYPE_METADATA;
            case 2:
                return EXTRA_TYPE_THUMBNAIL;
            case 3:
                return EXTRA_TYPE_GYRO;
            default:
                return null;
        }
    }

    public final int getValue() {
        return this.value;
    }
}
