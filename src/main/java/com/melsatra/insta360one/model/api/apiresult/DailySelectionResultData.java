/*
 * Flattens one shared item from an API response into parallel per-work arrays. parseData reads two
 * flags from the top level of data and share metadata from the nested share object. It then takes
 * either a single work object or a works array, so every array has one slot per work and index i
 * means the same work in each array. When the works array is used, the work type is forced to
 * album. Without a share object, only the two top-level flags are filled.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;
import com.melsatra.insta360one.util.Logger;

public class DailySelectionResultData extends BaseApiResultData {

    private static final Logger sLogger = Logger.getLogger(DailySelectionResultData.class);

    /**
     * Of these type values, only TYPE_ALBUM is assigned inside this class.
     */
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_ALBUM = "album";

    public long mCreateTime;
    /**
     * These arrays are sized to the number of works. An entry stays 0 when its work lacks the key.
     */
    public long[] mCaptureTime;
    public long[] mFileSize;
    public int mDigCount;

    public String mTitle;
    public String mTitleEn;
    public String mWorkType;
    public String mShareId;
    public String mWorkId;
    public String mShareSource;

    public boolean mIsDeleted;
    public boolean mIsSelfShare;
    public boolean mHasDig;

    /**
     * Parallel URL arrays, one slot per work, in the same order as mCaptureTime and mFileSize. An
     * entry stays null when its work lacks that URL.
     */
    public String[] mStarImageUrl;
    public String[] mLittleStarUrl;
    public String[] mPhotoTilesUrl;
    public String[] mOriginImageUrl;
    public String[] mVideo720Url;
    public String[] mThumbnailUrl;


    public DailySelectionResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject share = data.getJSONObject("share");
        JSONObject work = data.getJSONObject("work");
        JSONArray works = data.getJSONArray("works");
        // self_share and has_dig are read before the share check, so they are set even when share
        // is missing.
        if (data.containsKey("self_share")) {
            this.mIsSelfShare =  data.getBoolean("self_share");
        }

        if (data.containsKey("has_dig")) {
            this.mHasDig =  data.getBoolean("has_dig");
        }

        // All share fields and all per-work arrays depend on share being present; without it, the
        // arrays stay null.
        if (share != null) {
            if (share.containsKey("id")) {
                this.mShareId = share.getString("id");
            }

            if (share.containsKey("work_id")) {
                this.mWorkId = share.getString("work_id");
            }

            if (share.containsKey("share_source")) {
                this.mShareSource = share.getString("share_source");
            }


            if (share.containsKey("work_type")) {
                this.mWorkType = share.getString("work_type");
            }

            if (share.containsKey("title")) {
                this.mTitle = share.getString("title");
            }

            if (share.containsKey("title_en")) {
                this.mTitleEn = share.getString("title_en");
            }

            if (share.containsKey("dig_count")) {
                this.mDigCount = share.getInteger("dig_count");
            }

            if (share.containsKey("create_time")) {
                this.mCreateTime = share.getLong("create_time");
            }

            if (share.containsKey("delete_flag")) {
                this.mIsDeleted = share.getBoolean("delete_flag");
            }

            // If data holds both work and works, work wins and works is ignored.
            JSONArray mWorks = null;
            if (work != null) {
                //单个作品信息
                mWorks = new JSONArray();
                mWorks.add(0, work);
            } else if (works != null) {
                //多个作品信息
                mWorks = works;
                // This runs after work_type was read from share, so a multi-work share is labelled
                // TYPE_ALBUM whatever share said.
                mWorkType = TYPE_ALBUM;
            }

            // workCount fixes the length of all eight arrays. For example, a works array of 3
            // items gives arrays of length 3, and a single work gives length 1.
            int workCount = mWorks.size();

            mStarImageUrl = new String[workCount];
            mLittleStarUrl = new String[workCount];
            mPhotoTilesUrl = new String[workCount];
            mOriginImageUrl = new String[workCount];
            mVideo720Url = new String[workCount];
            mThumbnailUrl = new String[workCount];
            mCaptureTime = new long[workCount];
            mFileSize = new long[workCount];

            for (int i = 0; i < workCount; i++) {
                // Each element is cast to JSONObject, so the works array must hold objects.
                JSONObject item = (JSONObject)mWorks.get(i);
                sLogger.d("JSONObject item " + item);
                if (item.containsKey("size")) {
                    this.mFileSize[i] = item.getLong("size");
                }
                if (item.containsKey("capture_time")) {
                    this.mCaptureTime[i] = item.getLong("capture_time");
                }
                // urls is checked both for presence and for a non-null value, because a key mapped
                // to JSON null makes getJSONObject return null.
                if (item.containsKey("urls")) {
                    JSONObject urls = item.getJSONObject("urls");
                    if (urls != null) {
                        // Each URL kind is stored at index i, so a work without that kind leaves a
                        // null gap instead of shifting later entries.
                        if (urls.containsKey("star_image")) {
                            this.mStarImageUrl[i] = urls.getString("star_image");
                        }

                        if (urls.containsKey("little_star_image")) {
                            this.mLittleStarUrl[i] = urls.getString("little_star_image");
                        }

                        if (urls.containsKey("photo_tiles")) {
                            this.mPhotoTilesUrl[i] = urls.getString("photo_tiles");
                        }

                        if (urls.containsKey("origin_image")) {
                            this.mOriginImageUrl[i] = urls.getString("origin_image");
                        }

                        if (urls.containsKey("video_720")) {
                            this.mVideo720Url[i] = urls.getString("video_720");
                        }

                        if (urls.containsKey("thumb_preview")) {
                            this.mThumbnailUrl[i] = urls.getString("thumb_preview");
                        }
                    }
                }
            }
        }
    }

    /**
     * The arrays are appended with +, which uses the array's default toString and does not print
     * its elements.
     */
    @Override
    public String toString() {
        return "DailySelectionResultData{" +
                "star_image='" + mStarImageUrl + '\'' +
                ", little_star_image='" + mLittleStarUrl + '\'' +
                ", photo_tiles='" + mPhotoTilesUrl + '\'' +
                ", origin_image='" + mOriginImageUrl + '\'' +
                ", origin_videoe='" + mVideo720Url + '\'' +
                ", thumb_preview='" + mThumbnailUrl + '\'' +
                ", capture_time=" + mCaptureTime +
                ", size=" + mFileSize +
                ", share_id='" + mShareId + '\'' +
                ", work_id='" + mWorkId + '\'' +
                ", share_source='" + mShareSource + '\'' +
                ", create_time=" + mCreateTime +
                ", work_type='" + mWorkType + '\'' +
                ", title='" + mTitle + '\'' +
                ", dig_count=" + mDigCount +
                ", title_en='" + mTitleEn + '\'' +
                ", delete_flag=" + mIsDeleted +
                "', is_self_share=" + mIsSelfShare +
                '}';
    }
}
