/*
 * Wire protobuf message with one optional nested gyro message in field 1. The adapter sizes,
 * writes and reads that field. It carries any other field through as an unknown field, so that
 * field is written back on encode. equals, hashCode and the builder all cover both the gyro field
 * and the unknown fields. redact clears unknown fields at this level and in the nested message.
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

public final class PBExtraData extends Message<PBExtraData, PBExtraData.Builder> {
    public static final ProtoAdapter<PBExtraData> ADAPTER = new ProtoAdapter_PBExtraData();
    private static final long serialVersionUID = 0L;
    public final PBGyroData gyrodata;

    public PBExtraData(PBGyroData gyrodata) {
        this(gyrodata, ByteString.EMPTY);
    }

    public PBExtraData(PBGyroData gyrodata, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gyrodata = gyrodata;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PBExtraData)) {
            return false;
        }
        PBExtraData o = (PBExtraData) other;
        if (!unknownFields().equals(o.unknownFields()) || !Internal.equals(this.gyrodata, o.gyrodata)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash is cached in the inherited field. Zero means not yet computed, so a message
        // whose hash really is zero recomputes it on each call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int computed = (unknownFields().hashCode() * 37) + (this.gyrodata != null ? this.gyrodata.hashCode() : 0);
        this.hashCode = computed;
        return computed;
    }

    public final PBExtraData.Builder newBuilder() {
        PBExtraData.Builder builder = new PBExtraData.Builder();
        builder.gyrodata = this.gyrodata;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.gyrodata != null) {
            builder.append(", gyrodata=").append(this.gyrodata);
        }
        // Each present field is written with a leading ", ", and the first two characters are then
        // replaced by the prefix. With no gyro data the builder is empty, replace just inserts the
        // prefix, and the result is "PBExtraData{}".
        return builder.replace(0, 2, "PBExtraData{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PBExtraData, PBExtraData.Builder> {
        public PBGyroData gyrodata;

        public final PBExtraData build() {
            return new PBExtraData(this.gyrodata, super.buildUnknownFields());
        }

        public final PBExtraData.Builder gyrodata(PBGyroData gyrodata) {
            this.gyrodata = gyrodata;
            return this;
        }
    }

    static final class ProtoAdapter_PBExtraData extends ProtoAdapter<PBExtraData> {
        ProtoAdapter_PBExtraData() {
            super(FieldEncoding.LENGTH_DELIMITED, PBExtraData.class);
        }

        public final int encodedSize(PBExtraData value) {
            // Must agree with encode byte for byte: the tagged gyro size is counted only when the
            // field is present, plus the raw unknown-field bytes.
            return (value.gyrodata != null ? PBGyroData.ADAPTER.encodedSizeWithTag(1, value.gyrodata) : 0) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, PBExtraData value) throws IOException {
            if (value.gyrodata != null) {
                PBGyroData.ADAPTER.encodeWithTag(writer, 1, value.gyrodata);
            }
            writer.writeBytes(value.unknownFields());
        }

        public final PBExtraData decode(ProtoReader reader) throws IOException {
            PBExtraData.Builder builder = new PBExtraData.Builder();
            // The token from beginMessage must be handed to endMessage once nextTag returns -1,
            // which marks the end of this message's bytes.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                } else if (tag != 1) {
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    // Any tag other than 1 is read with its own wire encoding and kept as an
                    // unknown field rather than dropped.
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // If field 1 repeats, it replaces the earlier value, so the last occurrence
                    // wins.
                    builder.gyrodata(PBGyroData.ADAPTER.decode(reader));
                }
            }
        }

        /**
         * Returns a new message and leaves the input unchanged; the nested message is redacted
         * first.
         */
        public final PBExtraData redact(PBExtraData value) {
            PBExtraData.Builder builder = value.newBuilder();
            if (builder.gyrodata != null) {
                builder.gyrodata = PBGyroData.ADAPTER.redact(builder.gyrodata);
            }
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
