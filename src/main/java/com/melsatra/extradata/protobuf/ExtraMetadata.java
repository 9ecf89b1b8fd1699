/*
 * Holds a record of 24 optional fields as an immutable Wire protobuf message, and converts it to
 * and from the protobuf wire format. Values are assembled in a Builder, or copied from an existing
 * message with newBuilder. The Builder's build passes every field, plus the collected
 * unknown-field bytes, into the full constructor. ProtoAdapter_ExtraMetadata sizes and writes the
 * fields in tag order 1 to 24, handing the three nested message types to their own adapters, and
 * decodes by looping over tags into a Builder. Tags that no case knows, and enum numbers that have
 * no constant, are kept as unknown fields, so they survive a decode followed by a re-encode.
 */
package com.melsatra.extradata.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Every field is nullable, and null means absent: encode skips a null field entirely, decode
 * leaves a field null when its tag never appears, and equals, hashCode and toString all treat null
 * as a normal state. Instances cannot change after construction; changes go through newBuilder,
 * the setters and build, which return a new object.
 */
public final class ExtraMetadata extends Message<ExtraMetadata, ExtraMetadata.Builder> {
    /**
     * The single codec for this type. The full constructor hands it to the Message superclass,
     * which uses it to serialize the message. Decoding starts with ADAPTER.decode, and the
     * message-typed fields of other messages reach it through encodeWithTag.
     */
    public static final ProtoAdapter<ExtraMetadata> ADAPTER = new ProtoAdapter_ExtraMetadata();

    private static final long serialVersionUID = 0L;

    /**
     * Neither the constructor nor the Builder ever puts these constants into a field, so an unset
     * field stays null. This changes the bytes written: a null serial_number writes nothing, while
     * an explicit "" writes tag byte 0x0A ((1 << 3) | 2) followed by a zero length byte, two bytes
     * in all.
     */
    public static final String DEFAULT_SERIAL_NUMBER = "";

    public static final String DEFAULT_CAMERA_TYPE = "";

    public static final String DEFAULT_FW_VERSION = "";

    public static final String DEFAULT_FILE_TYPE = "";

    public static final String DEFAULT_OFFSET = "";

    public static final String DEFAULT_IP = "";

    /**
     * A numeric field that holds its default value is still written because it is not null. For
     * example, creation_time = 0L encodes as tag byte 0x38 ((7 << 3) | 0) and one zero varint
     * byte, while a null creation_time encodes as nothing.
     */
    public static final Long DEFAULT_CREATION_TIME = 0L;

    public static final Long DEFAULT_EXPORT_TIME = 0L;

    public static final Long DEFAULT_FILE_SIZE = 0L;

    public static final Integer DEFAULT_TOTAL_TIME = 0;

    /**
     * An empty ByteString and a null field are different states here: EMPTY is written as the tag
     * plus a zero length, and null is skipped. equals also treats the two as unequal.
     */
    public static final ByteString DEFAULT_GPS = ByteString.EMPTY;

    public static final ByteString DEFAULT_ORIENTATION = ByteString.EMPTY;

    public static final ByteString DEFAULT_GYRO = ByteString.EMPTY;

    /**
     * NOT_HDR has wire number 0. Once set, it still costs two bytes on encode: tag 0x78 ((15 << 3)
     * | 0) followed by the value 0.
     */
    public static final HDR_STATE DEFAULT_HDR_STATE = HDR_STATE.NOT_HDR;

    public static final String DEFAULT_HDR_IDENTIFIER = "";

    public static final String DEFAULT_ORIGINAL_OFFSET = "";

    /**
     * The default enum values in this file are the constants with number 0 in their enums.
     */
    public static final TriggerSource DEFAULT_TRIGGER_SOURCE = TriggerSource.Unknown;

    public static final Integer DEFAULT_FRAME_RATE = 0;

    public static final String DEFAULT_GAMMA_MODE = "";

    public static final Long DEFAULT_FIRST_FRAME_TIMESTAMP = 0L;

    /**
     * The public final fields are read directly, because the class has no getters. A field is null
     * when its tag did not appear during decode, or when it was never set on the Builder.
     */
    public final String serial_number;

    public final String camera_type;

    public final String fw_version;

    public final String file_type;

    public final String offset;

    public final String ip;

    /**
     * creation_time, export_time and file_size are Java Long values written as UINT64. A negative
     * long is written as its unsigned 64-bit pattern, which is a ten-byte varint, and it decodes
     * back to the same negative long.
     */
    public final Long creation_time;

    public final Long export_time;

    public final Long file_size;

    /**
     * Written as UINT32, so a negative Integer goes out as its unsigned 32-bit value in a
     * five-byte varint. UINT32 decode gives back an int with the same bits.
     */
    public final Integer total_time;

    /**
     * gps, orientation and gyro are opaque byte blocks. The adapter writes each one as a
     * length-delimited bytes field and never looks inside it.
     */
    public final ByteString gps;

    public final ByteString orientation;

    /**
     * A nested message at tag 13. Its bytes are sized, written and read by
     * ExtraUserOptions.ADAPTER.
     */
    public final ExtraUserOptions user_options;

    public final ByteString gyro;

    public final HDR_STATE hdr_state;

    public final String hdr_identifier;

    public final String original_offset;

    public final TriggerSource trigger_source;

    /**
     * dimension at tag 19 and image_translate at tag 21 share the Vector2 type and its adapter.
     * Each of them is redacted separately.
     */
    public final Vector2 dimension;

    /**
     * Written as INT32, so a negative frame_rate is sign-extended on the wire to a ten-byte
     * varint. A value from 0 to 127 takes one byte.
     */
    public final Integer frame_rate;

    public final Vector2 image_translate;

    public final String gamma_mode;

    /**
     * A nested GyroIndex at tag 23. GyroIndex.ADAPTER.redact processes it during redact of the
     * outer message.
     */
    public final GyroIndex thumbnail_gyro_index;

    /**
     * Written as INT64, unlike the UINT64 time fields above. Values from 0 to 127 take one byte,
     * and a negative value takes ten.
     */
    public final Long first_frame_timestamp;

    /**
     * Gives the message no unknown fields, for callers that build a message from known values
     * only.
     */
    public ExtraMetadata(String serial_number, String camera_type, String fw_version, String file_type, String offset, String ip, Long creation_time, Long export_time, Long file_size, Integer total_time, ByteString gps, ByteString orientation, ExtraUserOptions user_options, ByteString gyro, HDR_STATE hdr_state, String hdr_identifier, String original_offset, TriggerSource trigger_source, Vector2 dimension, Integer frame_rate, Vector2 image_translate, String gamma_mode, GyroIndex thumbnail_gyro_index, Long first_frame_timestamp) {
        this(serial_number, camera_type, fw_version, file_type, offset, ip, creation_time, export_time, file_size, total_time, gps, orientation, user_options, gyro, hdr_state, hdr_identifier, original_offset, trigger_source, dimension, frame_rate, image_translate, gamma_mode, thumbnail_gyro_index, first_frame_timestamp, ByteString.EMPTY);
    }

    /**
     * The parameters are positional, and several of them share a type: six Strings lead the list,
     * and three Longs follow. A swapped argument therefore still compiles. Builder.build and the
     * shorter constructor must pass the values in exactly this order.
     */
    public ExtraMetadata(String serial_number, String camera_type, String fw_version, String file_type, String offset, String ip, Long creation_time, Long export_time, Long file_size, Integer total_time, ByteString gps, ByteString orientation, ExtraUserOptions user_options, ByteString gyro, HDR_STATE hdr_state, String hdr_identifier, String original_offset, TriggerSource trigger_source, Vector2 dimension, Integer frame_rate, Vector2 image_translate, String gamma_mode, GyroIndex thumbnail_gyro_index, Long first_frame_timestamp, ByteString unknownFields) {
        // The superclass keeps unknownFields, which come back later through unknownFields() for
        // equals, hashCode, newBuilder, encodedSize and encode.
        super(ADAPTER, unknownFields);
        this.serial_number = serial_number;
        this.camera_type = camera_type;
        this.fw_version = fw_version;
        this.file_type = file_type;
        this.offset = offset;
        this.ip = ip;
        this.creation_time = creation_time;
        this.export_time = export_time;
        this.file_size = file_size;
        this.total_time = total_time;
        this.gps = gps;
        this.orientation = orientation;
        this.user_options = user_options;
        this.gyro = gyro;
        this.hdr_state = hdr_state;
        this.hdr_identifier = hdr_identifier;
        this.original_offset = original_offset;
        this.trigger_source = trigger_source;
        this.dimension = dimension;
        this.frame_rate = frame_rate;
        this.image_translate = image_translate;
        this.gamma_mode = gamma_mode;
        this.thumbnail_gyro_index = thumbnail_gyro_index;
        this.first_frame_timestamp = first_frame_timestamp;
    }

    /**
     * Two messages are equal only when their unknown bytes also match. A decoded message that
     * carried an unrecognised tag is therefore unequal to one built by hand with the same known
     * fields. Internal.equals treats two nulls as equal, but a null field and a field holding its
     * DEFAULT value are unequal, for example serial_number null and "".
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ExtraMetadata)) return false;
        ExtraMetadata o = (ExtraMetadata) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(serial_number, o.serial_number)
                && Internal.equals(camera_type, o.camera_type)
                && Internal.equals(fw_version, o.fw_version)
                && Internal.equals(file_type, o.file_type)
                && Internal.equals(offset, o.offset)
                && Internal.equals(ip, o.ip)
                && Internal.equals(creation_time, o.creation_time)
                && Internal.equals(export_time, o.export_time)
                && Internal.equals(file_size, o.file_size)
                && Internal.equals(total_time, o.total_time)
                && Internal.equals(gps, o.gps)
                && Internal.equals(orientation, o.orientation)
                && Internal.equals(user_options, o.user_options)
                && Internal.equals(gyro, o.gyro)
                && Internal.equals(hdr_state, o.hdr_state)
                && Internal.equals(hdr_identifier, o.hdr_identifier)
                && Internal.equals(original_offset, o.original_offset)
                && Internal.equals(trigger_source, o.trigger_source)
                && Internal.equals(dimension, o.dimension)
                && Internal.equals(frame_rate, o.frame_rate)
                && Internal.equals(image_translate, o.image_translate)
                && Internal.equals(gamma_mode, o.gamma_mode)
                && Internal.equals(thumbnail_gyro_index, o.thumbnail_gyro_index)
                && Internal.equals(first_frame_timestamp, o.first_frame_timestamp);
    }

    /**
     * Caches the result in the inherited hashCode field, where 0 means not computed yet. A hash
     * that really works out to 0 is recomputed on every call. The fields are final, so a cached
     * value stays valid for the life of the object.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Starts from the hash of the unknown bytes and folds in each field in declaration
            // order as result * 37 + fieldHash, with 0 for null. Messages that equals finds equal
            // therefore hash alike.
            result = unknownFields().hashCode();
            result = result * 37 + (serial_number != null ? serial_number.hashCode() : 0);
            result = result * 37 + (camera_type != null ? camera_type.hashCode() : 0);
            result = result * 37 + (fw_version != null ? fw_version.hashCode() : 0);
            result = result * 37 + (file_type != null ? file_type.hashCode() : 0);
            result = result * 37 + (offset != null ? offset.hashCode() : 0);
            result = result * 37 + (ip != null ? ip.hashCode() : 0);
            result = result * 37 + (creation_time != null ? creation_time.hashCode() : 0);
            result = result * 37 + (export_time != null ? export_time.hashCode() : 0);
            result = result * 37 + (file_size != null ? file_size.hashCode() : 0);
            result = result * 37 + (total_time != null ? total_time.hashCode() : 0);
            result = result * 37 + (gps != null ? gps.hashCode() : 0);
            result = result * 37 + (orientation != null ? orientation.hashCode() : 0);
            result = result * 37 + (user_options != null ? user_options.hashCode() : 0);
            result = result * 37 + (gyro != null ? gyro.hashCode() : 0);
            result = result * 37 + (hdr_state != null ? hdr_state.hashCode() : 0);
            result = result * 37 + (hdr_identifier != null ? hdr_identifier.hashCode() : 0);
            result = result * 37 + (original_offset != null ? original_offset.hashCode() : 0);
            result = result * 37 + (trigger_source != null ? trigger_source.hashCode() : 0);
            result = result * 37 + (dimension != null ? dimension.hashCode() : 0);
            result = result * 37 + (frame_rate != null ? frame_rate.hashCode() : 0);
            result = result * 37 + (image_translate != null ? image_translate.hashCode() : 0);
            result = result * 37 + (gamma_mode != null ? gamma_mode.hashCode() : 0);
            result = result * 37 + (thumbnail_gyro_index != null ? thumbnail_gyro_index.hashCode() : 0);
            result = result * 37 + (first_frame_timestamp != null ? first_frame_timestamp.hashCode() : 0);
            // If two threads race here, both compute the same value from the same final fields, so
            // whichever write lands last stores the same number.
            hashCode = result;
        }
        return result;
    }

    /**
     * Copies every field reference into a fresh Builder together with the unknown bytes. The
     * values held here are Strings, boxed numbers, ByteStrings, enums and immutable messages, so
     * sharing them does not let the Builder change this object. The result of newBuilder().build()
     * equals this message.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.serial_number = serial_number;
        builder.camera_type = camera_type;
        builder.fw_version = fw_version;
        builder.file_type = file_type;
        builder.offset = offset;
        builder.ip = ip;
        builder.creation_time = creation_time;
        builder.export_time = export_time;
        builder.file_size = file_size;
        builder.total_time = total_time;
        builder.gps = gps;
        builder.orientation = orientation;
        builder.user_options = user_options;
        builder.gyro = gyro;
        builder.hdr_state = hdr_state;
        builder.hdr_identifier = hdr_identifier;
        builder.original_offset = original_offset;
        builder.trigger_source = trigger_source;
        builder.dimension = dimension;
        builder.frame_rate = frame_rate;
        builder.image_translate = image_translate;
        builder.gamma_mode = gamma_mode;
        builder.thumbnail_gyro_index = thumbnail_gyro_index;
        builder.first_frame_timestamp = first_frame_timestamp;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Each present field adds ", name=value", and null fields are left out. The final replace
     * swaps the leading ", " for "ExtraMetadata{". With only ip set to "a", the text goes from ",
     * ip=a" to "ExtraMetadata{ip=a}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (serial_number != null) builder.append(", serial_number=").append(serial_number);
        if (camera_type != null) builder.append(", camera_type=").append(camera_type);
        if (fw_version != null) builder.append(", fw_version=").append(fw_version);
        if (file_type != null) builder.append(", file_type=").append(file_type);
        if (offset != null) builder.append(", offset=").append(offset);
        if (ip != null) builder.append(", ip=").append(ip);
        if (creation_time != null) builder.append(", creation_time=").append(creation_time);
        if (export_time != null) builder.append(", export_time=").append(export_time);
        if (file_size != null) builder.append(", file_size=").append(file_size);
        if (total_time != null) builder.append(", total_time=").append(total_time);
        if (gps != null) builder.append(", gps=").append(gps);
        if (orientation != null) builder.append(", orientation=").append(orientation);
        if (user_options != null) builder.append(", user_options=").append(user_options);
        if (gyro != null) builder.append(", gyro=").append(gyro);
        if (hdr_state != null) builder.append(", hdr_state=").append(hdr_state);
        if (hdr_identifier != null) builder.append(", hdr_identifier=").append(hdr_identifier);
        if (original_offset != null) builder.append(", original_offset=").append(original_offset);
        if (trigger_source != null) builder.append(", trigger_source=").append(trigger_source);
        if (dimension != null) builder.append(", dimension=").append(dimension);
        if (frame_rate != null) builder.append(", frame_rate=").append(frame_rate);
        if (image_translate != null) builder.append(", image_translate=").append(image_translate);
        if (gamma_mode != null) builder.append(", gamma_mode=").append(gamma_mode);
        if (thumbnail_gyro_index != null) builder.append(", thumbnail_gyro_index=").append(thumbnail_gyro_index);
        if (first_frame_timestamp != null) builder.append(", first_frame_timestamp=").append(first_frame_timestamp);
        // With no field set the StringBuilder is empty. replace clamps its end index to the
        // length, so the result is "ExtraMetadata{}".
        return builder.replace(0, 2, "ExtraMetadata{").append('}').toString();
    }

    /**
     * A mutable collector for one message. Each setter stores a value and returns this, so calls
     * can be chained. The fields are public, so they can also be assigned directly, as redact does
     * for the nested messages.
     */
    public static final class Builder extends Message.Builder<ExtraMetadata, Builder> {
        public String serial_number;

        public String camera_type;

        public String fw_version;

        public String file_type;

        public String offset;

        public String ip;

        public Long creation_time;

        public Long export_time;

        public Long file_size;

        public Integer total_time;

        public ByteString gps;

        public ByteString orientation;

        public ExtraUserOptions user_options;

        public ByteString gyro;

        public HDR_STATE hdr_state;

        public String hdr_identifier;

        public String original_offset;

        public TriggerSource trigger_source;

        public Vector2 dimension;

        public Integer frame_rate;

        public Vector2 image_translate;

        public String gamma_mode;

        public GyroIndex thumbnail_gyro_index;

        public Long first_frame_timestamp;

        public Builder() {
        }

        /**
         * The setters do not validate. Passing null clears a field, so that field is left out of
         * the encoded output of the built message.
         */
        public Builder serial_number(String serial_number) {
            this.serial_number = serial_number;
            return this;
        }

        public Builder camera_type(String camera_type) {
            this.camera_type = camera_type;
            return this;
        }

        public Builder fw_version(String fw_version) {
            this.fw_version = fw_version;
            return this;
        }

        public Builder file_type(String file_type) {
            this.file_type = file_type;
            return this;
        }

        public Builder offset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder creation_time(Long creation_time) {
            this.creation_time = creation_time;
            return this;
        }

        public Builder export_time(Long export_time) {
            this.export_time = export_time;
            return this;
        }

        public Builder file_size(Long file_size) {
            this.file_size = file_size;
            return this;
        }

        public Builder total_time(Integer total_time) {
            this.total_time = total_time;
            return this;
        }

        public Builder gps(ByteString gps) {
            this.gps = gps;
            return this;
        }

        public Builder orientation(ByteString orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder user_options(ExtraUserOptions user_options) {
            this.user_options = user_options;
            return this;
        }

        public Builder gyro(ByteString gyro) {
            this.gyro = gyro;
            return this;
        }

        public Builder hdr_state(HDR_STATE hdr_state) {
            this.hdr_state = hdr_state;
            return this;
        }

        public Builder hdr_identifier(String hdr_identifier) {
            this.hdr_identifier = hdr_identifier;
            return this;
        }

        public Builder original_offset(String original_offset) {
            this.original_offset = original_offset;
            return this;
        }

        public Builder trigger_source(TriggerSource trigger_source) {
            this.trigger_source = trigger_source;
            return this;
        }

        public Builder dimension(Vector2 dimension) {
            this.dimension = dimension;
            return this;
        }

        public Builder frame_rate(Integer frame_rate) {
            this.frame_rate = frame_rate;
            return this;
        }

        public Builder image_translate(Vector2 image_translate) {
            this.image_translate = image_translate;
            return this;
        }

        public Builder gamma_mode(String gamma_mode) {
            this.gamma_mode = gamma_mode;
            return this;
        }

        public Builder thumbnail_gyro_index(GyroIndex thumbnail_gyro_index) {
            this.thumbnail_gyro_index = thumbnail_gyro_index;
            return this;
        }

        public Builder first_frame_timestamp(Long first_frame_timestamp) {
            this.first_frame_timestamp = first_frame_timestamp;
            return this;
        }

        /**
         * Passes the current field values together with the unknown bytes gathered by
         * addUnknownField or addUnknownFields. The argument order must follow the full
         * constructor.
         */
        @Override
        public ExtraMetadata build() {
            return new ExtraMetadata(serial_number, camera_type, fw_version, file_type, offset, ip, creation_time, export_time, file_size, total_time, gps, orientation, user_options, gyro, hdr_state, hdr_identifier, original_offset, trigger_source, dimension, frame_rate, image_translate, gamma_mode, thumbnail_gyro_index, first_frame_timestamp, super.buildUnknownFields());
        }
    }

    /**
     * The numbers given to the constants are the values written on the wire. getValue and
     * fromValue map between constant and number in each direction, and the two must stay inverse
     * to each other.
     */
    public enum GyroCalibrateMode implements WireEnum {
        DEFAULT_CALIBRATE(0),

        NO_CALIBRATE(1),

        NORMAL_CALIBRATE(2),

        REMOVE_YAW_CALIBRATE(3),

        FOCUS_TO_CAMERA_BASE_ROTATION(4);

        /**
         * Encodes a constant as the varint of getValue. A number with no constant makes decode
         * throw EnumConstantNotFoundException, which the message decoders in this file catch.
         */
        public static final ProtoAdapter<GyroCalibrateMode> ADAPTER = ProtoAdapter.newEnumAdapter(GyroCalibrateMode.class);

        private final int value;

        GyroCalibrateMode(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Any number outside 0 to 4, for example 5 or -1, yields null. That null is the only way a
         * number unknown to this enum is reported.
         */
        public static GyroCalibrateMode fromValue(int value) {
            switch (value) {
                case 0: {
                    return DEFAULT_CALIBRATE;
                }
                case 1: {
                    return NO_CALIBRATE;
                }
                case 2: {
                    return NORMAL_CALIBRATE;
                }
                case 3: {
                    return REMOVE_YAW_CALIBRATE;
                }
                case 4: {
                    return FOCUS_TO_CAMERA_BASE_ROTATION;
                }
                default: {
                    return null;
                }
            }
        }
    }

    /**
     * A nested message with seven optional fields under tags 1 to 7. The same rules apply as in
     * the outer message: null means absent, unknown tags are kept, and the codec comes from
     * ProtoAdapter_ExtraUserOptions.
     */
    public static final class ExtraUserOptions extends Message<ExtraUserOptions, ExtraUserOptions.Builder> {
        public static final ProtoAdapter<ExtraUserOptions> ADAPTER = new ProtoAdapter_ExtraUserOptions();

        private static final long serialVersionUID = 0L;

        public static final String DEFAULT_FILTER = "";

        public static final String DEFAULT_BEFILTER = "";

        public static final ByteString DEFAULT_EULER = ByteString.EMPTY;

        /**
         * A present false is still written: tag byte 0x20 ((4 << 3) | 0) followed by 0, two bytes
         * in all.
         */
        public static final Boolean DEFAULT_RM_PURPLE = false;

        public static final GyroCalibrateMode DEFAULT_GYRO_CALIBRATE_MODE = GyroCalibrateMode.DEFAULT_CALIBRATE;

        public static final Boolean DEFAULT_EULER_ENABLE = false;

        public static final LogoType DEFAULT_LOGO_TYPE = LogoType.UNKNOWN_LOGO_TYPE;

        public final String filter;

        public final String befilter;

        public final ByteString euler;

        public final Boolean rm_purple;

        public final GyroCalibrateMode gyro_calibrate_mode;

        public final Boolean euler_enable;

        public final LogoType logo_type;

        /**
         * Builds a message with no unknown fields. The seven parameters keep the order of the
         * field declarations.
         */
        public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, GyroCalibrateMode gyro_calibrate_mode, Boolean euler_enable, LogoType logo_type) {
            this(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, ByteString.EMPTY);
        }

        public ExtraUserOptions(String filter, String befilter, ByteString euler, Boolean rm_purple, GyroCalibrateMode gyro_calibrate_mode, Boolean euler_enable, LogoType logo_type, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.filter = filter;
            this.befilter = befilter;
            this.euler = euler;
            this.rm_purple = rm_purple;
            this.gyro_calibrate_mode = gyro_calibrate_mode;
            this.euler_enable = euler_enable;
            this.logo_type = logo_type;
        }

        /**
         * As in the outer message, the unknown bytes must match, and a null field is unequal to a
         * false or "" one.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof ExtraUserOptions)) return false;
            ExtraUserOptions o = (ExtraUserOptions) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(filter, o.filter)
                    && Internal.equals(befilter, o.befilter)
                    && Internal.equals(euler, o.euler)
                    && Internal.equals(rm_purple, o.rm_purple)
                    && Internal.equals(gyro_calibrate_mode, o.gyro_calibrate_mode)
                    && Internal.equals(euler_enable, o.euler_enable)
                    && Internal.equals(logo_type, o.logo_type);
        }

        /**
         * The same cached 37-multiplier hash as the outer message, seeded with the hash of the
         * unknown bytes.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (filter != null ? filter.hashCode() : 0);
                result = result * 37 + (befilter != null ? befilter.hashCode() : 0);
                result = result * 37 + (euler != null ? euler.hashCode() : 0);
                result = result * 37 + (rm_purple != null ? rm_purple.hashCode() : 0);
                result = result * 37 + (gyro_calibrate_mode != null ? gyro_calibrate_mode.hashCode() : 0);
                result = result * 37 + (euler_enable != null ? euler_enable.hashCode() : 0);
                result = result * 37 + (logo_type != null ? logo_type.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * A copy of this message's fields and unknown bytes, ready to change and rebuild.
         */
        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.filter = filter;
            builder.befilter = befilter;
            builder.euler = euler;
            builder.rm_purple = rm_purple;
            builder.gyro_calibrate_mode = gyro_calibrate_mode;
            builder.euler_enable = euler_enable;
            builder.logo_type = logo_type;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * For example, with filter "x" and rm_purple true the text is "ExtraUserOptions{filter=x,
         * rm_purple=true}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (filter != null) builder.append(", filter=").append(filter);
            if (befilter != null) builder.append(", befilter=").append(befilter);
            if (euler != null) builder.append(", euler=").append(euler);
            if (rm_purple != null) builder.append(", rm_purple=").append(rm_purple);
            if (gyro_calibrate_mode != null)
                builder.append(", gyro_calibrate_mode=").append(gyro_calibrate_mode);
            if (euler_enable != null) builder.append(", euler_enable=").append(euler_enable);
            if (logo_type != null) builder.append(", logo_type=").append(logo_type);
            return builder.replace(0, 2, "ExtraUserOptions{").append('}').toString();
        }

        /**
         * A collector for ExtraUserOptions. build can be called after any subset of the setters;
         * fields that were not set stay null.
         */
        public static final class Builder extends Message.Builder<ExtraUserOptions, Builder> {
            public String filter;

            public String befilter;

            public ByteString euler;

            public Boolean rm_purple;

            public GyroCalibrateMode gyro_calibrate_mode;

            public Boolean euler_enable;

            public LogoType logo_type;

            public Builder() {
            }

            public Builder filter(String filter) {
                this.filter = filter;
                return this;
            }

            public Builder befilter(String befilter) {
                this.befilter = befilter;
                return this;
            }

            public Builder euler(ByteString euler) {
                this.euler = euler;
                return this;
            }

            public Builder rm_purple(Boolean rm_purple) {
                this.rm_purple = rm_purple;
                return this;
            }

            public Builder gyro_calibrate_mode(GyroCalibrateMode gyro_calibrate_mode) {
                this.gyro_calibrate_mode = gyro_calibrate_mode;
                return this;
            }

            public Builder euler_enable(Boolean euler_enable) {
                this.euler_enable = euler_enable;
                return this;
            }

            public Builder logo_type(LogoType logo_type) {
                this.logo_type = logo_type;
                return this;
            }

            /**
             * Passes the fields in constructor order, followed by the buffered unknown bytes.
             */
            @Override
            public ExtraUserOptions build() {
                return new ExtraUserOptions(filter, befilter, euler, rm_purple, gyro_calibrate_mode, euler_enable, logo_type, super.buildUnknownFields());
            }
        }

        /**
         * Wire numbers 0 to 2. Like the other enums in this file, fromValue returns null for any
         * other number.
         */
        public enum LogoType implements WireEnum {
            UNKNOWN_LOGO_TYPE(0),

            NO_LOGO(1),

            INSTA_LOGO(2);

            public static final ProtoAdapter<LogoType> ADAPTER = ProtoAdapter.newEnumAdapter(LogoType.class);

            private final int value;

            LogoType(int value) {
                this.value = value;
            }

            @Override
            public int getValue() {
                return value;
            }

            /**
             * Any number above 2, or below 0, gives null, and decode turns that null into an
             * unknown field.
             */
            public static LogoType fromValue(int value) {
                switch (value) {
                    case 0: {
                        return UNKNOWN_LOGO_TYPE;
                    }
                    case 1: {
                        return NO_LOGO;
                    }
                    case 2: {
                        return INSTA_LOGO;
                    }
                    default: {
                        return null;
                    }
                }
            }
        }

        /**
         * LENGTH_DELIMITED tells the outer encoder to write a length prefix before this message's
         * bytes whenever it is written as a field.
         */
        static final class ProtoAdapter_ExtraUserOptions extends ProtoAdapter<ExtraUserOptions> {
            ProtoAdapter_ExtraUserOptions() {
                super(FieldEncoding.LENGTH_DELIMITED, ExtraUserOptions.class);
            }

            /**
             * Must agree byte for byte with encode. The outer encodeWithTag writes this number as
             * the length prefix before calling encode, so any mismatch corrupts everything after
             * it. For example, filter "ab" plus rm_purple true gives (1 tag + 1 length + 2) + (1
             * tag + 1) = 6 bytes.
             */
            @Override
            public int encodedSize(ExtraUserOptions value) {
                return (value.filter != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.filter) : 0)
                        + (value.befilter != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.befilter) : 0)
                        + (value.euler != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.euler) : 0)
                        + (value.rm_purple != null ? ProtoAdapter.BOOL.encodedSizeWithTag(4, value.rm_purple) : 0)
                        + (value.gyro_calibrate_mode != null ? GyroCalibrateMode.ADAPTER.encodedSizeWithTag(5, value.gyro_calibrate_mode) : 0)
                        + (value.euler_enable != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.euler_enable) : 0)
                        + (value.logo_type != null ? LogoType.ADAPTER.encodedSizeWithTag(7, value.logo_type) : 0)
                        + value.unknownFields().size();
            }

            /**
             * Writes the known fields in ascending tag order, then appends the raw unknown bytes
             * at the end. Unknown fields therefore move behind the known ones after a round trip,
             * even if they came first on input.
             */
            @Override
            public void encode(ProtoWriter writer, ExtraUserOptions value) throws IOException {
                if (value.filter != null)
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.filter);
                if (value.befilter != null)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.befilter);
                if (value.euler != null)
                    ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.euler);
                if (value.rm_purple != null)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.rm_purple);
                if (value.gyro_calibrate_mode != null)
                    GyroCalibrateMode.ADAPTER.encodeWithTag(writer, 5, value.gyro_calibrate_mode);
                if (value.euler_enable != null)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.euler_enable);
                if (value.logo_type != null)
                    LogoType.ADAPTER.encodeWithTag(writer, 7, value.logo_type);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * beginMessage returns a token that marks this message's limit within the stream.
             * nextTag returns -1 at that limit. If a tag repeats, the later value overwrites the
             * earlier one through the setter.
             */
            @Override
            public ExtraUserOptions decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.filter(ProtoAdapter.STRING.decode(reader)); break;
                        case 2: builder.befilter(ProtoAdapter.STRING.decode(reader)); break;
                        case 3: builder.euler(ProtoAdapter.BYTES.decode(reader)); break;
                        case 4: builder.rm_purple(ProtoAdapter.BOOL.decode(reader)); break;
                        // For an unrecognised number such as 9, gyro_calibrate_mode stays as it
                        // was, and 9 is kept under tag 5 as a VARINT unknown field. encode writes
                        // it back after the known fields, so the number is not lost.
                        case 5: {
                            try {
                                builder.gyro_calibrate_mode(GyroCalibrateMode.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        }
                        case 6: builder.euler_enable(ProtoAdapter.BOOL.decode(reader)); break;
                        case 7: {
                            try {
                                builder.logo_type(LogoType.ADAPTER.decode(reader));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        }
                        // peekFieldEncoding gives the wire type of the tag just read. Its raw
                        // adapter consumes the value, as a Long for varint and fixed types or as a
                        // ByteString for length-delimited ones, and addUnknownField buffers it for
                        // build.
                        default: {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }
                // Closes the limit opened by beginMessage, so that an enclosing decode loop
                // continues at the byte after this message.
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * None of the seven fields is removed here, so the result keeps every known value and
             * loses only the unknown bytes.
             */
            @Override
            public ExtraUserOptions redact(ExtraUserOptions value) {
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }
    }

    /**
     * A pair of optional INT32 values under tags 1 and 2. The outer message uses it for both
     * dimension and image_translate.
     */
    public static final class Vector2 extends Message<Vector2, Vector2.Builder> {
        public static final ProtoAdapter<Vector2> ADAPTER = new ProtoAdapter_Vector2();

        private static final long serialVersionUID = 0L;

        public static final Integer DEFAULT_X = 0;

        public static final Integer DEFAULT_Y = 0;

        public final Integer x;

        public final Integer y;

        /**
         * Builds a message with no unknown fields. Passing null for x or y leaves that coordinate
         * absent.
         */
        public Vector2(Integer x, Integer y) {
            this(x, y, ByteString.EMPTY);
        }

        public Vector2(Integer x, Integer y, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.x = x;
            this.y = y;
        }

        /**
         * The unknown bytes and both coordinates must match. A null x is unequal to x = 0.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof Vector2)) return false;
            Vector2 o = (Vector2) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(x, o.x)
                    && Internal.equals(y, o.y);
        }

        /**
         * For x = 1, y = 2 and unknown-field hash u, the result is (u * 37 + 1) * 37 + 2, because
         * an Integer hashes to its own value. A result of 0 is not cached and is recomputed on the
         * next call.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (x != null ? x.hashCode() : 0);
                result = result * 37 + (y != null ? y.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Copies x, y and the unknown bytes. newBuilder().build() gives an equal Vector2.
         */
        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.x = x;
            builder.y = y;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * With x = 3 and y null, ", x=3" becomes "Vector2{x=3}". With neither set, the result is
         * "Vector2{}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (x != null) builder.append(", x=").append(x);
            if (y != null) builder.append(", y=").append(y);
            return builder.replace(0, 2, "Vector2{").append('}').toString();
        }

        /**
         * build can be called with either coordinate still null.
         */
        public static final class Builder extends Message.Builder<Vector2, Builder> {
            public Integer x;

            public Integer y;

            public Builder() {
            }

            public Builder x(Integer x) {
                this.x = x;
                return this;
            }

            public Builder y(Integer y) {
                this.y = y;
                return this;
            }

            @Override
            public Vector2 build() {
                return new Vector2(x, y, super.buildUnknownFields());
            }
        }

        /**
         * The codec for Vector2, length-delimited whenever it is nested.
         */
        static final class ProtoAdapter_Vector2 extends ProtoAdapter<Vector2> {
            ProtoAdapter_Vector2() {
                super(FieldEncoding.LENGTH_DELIMITED, Vector2.class);
            }

            /**
             * For x = 3 and y = 0, the size is (tag 0x08 + one byte) + (tag 0x10 + one byte) = 4.
             * As dimension in the outer message this becomes 2 tag bytes for tag 19, plus 1 length
             * byte, plus 4, which is 7. A negative coordinate would take ten bytes instead of one.
             */
            @Override
            public int encodedSize(Vector2 value) {
                return (value.x != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.x) : 0)
                        + (value.y != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.y) : 0)
                        + value.unknownFields().size();
            }

            /**
             * Writes x, then y, then any unknown bytes. The result must match encodedSize above.
             */
            @Override
            public void encode(ProtoWriter writer, Vector2 value) throws IOException {
                if (value.x != null)
                    ProtoAdapter.INT32.encodeWithTag(writer, 1, value.x);
                if (value.y != null)
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.y);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * Reads until the limit set by beginMessage. Tags other than 1 and 2 go into the
             * unknown buffer, and a repeated x or y keeps its last value.
             */
            @Override
            public Vector2 decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.x(ProtoAdapter.INT32.decode(reader)); break;
                        case 2: builder.y(ProtoAdapter.INT32.decode(reader)); break;
                        default: {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Keeps both coordinates and drops only the unknown bytes.
             */
            @Override
            public Vector2 redact(Vector2 value) {
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }
    }

    /**
     * An optional INT32 index and an optional INT64 timestamp under tags 1 and 2. The outer
     * message holds it at tag 23 as thumbnail_gyro_index.
     */
    public static final class GyroIndex extends Message<GyroIndex, GyroIndex.Builder> {
        public static final ProtoAdapter<GyroIndex> ADAPTER = new ProtoAdapter_GyroIndex();

        private static final long serialVersionUID = 0L;

        public static final Integer DEFAULT_INDEX = 0;

        public static final Long DEFAULT_TIMESTAMP = 0L;

        public final Integer index;

        public final Long timestamp;

        /**
         * Builds a message with no unknown fields. Either value may be null.
         */
        public GyroIndex(Integer index, Long timestamp) {
            this(index, timestamp, ByteString.EMPTY);
        }

        public GyroIndex(Integer index, Long timestamp, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.index = index;
            this.timestamp = timestamp;
        }

        /**
         * The unknown bytes and both fields must match, with null and 0 treated as different.
         */
        @Override
        public boolean equals(Object other) {
            if (other == this) return true;
            if (!(other instanceof GyroIndex)) return false;
            GyroIndex o = (GyroIndex) other;
            return unknownFields().equals(o.unknownFields())
                    && Internal.equals(index, o.index)
                    && Internal.equals(timestamp, o.timestamp);
        }

        /**
         * Hashes like Vector2: the unknown-bytes hash times 37 plus the index hash, then times 37
         * plus the timestamp hash.
         */
        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = unknownFields().hashCode();
                result = result * 37 + (index != null ? index.hashCode() : 0);
                result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.index = index;
            builder.timestamp = timestamp;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        /**
         * With index 5 and timestamp null, the text is "GyroIndex{index=5}".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (index != null) builder.append(", index=").append(index);
            if (timestamp != null) builder.append(", timestamp=").append(timestamp);
            return builder.replace(0, 2, "GyroIndex{").append('}').toString();
        }

        /**
         * A collector for GyroIndex. build can be called whatever the current values are.
         */
        public static final class Builder extends Message.Builder<GyroIndex, Builder> {
            public Integer index;

            public Long timestamp;

            public Builder() {
            }

            public Builder index(Integer index) {
                this.index = index;
                return this;
            }

            public Builder timestamp(Long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            @Override
            public GyroIndex build() {
                return new GyroIndex(index, timestamp, super.buildUnknownFields());
            }
        }

        /**
         * The codec for GyroIndex, length-delimited whenever it is nested.
         */
        static final class ProtoAdapter_GyroIndex extends ProtoAdapter<GyroIndex> {
            ProtoAdapter_GyroIndex() {
                super(FieldEncoding.LENGTH_DELIMITED, GyroIndex.class);
            }

            /**
             * For index 2 and timestamp 300, the size is (1 tag + 1) + (1 tag + 2) = 5, because
             * 300 needs two varint bytes (300 is at least 128 and below 16384).
             */
            @Override
            public int encodedSize(GyroIndex value) {
                return (value.index != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.index) : 0)
                        + (value.timestamp != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.timestamp) : 0)
                        + value.unknownFields().size();
            }

            /**
             * Field order and types must stay in step with encodedSize and decode: INT32 for tag 1
             * and INT64 for tag 2.
             */
            @Override
            public void encode(ProtoWriter writer, GyroIndex value) throws IOException {
                if (value.index != null)
                    ProtoAdapter.INT32.encodeWithTag(writer, 1, value.index);
                if (value.timestamp != null)
                    ProtoAdapter.INT64.encodeWithTag(writer, 2, value.timestamp);
                writer.writeBytes(value.unknownFields());
            }

            /**
             * A tag 2 value that does not fit in a Java long cannot occur, because INT64 decode
             * reads the whole 64-bit varint into a long.
             */
            @Override
            public GyroIndex decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    switch (tag) {
                        case 1: builder.index(ProtoAdapter.INT32.decode(reader)); break;
                        case 2: builder.timestamp(ProtoAdapter.INT64.decode(reader)); break;
                        default: {
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                        }
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            /**
             * Keeps index and timestamp and clears only the unknown bytes.
             */
            @Override
            public GyroIndex redact(GyroIndex value) {
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }
    }

    /**
     * Wire numbers 0 to 3. Unknown is the constant for 0, not a marker for numbers missing from
     * the switch: those numbers give null from fromValue.
     */
    public enum TriggerSource implements WireEnum {
        Unknown(0),

        CameraButton(1),

        RemoteControl(2),

        USB(3);

        public static final ProtoAdapter<TriggerSource> ADAPTER = ProtoAdapter.newEnumAdapter(TriggerSource.class);

        private final int value;

        TriggerSource(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * For example, 4 yields null, and decode in the outer adapter then keeps it as an unknown
         * VARINT under tag 18.
         */
        public static TriggerSource fromValue(int value) {
            switch (value) {
                case 0: {
                    return Unknown;
                }
                case 1: {
                    return CameraButton;
                }
                case 2: {
                    return RemoteControl;
                }
                case 3: {
                    return USB;
                }
                default: {
                    return null;
                }
            }
        }
    }

    /**
     * Wire numbers 0 to 2. A message whose hdr_state is null is different from one holding
     * NOT_HDR.
     */
    public enum HDR_STATE implements WireEnum {
        NOT_HDR(0),

        WAITING_PROCESS(1),

        PROCESSED(2);

        public static final ProtoAdapter<HDR_STATE> ADAPTER = ProtoAdapter.newEnumAdapter(HDR_STATE.class);

        private final int value;

        HDR_STATE(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Any number other than 0, 1 or 2 yields null, and the outer decode keeps that number as
         * an unknown field under tag 15.
         */
        public static HDR_STATE fromValue(int value) {
            switch (value) {
                case 0: {
                    return NOT_HDR;
                }
                case 1: {
                    return WAITING_PROCESS;
                }
                case 2: {
                    return PROCESSED;
                }
                default: {
                    return null;
                }
            }
        }
    }

    /**
     * The codec for the top-level message. It is length-delimited when nested, and when encoded
     * alone only its field bytes are written.
     */
    static final class ProtoAdapter_ExtraMetadata extends ProtoAdapter<ExtraMetadata> {
        ProtoAdapter_ExtraMetadata() {
            super(FieldEncoding.LENGTH_DELIMITED, ExtraMetadata.class);
        }

        /**
         * The size is the sum over present fields plus the unknown bytes. Tags 16 and above need a
         * two-byte tag, because (16 << 3) | 2 = 130 is above 127. For example, hdr_identifier "ab"
         * costs 2 + 1 + 2 = 5 bytes, where serial_number "ab" costs 4. The total must match encode
         * exactly.
         */
        @Override
        public int encodedSize(ExtraMetadata value) {
            return (value.serial_number != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.serial_number) : 0)
                    + (value.camera_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.camera_type) : 0)
                    + (value.fw_version != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.fw_version) : 0)
                    + (value.file_type != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.file_type) : 0)
                    + (value.offset != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.offset) : 0)
                    + (value.ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.ip) : 0)
                    + (value.creation_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(7, value.creation_time) : 0)
                    + (value.export_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(8, value.export_time) : 0)
                    + (value.file_size != null ? ProtoAdapter.UINT64.encodedSizeWithTag(9, value.file_size) : 0)
                    + (value.total_time != null ? ProtoAdapter.UINT32.encodedSizeWithTag(10, value.total_time) : 0)
                    + (value.gps != null ? ProtoAdapter.BYTES.encodedSizeWithTag(11, value.gps) : 0)
                    + (value.orientation != null ? ProtoAdapter.BYTES.encodedSizeWithTag(12, value.orientation) : 0)
                    + (value.user_options != null ? ExtraUserOptions.ADAPTER.encodedSizeWithTag(13, value.user_options) : 0)
                    + (value.gyro != null ? ProtoAdapter.BYTES.encodedSizeWithTag(14, value.gyro) : 0)
                    + (value.hdr_state != null ? HDR_STATE.ADAPTER.encodedSizeWithTag(15, value.hdr_state) : 0)
                    + (value.hdr_identifier != null ? ProtoAdapter.STRING.encodedSizeWithTag(16, value.hdr_identifier) : 0)
                    + (value.original_offset != null ? ProtoAdapter.STRING.encodedSizeWithTag(17, value.original_offset) : 0)
                    + (value.trigger_source != null ? TriggerSource.ADAPTER.encodedSizeWithTag(18, value.trigger_source) : 0)
                    + (value.dimension != null ? Vector2.ADAPTER.encodedSizeWithTag(19, value.dimension) : 0)
                    + (value.frame_rate != null ? ProtoAdapter.INT32.encodedSizeWithTag(20, value.frame_rate) : 0)
                    + (value.image_translate != null ? Vector2.ADAPTER.encodedSizeWithTag(21, value.image_translate) : 0)
                    + (value.gamma_mode != null ? ProtoAdapter.STRING.encodedSizeWithTag(22, value.gamma_mode) : 0)
                    + (value.thumbnail_gyro_index != null ? GyroIndex.ADAPTER.encodedSizeWithTag(23, value.thumbnail_gyro_index) : 0)
                    + (value.first_frame_timestamp != null ? ProtoAdapter.INT64.encodedSizeWithTag(24, value.first_frame_timestamp) : 0)
                    + value.unknownFields().size();
        }

        /**
         * Writes the fields in tag order 1 to 24, then the unknown bytes. Each adapter and tag
         * here must match its entry in encodedSize and in decode. Otherwise the bytes written will
         * not match the size reported, or decode will read the field with the wrong type.
         */
        @Override
        public void encode(ProtoWriter writer, ExtraMetadata value) throws IOException {
            if (value.serial_number != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.serial_number);
            if (value.camera_type != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.camera_type);
            if (value.fw_version != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.fw_version);
            if (value.file_type != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.file_type);
            if (value.offset != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.offset);
            if (value.ip != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.ip);
            if (value.creation_time != null)
                ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.creation_time);
            if (value.export_time != null)
                ProtoAdapter.UINT64.encodeWithTag(writer, 8, value.export_time);
            if (value.file_size != null)
                ProtoAdapter.UINT64.encodeWithTag(writer, 9, value.file_size);
            if (value.total_time != null)
                ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.total_time);
            if (value.gps != null)
                ProtoAdapter.BYTES.encodeWithTag(writer, 11, value.gps);
            if (value.orientation != null)
                ProtoAdapter.BYTES.encodeWithTag(writer, 12, value.orientation);
            // For a nested message, encodeWithTag writes the tag, then the size from
            // ExtraUserOptions.ADAPTER.encodedSize as a length prefix, then the nested fields. The
            // nested encodedSize therefore has to be exact.
            if (value.user_options != null)
                ExtraUserOptions.ADAPTER.encodeWithTag(writer, 13, value.user_options);
            if (value.gyro != null)
                ProtoAdapter.BYTES.encodeWithTag(writer, 14, value.gyro);
            if (value.hdr_state != null)
                HDR_STATE.ADAPTER.encodeWithTag(writer, 15, value.hdr_state);
            if (value.hdr_identifier != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 16, value.hdr_identifier);
            if (value.original_offset != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 17, value.original_offset);
            if (value.trigger_source != null)
                TriggerSource.ADAPTER.encodeWithTag(writer, 18, value.trigger_source);
            if (value.dimension != null)
                Vector2.ADAPTER.encodeWithTag(writer, 19, value.dimension);
            if (value.frame_rate != null)
                ProtoAdapter.INT32.encodeWithTag(writer, 20, value.frame_rate);
            if (value.image_translate != null)
                Vector2.ADAPTER.encodeWithTag(writer, 21, value.image_translate);
            if (value.gamma_mode != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 22, value.gamma_mode);
            if (value.thumbnail_gyro_index != null)
                GyroIndex.ADAPTER.encodeWithTag(writer, 23, value.thumbnail_gyro_index);
            if (value.first_frame_timestamp != null)
                ProtoAdapter.INT64.encodeWithTag(writer, 24, value.first_frame_timestamp);
            // Unknown fields always come after all known ones, whatever their tag numbers are.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Loops until nextTag returns -1 at the message limit. Each known tag calls the matching
         * Builder setter, so a tag that appears twice keeps its last value. Unknown tags are
         * buffered and returned by build.
         */
        @Override
        public ExtraMetadata decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.serial_number(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.camera_type(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.fw_version(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.file_type(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.offset(ProtoAdapter.STRING.decode(reader)); break;
                    case 6: builder.ip(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.creation_time(ProtoAdapter.UINT64.decode(reader)); break;
                    case 8: builder.export_time(ProtoAdapter.UINT64.decode(reader)); break;
                    case 9: builder.file_size(ProtoAdapter.UINT64.decode(reader)); break;
                    case 10: builder.total_time(ProtoAdapter.UINT32.decode(reader)); break;
                    case 11: builder.gps(ProtoAdapter.BYTES.decode(reader)); break;
                    case 12: builder.orientation(ProtoAdapter.BYTES.decode(reader)); break;
                    // The nested adapter opens and closes its own limit inside this loop. A second
                    // tag 13 replaces the earlier user_options as a whole instead of merging into
                    // it; the same holds for tags 19, 21 and 23.
                    case 13: builder.user_options(ExtraUserOptions.ADAPTER.decode(reader)); break;
                    case 14: builder.gyro(ProtoAdapter.BYTES.decode(reader)); break;
                    // An unrecognised HDR_STATE number leaves hdr_state unchanged and is kept as a
                    // VARINT unknown field under tag 15. The value is read before the exception is
                    // thrown, so the loop continues at the next tag.
                    case 15: {
                        try {
                            builder.hdr_state(HDR_STATE.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 16: builder.hdr_identifier(ProtoAdapter.STRING.decode(reader)); break;
                    case 17: builder.original_offset(ProtoAdapter.STRING.decode(reader)); break;
                    case 18: {
                        try {
                            builder.trigger_source(TriggerSource.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 19: builder.dimension(Vector2.ADAPTER.decode(reader)); break;
                    case 20: builder.frame_rate(ProtoAdapter.INT32.decode(reader)); break;
                    case 21: builder.image_translate(Vector2.ADAPTER.decode(reader)); break;
                    case 22: builder.gamma_mode(ProtoAdapter.STRING.decode(reader)); break;
                    case 23: builder.thumbnail_gyro_index(GyroIndex.ADAPTER.decode(reader)); break;
                    case 24: builder.first_frame_timestamp(ProtoAdapter.INT64.decode(reader)); break;
                    // Covers every tag outside 1 to 24, including tags written by a schema that
                    // adds fields, so those values are re-emitted on encode.
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            // Checks that the bytes up to the limit were used and restores the enclosing limit
            // before build runs.
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Redacts a copy. Each of the four message-typed fields is replaced by its nested
         * adapter's redact when present, and then the outer unknown bytes are cleared. All scalar,
         * string and bytes fields, including gps, orientation and gyro, are kept unchanged.
         */
        @Override
        public ExtraMetadata redact(ExtraMetadata value) {
            Builder builder = value.newBuilder();
            if (builder.user_options != null)
                builder.user_options = ExtraUserOptions.ADAPTER.redact(builder.user_options);
            if (builder.dimension != null)
                builder.dimension = Vector2.ADAPTER.redact(builder.dimension);
            if (builder.image_translate != null)
                builder.image_translate = Vector2.ADAPTER.redact(builder.image_translate);
            if (builder.thumbnail_gyro_index != null)
                builder.thumbnail_gyro_index = GyroIndex.ADAPTER.redact(builder.thumbnail_gyro_index);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
