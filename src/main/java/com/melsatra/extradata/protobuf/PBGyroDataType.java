/*
 * Wire protobuf enum listing four gyro data types with wire numbers 0 to 3, plus the adapter
 * PBGyroData uses for its type field.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum PBGyroDataType implements WireEnum {
    PBGyroDataType_nano(0),
    PBGyroDataType_nano2(1),
    PBGyroDataType_air(2),
    PBGyroDataType_air2(3);

    public static final ProtoAdapter<PBGyroDataType> ADAPTER = ProtoAdapter.newEnumAdapter(PBGyroDataType.class);
    private final int value;

    private PBGyroDataType(int value) {
        this.value = value;
    }

    /**
     * Maps a wire number to its constant and returns null for anything else; PBGyroData's decode
     * relies on the adapter rejecting such numbers.
     */
    public static PBGyroDataType fromValue(int value) {
        switch (value) {
            case 0:
                return PBGyroDataType_nano;
            case 1:
                return PBGyroDataType_nano2;
            case 2:
                return PBGyroDataType_air;
            case 3:
                return PBGyroDataType_air2;
            default:
                return null;
        }
    }

    public final int getValue() {
        return this.value;
    }
}
