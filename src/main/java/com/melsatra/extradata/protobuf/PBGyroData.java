/*
 * Wire protobuf message describing a gyro payload: a 64-bit offset, a flag, a 32-bit count, an
 * enum type and a raw byte blob, numbered as fields 1, 2, 3, 4 and 7. Every field is optional, and
 * a null field is left off the wire entirely. The adapter's encodedSize and encode must list the
 * same fields with the same tags. decode fills a Builder field by field before build produces the
 * message. Unrecognised tags and unknown enum numbers are kept as unknown fields, so they survive
 * a decode and re-encode.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PBGyroData extends Message<PBGyroData, PBGyroData.Builder> {
    public static final ProtoAdapter<PBGyroData> ADAPTER = new ProtoAdapter_PBGyroData();
    /**
     * Default value for each field. Nothing in this class substitutes them, so an absent field
     * stays null.
     */
    public static final Integer DEFAULT_COUNT = 0;
    public static final ByteString DEFAULT_GYRODATA = ByteString.EMPTY;
    public static final Boolean DEFAULT_ISAPPLY = false;
    public static final Long DEFAULT_TIMEOFFSET = 0L;
    public static final PBGyroDataType DEFAULT_TYPE = PBGyroDataType.PBGyroDataType_nano;
    private static final long serialVersionUID = 0L;
    public final Integer count;
    public final ByteString gyroData;
    public Boolean isApply;
    public final Long timeoffset;
    public final PBGyroDataType type;

    public PBGyroData(Long timeoffset, Boolean isApply, Integer count, PBGyroDataType type, ByteString gyroData) {
        this(timeoffset, isApply, count, type, gyroData, ByteString.EMPTY);
    }

    /**
     * Stores the references as given. Null is allowed for any field and means the field is absent.
     */
    public PBGyroData(Long timeoffset, Boolean isApply, Integer count, PBGyroDataType type, ByteString gyroData, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.timeoffset = timeoffset;
        this.isApply = isApply;
        this.count = count;
        this.type = type;
        this.gyroData = gyroData;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PBGyroData)) {
            return false;
        }
        PBGyroData o = (PBGyroData) other;
        if (!unknownFields().equals(o.unknownFields()) || !Internal.equals(this.timeoffset, o.timeoffset) || !Internal.equals(this.isApply, o.isApply) || !Internal.equals(this.count, o.count) || !Internal.equals(this.type, o.type) || !Internal.equals(this.gyroData, o.gyroData)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int result = this.hashCode;
        // Zero doubles as "not computed", so the chain runs once and is cached in the inherited
        // field. Each step multiplies the running value by 37 and adds the next field's hash,
        // using 0 for a null field, in declaration order from timeoffset to gyroData.
        if (result == 0) {
            int base = unknownFields().hashCode() * 37;
            int timeoffsetHash = this.timeoffset != null ? this.timeoffset.hashCode() : 0;
            int withIsApply = (this.isApply != null ? this.isApply.hashCode() : 0) + ((base + timeoffsetHash) * 37);
            int withCount = (this.count != null ? this.count.hashCode() : 0) + (withIsApply * 37);
            int withType = (this.type != null ? this.type.hashCode() : 0) + (withCount * 37);
            int gyroDataHash = this.gyroData != null ? this.gyroData.hashCode() : 0;
            result = (withType * 37) + gyroDataHash;
            this.hashCode = result;
        }
        return result;
    }

    /**
     * Copies every field and the unknown fields, so calling build on an unchanged builder gives an
     * equal message.
     */
    public final PBGyroData.Builder newBuilder() {
        PBGyroData.Builder builder = new PBGyroData.Builder();
        builder.timeoffset = this.timeoffset;
        builder.isApply = this.isApply;
        builder.count = this.count;
        builder.type = this.type;
        builder.gyroData = this.gyroData;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.timeoffset != null) {
            builder.append(", timeoffset=").append(this.timeoffset);
        }
        if (this.isApply != null) {
            builder.append(", isApply=").append(this.isApply);
        }
        if (this.count != null) {
            builder.append(", count=").append(this.count);
        }
        if (this.type != null) {
            builder.append(", type=").append(this.type);
        }
        if (this.gyroData != null) {
            builder.append(", gyroData=").append(this.gyroData);
        }
        // Drops the leading ", " of the first present field; if all fields are null the result is
        // "PBGyroData{}".
        return builder.replace(0, 2, "PBGyroData{").append('}').toString();
    }

    /**
     * Mutable staging area used by decode and newBuilder; build hands its current values and the
     * collected unknown fields to the full constructor.
     */
    public static final class Builder extends Message.Builder<PBGyroData, PBGyroData.Builder> {
        public Integer count;
        public ByteString gyroData;
        public Boolean isApply;
        public Long timeoffset;
        public PBGyroDataType type;

        public final PBGyroData build() {
            return new PBGyroData(this.timeoffset, this.isApply, this.count, this.type, this.gyroData, super.buildUnknownFields());
        }

        public final PBGyroData.Builder timeoffset(Long timeoffset) {
            this.timeoffset = timeoffset;
            return this;
        }

        public final PBGyroData.Builder isApply(Boolean isApply) {
            this.isApply = isApply;
            return this;
        }

        public final PBGyroData.Builder count(Integer count) {
            this.count = count;
            return this;
        }

        public final PBGyroData.Builder type(PBGyroDataType type) {
            this.type = type;
            return this;
        }

        public final PBGyroData.Builder gyroData(ByteString gyroData) {
            this.gyroData = gyroData;
            return this;
        }
    }

    static final class ProtoAdapter_PBGyroData extends ProtoAdapter<PBGyroData> {
        ProtoAdapter_PBGyroData() {
            super(FieldEncoding.LENGTH_DELIMITED, PBGyroData.class);
        }

        /**
         * Sum of each present field's tagged size plus the unknown-field bytes. It must match what
         * encode writes, since Wire uses it to write the length prefix when this message is
         * nested.
         */
        public final int encodedSize(PBGyroData value) {
            int timeoffsetSize;
            int isApplySize;
            int countSize;
            int typeSize = 0;
            if (value.timeoffset != null) {
                timeoffsetSize = ProtoAdapter.INT64.encodedSizeWithTag(1, value.timeoffset);
            } else {
                timeoffsetSize = 0;
            }
            if (value.isApply != null) {
                isApplySize = ProtoAdapter.BOOL.encodedSizeWithTag(2, value.isApply);
            } else {
                isApplySize = 0;
            }
            int total = timeoffsetSize + isApplySize;
            if (value.count != null) {
                countSize = ProtoAdapter.INT32.encodedSizeWithTag(3, value.count);
            } else {
                countSize = 0;
            }
            int totalWithCount = total + countSize;
            if (value.type != null) {
                typeSize = PBGyroDataType.ADAPTER.encodedSizeWithTag(4, value.type);
            }
            // gyroData uses tag 7, matching encode and decode. Tags 5 and 6 appear nowhere here
            // and would be treated as unknown fields.
            return totalWithCount + typeSize + (value.gyroData != null ? ProtoAdapter.BYTES.encodedSizeWithTag(7, value.gyroData) : 0) + value.unknownFields().size();
        }

        /**
         * Writes the fields in tag order 1, 2, 3, 4, 7 and then appends the unknown fields
         * unchanged.
         */
        public final void encode(ProtoWriter writer, PBGyroData value) throws IOException {
            if (value.timeoffset != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.timeoffset);
            }
            if (value.isApply != null) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.isApply);
            }
            if (value.count != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.count);
            }
            if (value.type != null) {
                PBGyroDataType.ADAPTER.encodeWithTag(writer, 4, value.type);
            }
            if (value.gyroData != null) {
                ProtoAdapter.BYTES.encodeWithTag(writer, 7, value.gyroData);
            }
            writer.writeBytes(value.unknownFields());
        }

        public final PBGyroData decode(ProtoReader reader) throws IOException {
            PBGyroData.Builder builder = new PBGyroData.Builder();
            // The token must be passed back to endMessage when nextTag returns -1, closing this
            // message's length-delimited span.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }
                // A field that repeats overwrites the earlier value, so the last one read wins.
                switch (tag) {
                    case 1:
                        builder.timeoffset(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 2:
                        builder.isApply(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 3:
                        builder.count(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        try {
                            builder.type(PBGyroDataType.ADAPTER.decode(reader));
                            break;
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An enum number with no PBGyroDataType constant throws here. Keeping
                            // it as a varint unknown field means encode writes it back instead of
                            // losing it. For example, a type of 9 leaves type null and adds
                            // unknown field 4 with value 9.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            break;
                        }
                    case 7:
                        builder.gyroData(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default:
                        // Reads the value with the encoding of its wire type, so the reader stays
                        // aligned with the next tag, then stores it as an unknown field.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
        }

        /**
         * Only unknown fields are cleared; all five declared fields are copied unchanged into the
         * new message.
         */
        public final PBGyroData redact(PBGyroData value) {
            PBGyroData.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
