/*
 * Static accessors that each return one metadata field for an ISource. Every call turns the
 * source's data into a string with toString and hands it, with the source type, to the shared
 * ARMetadataRetriever, then reads one field of the record it returns. Repeated calls for the same
 * source are therefore served from the retriever's cache after the first read. ImageSource relies
 * on these for its size, comment, projection and related getters.
 */
package com.melsatra.insta360.arutils.metadata;

import com.melsatra.insta360.arutils.source.ISource;

public class ARMetadtaUtils {

    /**
     * The offset is returned exactly as stored in the record; ImageSource decodes and validates it
     * afterwards.
     */
    public static String getOffset(ISource source) {
        // source.getData() must not be null, since toString is called on it directly.
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getOffset();
    }

    public static String getComment(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getComment();
    }

    public static int getWidth(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getWidth();
    }

    public static int getHeight(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getHeight();
    }

    public static int getBitrate(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        // The record widens bitrate to long, and the stored field is an int, so this cast loses
        // nothing.
        return (int)arMetadata.getBitrate();
    }

    public static long getDuration(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getDuration();
    }

    public static double getFps(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getFps();
    }

    public static String getProjectionType(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getProjectionType();
    }

    public static String getStereoType(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getStereoType();
    }

    public static String getMake(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getMake();
    }

    public static String getModel(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getModel();
    }

    public static String getCreateTime(ISource source) {
        ARMetadata arMetadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
        return arMetadata.getCreateTime();
    }

}
