/*
 * Reads and rewrites a block of extra data appended to the end of a media file, in two layouts:
 * version 2 is a JSON record with an optional protobuf gyro block, and version 3 is a chain of
 * typed blocks closed by a fixed footer. The static create methods build objects for http urls,
 * assets, files and content URIs and keep them in a shared static map keyed by the stored "url".
 * readFromFile finds the trailer through AssetAccessor and decodes metadata at once, but only
 * records where the thumbnail and gyro bytes sit; the syncParse and async methods later read those
 * bytes from the recorded positions. commit cuts the file at the start of the old trailer and
 * appends a new one. startSequenctialRead opens a shared reader that the sync methods reuse until
 * stopSequenctialRead closes it.
 */
package com.melsatra.extradata;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.PBExtraData;
import com.melsatra.extradata.protobuf.PBGyroData;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

public class ARObject extends MetadataBundle {
  public static final String TAG = "ARObject";

  /**
   * Block type codes kept in the second footer byte of each version 3 block; readFromFile
   * dispatches on them and skips blocks with any other code.
   */
  public final static int TYPE_META_DATA = 1;
  public final static int TYPE_THUMBNAIL_DATA = 2;
  public final static int TYPE_GYRO_DATA = 3;

  /**
   * Values passed to commit(int) as the version; they equal the version numbers 2 and 3 that
   * readFromFile finds in the trailer.
   */
  public final static int FORMAT_AIR = 2; // AIR
  public final static int FORMAT_ONE = 3; // ONE
  /**
   * Core size 0, at most one thread and an unbounded queue, so the async tasks of one object run
   * one at a time in the order they were submitted, and the idle thread is not kept alive.
   */
  private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
  /**
   * Held weakly so a cached object does not keep the context alive; openReader passes null once it
   * has been collected.
   */
  private WeakReference<Context> contextRef;
  /**
   * While non-null, syncParse and the syncParse*Data methods read through this reader and leave it
   * open instead of opening and closing their own.
   */
  private DataAccessor sequentialReader;
  /**
   * Shared by all objects and keyed by the string stored as "url"; an entry is dropped only by
   * loadFromFile when the file's timestamp no longer matches.
   */
  private static HashMap<String, ARObject> objectCache = new HashMap<>();


  /**
   * Objects come only from the create overloads, loadAsset, loadFromFile and the temporary bundle
   * built in commit.
   */
  private ARObject() {
  }

  /**
   * The cache is consulted before the null checks, so a cached asset is returned even without a
   * context. If parsing throws, the error is printed and the partly filled object is still
   * returned, but it is not cached, so the next call parses again.
   */
  private static ARObject loadAsset(Context context, String url) {
    if (objectCache.get(url) != null) {
      return objectCache.get(url);
    }

    if (context == null || url == null) {
      return null;
    }

    ARObject object = new ARObject();
    DataAccessor dataAccessor = null;

    try {
      dataAccessor = AssetAccessor.createAccessor(context, url, AssetAccessor.SourceType.ASSERT);
      dataAccessor.open("r");
      object.putString("url", url);
      object.putInt("url_type", AssetAccessor.SourceType.ASSERT.code);
      object.contextRef = new WeakReference<>(context);
      // Assets have no modification time; -1 marks that, and isFileHasChanged will then never
      // match a real timestamp.
      object.setFileLastModifiedTime(-1);
      readFromFile(dataAccessor, object);
      objectCache.put(url, object);
    } catch (ExtraDataException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (dataAccessor != null) {
        try {
          dataAccessor.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return object;
  }

  /**
   * A cached entry is reused only while the file's lastModified equals the stored time. For
   * example, cached at 1000 and now 2000: the entry is removed and the file parsed again. For a
   * missing file, an older cached object is still returned; otherwise the result is null.
   */
  private static ARObject loadFromFile(File file) {
    if (file.exists()) {
      if (objectCache.get(file.getAbsolutePath()) != null) {
        long lastModifiedTime = file.lastModified();
        if (lastModifiedTime == objectCache.get(file.getAbsolutePath()).getFileLastModifiedTime()) {
          return objectCache.get(file.getAbsolutePath());
        } else {
          objectCache.remove(file.getAbsolutePath());
        }
      }

      ARObject object = new ARObject();
      DataAccessor dataAccessor = null;

      try {
        dataAccessor = AssetAccessor.createAccessor(null, file.getAbsolutePath(), AssetAccessor.SourceType.FILE);
        dataAccessor.open("r");
        object.putString("url", file.getAbsolutePath());
        object.putInt("url_type", AssetAccessor.SourceType.FILE.code);
        // Stored before parsing so later comparisons in this method and in isFileHasChanged have
        // the time the data was read at.
        object.setFileLastModifiedTime(file.lastModified());
        Log.i("xym", "lastModifiedTime:" + file.lastModified());
        readFromFile(dataAccessor, object);
        objectCache.put(file.getAbsolutePath(), object);
      } catch (ExtraDataException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (dataAccessor != null) {
          try {
            dataAccessor.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return object;
    } else {
      if (objectCache.get(file.getAbsolutePath()) != null) {
        return objectCache.get(file.getAbsolutePath());
      }

      return null;
    }
  }

  /**
   * Static synchronized locks ARObject.class, the same lock commit takes through getClass() on an
   * ARObject, so a read never interleaves with a rewrite. The trailer is read backwards from its
   * end: 32 closing bytes, before them a 4-byte version, before that a 4-byte size.
   */
  private static synchronized ARObject readFromFile(DataAccessor dataAccessor, ARObject object) throws ExtraDataException, IOException {
    String sourcePath = object.getString("url");
    Log.i(TAG, "read from file,object:" + object.toString() + ";url:" + sourcePath);
    long fileLength = dataAccessor.getSize();

    // The code treats a negative result as no trailer, 0 as a trailer ending at the end of the
    // file, and a positive one as that many bytes following the trailer.
    int uuid1Offset = AssetAccessor.findUuid1Offset(dataAccessor, fileLength);

    if (uuid1Offset < 0) {
      object.putBoolean("has_data", false);
      Log.i(TAG, "read failed,uuid1offset < 0");
      return object;
    } else {
      long fileEndPosition;
      // Example: length 1000 with offset 10 puts the trailer end at 990; with offset 0 it stays at
      // 1000.
      if (uuid1Offset > 0) {
        fileEndPosition = fileLength - uuid1Offset;
      } else {
        fileEndPosition = fileLength;
      }
      object.putBoolean("has_data", true);

      // Example: trailer end 1000 reads the version from bytes 964 to 967, just before the 32
      // closing bytes.
      byte[] verBuf = Utils.readByte(dataAccessor, fileEndPosition - 32 - 4, 4);
      int version = Utils.toInteger(verBuf);

      if (version == 2) {
        Log.i(TAG, "read AIR Version");

        object.putInt("extra_data_version", 2);
        // A negative length or one longer than the data before the trailer end is rejected before
        // any string is read.
        int infoJsonBufSize = AssetAccessor.readData1Length(dataAccessor, fileEndPosition);
        if (infoJsonBufSize < 0 || infoJsonBufSize > fileEndPosition) {
          throw new IOException("invalid json size:" + infoJsonBufSize);
        }

        long infoJsonPosition = AssetAccessor.resolveOffsetUuid1(fileEndPosition, infoJsonBufSize);
        String Json = Utils.readString(dataAccessor, infoJsonPosition, infoJsonBufSize);
        Log.i(TAG, "Json:" + Json);
        // The flag is set before Gson runs, so it stays true even when the JSON fails to parse;
        // that failure is only printed and parsing continues with the gyro block.
        try {
          object.putBoolean("has_has_extra_meta_data", true);
          Data obj = new Gson().fromJson(Json, new DataTypeToken().getType());

          object.setVersion(obj.type);
          object.setFileType(obj.name);
          if (obj.info != null) {
            object.setOrientation(obj.info.orientation);
            object.setSerialNumber(obj.info.url);
            object.setCreationTime(obj.info.createTime);
            object.setExportTime(obj.info.exportTime);
            object.setIp(obj.info.fwVersion);
            object.setCameraType(obj.info.serialNumber);
            object.setFWVersion(obj.info.dimension);
            object.setOffset(obj.info.filter);
            object.setGps(obj.info.gps);
            object.setGyro(obj.info.gyro);
          }
          if (obj.extraData != null) {
            object.setFilter(obj.extraData.cameraType);
            object.setBeFilter(obj.extraData.fileType);
            object.setRmPurple(obj.extraData.eulerEnabled);
            object.setEuler(obj.extraData.euler);
            object.setGyroEnabled(obj.extraData.gyroEnabled);
            object.setEulerEnabled(obj.extraData.beFilter);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // End of the gyro section, just before the JSON: the trailer end minus 32 closing bytes, 4
        // version bytes, 4 length bytes and the JSON. Example: end 1000 and JSON 200 give 760.
        long uuid2EndPosition = fileEndPosition - 32 - 4 - 4 - infoJsonBufSize;
        int uuid2Offset = AssetAccessor.findUuid2Offset(dataAccessor, uuid2EndPosition);

        // When nothing is found, has_video_gyro_data stays unset and reading succeeds without
        // gyro.
        if (uuid2Offset < 0) {//寻找uuid2的结果
          //找不到gyro数据块 不向外报错
        } else {
          if (uuid2Offset > 0) {//如果搜索后的指针有偏移
            uuid2EndPosition -= uuid2Offset;
            Log.e(TAG, "uuid2 offset 不为0!!");
          }

          int data2Length = AssetAccessor.readData2Length(dataAccessor, uuid2EndPosition);
          long gyrodataSeek = AssetAccessor.resolveOffsetUuid2(uuid2EndPosition, data2Length);

          Log.i("xym", "read ok uuid2offset:" + uuid2Offset + " uuid2EndPosition:" + uuid2EndPosition + " data2Length:" + data2Length + " data2Position:" + gyrodataSeek);

          // Only an in-range location is recorded; the gyro bytes themselves are read later by
          // syncParseVideoGyroData or loadVideoGyroData.
          if (data2Length >= 0 && data2Length <= uuid2EndPosition && gyrodataSeek >= 0) {
            putVideoGyroInfo(object, data2Length, gyrodataSeek);
          }
        }
      } else if (version == 3) {
        Log.i(TAG, "read ONE version");
        object.putInt("extra_data_version", 3);
        // In version 3 the total size sits in the 4 bytes before the version, at trailer end minus
        // 40.
        long seek = fileEndPosition - 32 - 4 - 4;
        byte[] totalSizeBuf = Utils.readByte(dataAccessor, seek, 4);
        if (totalSizeBuf == null) {
          throw new IOException("string size is empty or null!!");
        }
        int total_size = Utils.toInteger(totalSizeBuf);

        Log.i("extra", "total size:" + total_size);

        // total_size spans all blocks plus the 72-byte footer commit writes (32 zero bytes, size,
        // version, 32 closing bytes), so trailer end minus total_size is where the first block
        // starts.
        if (total_size < 0 || total_size > fileEndPosition) {
          throw new IOException("invalid total size:" + total_size);
        }

        // Kept so commit can truncate the old trailer at the trailer end - total_size before
        // writing a new one.
        object.putInt("total_size", total_size);

        Log.i("xym", "Total size:" + total_size + ";fileEndPosition:" + fileEndPosition + ";fileLength:" + fileLength);

        // Skips that 72-byte footer; the last block ends here. Example: trailer end 1000 gives
        // 928.
        long readEndPosition = fileEndPosition - 32 - 4 - 4 - 32;
        long finishPosition = fileEndPosition - total_size;
        long typeSeek;
        // Walks the blocks from last to first. Example: total 200 and trailer end 1000 give finish
        // 800 and read end 928; a 50-byte metadata block has its footer at 922..927 and data at
        // 872..921, so read end becomes 872. Each step moves back at least 6 bytes, and the size
        // check keeps it from passing finishPosition, so the loop ends.
        while (finishPosition < readEndPosition) {

          Log.i("while", "finishPosition:" + finishPosition
                  + " readDataPosition:" + readEndPosition
                  + ";obj:" + object.toString());

          // each block ends with format (1 byte), type (1 byte) and size (4 bytes)
          typeSeek = readEndPosition - 4 - 1 - 1;
          byte[] formatTypeSizeBuf = Utils.readByte(dataAccessor, typeSeek, 6);
          // formatN is only logged; no branch depends on it.
          int formatN = Utils.toInteger(formatTypeSizeBuf, 0, 1);
          int typeN = Utils.toInteger(formatTypeSizeBuf, 1, 1);
          int sizeN = Utils.toInteger(formatTypeSizeBuf, 2, 4);

          // A block claiming more bytes than remain between its footer and the first block start
          // aborts the whole read with IOException.
          if (sizeN < 0 || sizeN > typeSeek - finishPosition) {
            throw new IOException("invalid block size:" + sizeN);
          }

          if (typeN == TYPE_META_DATA) {
            Log.i(TAG, "find metadata");
            readEndPosition = typeSeek - sizeN;
            byte[] msg_buf = Utils.readByte(dataAccessor, readEndPosition, sizeN);
            object.putBoolean("has_has_extra_meta_data", true);
            object.putInt("extra_meta_data_length", sizeN);
            object.putLong("extra_meta_data_position", readEndPosition);

            // Metadata is the only block decoded here; a decode failure propagates out of
            // readFromFile.
            ExtraMetadata extraMetadata = ExtraMetadata.ADAPTER.decode(msg_buf);
            readFromExtraMetadata(extraMetadata, object);
          } else if (typeN == TYPE_THUMBNAIL_DATA) {
            Log.i(TAG, "find thumbnail");

            readEndPosition = typeSeek - sizeN;
            // Only the location is kept; syncParseThumbnailData or loadThumbnailData reads the
            // bytes on demand.
            object.putBoolean("has_thumbnail_data", true);
            object.putInt("video_thumbnail_length", sizeN);
            object.putLong("video_thumbnail_position", readEndPosition);

          } else if (typeN == TYPE_GYRO_DATA) {
            Log.i(TAG, "find gyro data");
            readEndPosition = typeSeek - sizeN;
            putVideoGyroInfo(object, sizeN, readEndPosition);
          } else {
            Log.i(TAG, "find unsupported data");
            // Unknown types are stepped over by their size so later blocks are still found.
            readEndPosition = typeSeek - sizeN;

          }
          Log.i("xym", "sizeN:" + sizeN + " typeN:" + typeN + " formatN:" + formatN);
        }
      } else {
        // has_data is already true at this point, so isFreshFile reports false for a trailer with
        // an unknown version.
        throw new ExtraDataException("unsupport extra data version:" + version + " to decode!!");
      }
    }

    return object;
  }

  /**
   * Rebuilds an accessor from the stored url and url_type; the caller must open it and close it.
   * File and URL objects have no context, so null is passed for them.
   */
  private DataAccessor openReader() {
    String url = getString("url");
    AssetAccessor.SourceType sourceType = AssetAccessor.SourceType.fromCode(getInt("url_type"));
    return AssetAccessor.createAccessor(contextRef != null ? contextRef.get() : null, url, sourceType);
  }

  /**
   * Records only where the gyro bytes are and sets the flag the loaders check; no bytes are read.
   */
  private static void putVideoGyroInfo(ARObject object, int size, long position) {

    object.putBoolean("has_video_gyro_data", true);
    object.putInt("video_gyro_data_length", size);
    object.putLong("video_gyro_data_position", position);
  }

  /**
   * Copies only the fields that are non-null in the message, so absent fields keep their earlier
   * values; write relies on this to merge new metadata over what was parsed. The gyro type follows
   * camera_type: "X-One" contains "one" and gives ONE, while "Air" or null gives AIR.
   */
  public static synchronized void readFromExtraMetadata(ExtraMetadata extraMetadata, ARObject object) {
    object.putBoolean("has_has_extra_meta_data", true);

    if (extraMetadata.camera_type != null) {
      object.setCameraType(extraMetadata.camera_type);
    }
    if (extraMetadata.creation_time != null) {
      object.setCreationTime(extraMetadata.creation_time);
    }
    if (extraMetadata.dimension != null && extraMetadata.dimension.x != null && extraMetadata.dimension.y != null) {
      object.setDimension(extraMetadata.dimension.x, extraMetadata.dimension.y);
    }
    if (extraMetadata.export_time != null) {
      object.setExportTime(extraMetadata.export_time);
    }
    if (extraMetadata.file_size != null) {
      object.setFileSize(extraMetadata.file_size);
    }
    if (extraMetadata.file_type != null) {
      object.setFileType(extraMetadata.file_type);
    }
    if (extraMetadata.first_frame_timestamp != null) {
      object.setFirstFrameTimestamp(extraMetadata.first_frame_timestamp);
    }
    if (extraMetadata.frame_rate != null) {
      object.setFrameRate(extraMetadata.frame_rate);
    }
    if (extraMetadata.fw_version != null) {
      object.setFWVersion(extraMetadata.fw_version);
    }
    if (extraMetadata.gamma_mode != null) {
      object.setGammaMode(extraMetadata.gamma_mode);
    }
    if (extraMetadata.gps != null) {
      object.setGps(Gps.create(extraMetadata.gps));
    }

    if (extraMetadata.gyro != null) {
      ByteString sourceBytes = extraMetadata.gyro;
      String cameraType = extraMetadata.camera_type;
      if (cameraType != null && cameraType.toLowerCase().contains("one")) {
        object.setGyro(Gyro.create(sourceBytes, Gyro.GyroType.ONE));
      } else {
        object.setGyro(Gyro.create(sourceBytes, Gyro.GyroType.AIR));
      }
    }

    if (extraMetadata.hdr_identifier != null) {
      object.setHDRIdentifier(extraMetadata.hdr_identifier);
    }
    if (extraMetadata.hdr_state != null) {
      object.setHDRState(extraMetadata.hdr_state.getValue());
    }
    if (extraMetadata.image_translate != null && extraMetadata.image_translate.x != null && extraMetadata.image_translate.y != null) {
      object.setImageTranslate(extraMetadata.image_translate.x, extraMetadata.image_translate.y);
    }
    if (extraMetadata.ip != null) {
      object.setIp(extraMetadata.ip);
    }
    if (extraMetadata.offset != null) {
      object.setOffset(extraMetadata.offset);
    }
    if (extraMetadata.orientation != null) {
      object.setOrientation(Orientation.create(extraMetadata.orientation));
    }
    if (extraMetadata.original_offset != null) {
      object.setOriginalOffset(extraMetadata.original_offset);
    }
    if (extraMetadata.user_options != null) {
      if (extraMetadata.user_options.filter != null) {
        object.setFilter(extraMetadata.user_options.filter);
      }
      if (extraMetadata.user_options.befilter != null) {
        object.setBeFilter(extraMetadata.user_options.befilter);
      }
      if (extraMetadata.user_options.euler != null) {
        object.setEuler(Euler.create(extraMetadata.user_options.euler));
      }
      if (extraMetadata.user_options.rm_purple != null) {
        object.setRmPurple(extraMetadata.user_options.rm_purple);
      }
      if (extraMetadata.user_options.gyro_calibrate_mode != null) {
        object.setGyroCalibrateMode(extraMetadata.user_options.gyro_calibrate_mode.getValue());
      }
      if (extraMetadata.user_options.euler_enable != null) {
        object.setEulerEnabled(extraMetadata.user_options.euler_enable);
      }
      if (extraMetadata.user_options.logo_type != null) {
        object.setLogoType(extraMetadata.user_options.logo_type.getValue());
      }
    }
    if (extraMetadata.serial_number != null) {
      object.setSerialNumber(extraMetadata.serial_number);
    }
    if (extraMetadata.total_time != null) {
      object.setTotalTime(extraMetadata.total_time);
    }
    if (extraMetadata.trigger_source != null) {
      object.setTriggerSource(extraMetadata.trigger_source.getValue());
    }
    if (extraMetadata.thumbnail_gyro_index != null) {
      if (extraMetadata.thumbnail_gyro_index.index != null) {
        object.setThumbGyroIndex(extraMetadata.thumbnail_gyro_index.index);
      }
      if (extraMetadata.thumbnail_gyro_index.timestamp != null) {
        object.setThumbGyroTimestamp(extraMetadata.thumbnail_gyro_index.timestamp);
      }
    }
  }

  /**
   * Reverse of readFromExtraMetadata. Dimension and image translate are [x, y] arrays turned into
   * Vector2 when present, and the integer enum fields go through fromValue. user_options is always
   * set, even when every field in it is null.
   */
  public static synchronized ExtraMetadata bundleToExtraMetadata(ARObject object) {
    int[] dimension = object.getDimension();
    ExtraMetadata.Vector2 dimensionVector = dimension != null
            ? new ExtraMetadata.Vector2.Builder().x(dimension[0]).y(dimension[1]).build()
            : null;
    int[] imageTranslate = object.getImageTranslate();
    ExtraMetadata.Vector2 imageTranslateVector = imageTranslate != null
            ? new ExtraMetadata.Vector2.Builder().x(imageTranslate[0]).y(imageTranslate[1]).build()
            : null;
    ExtraMetadata.ExtraUserOptions userOptions = new ExtraMetadata.ExtraUserOptions.Builder()
            .filter(object.getFilter())
            .befilter(object.getBeFilter())
            .euler(object.getEuler() != null ? object.getEuler().toByteString() : null)
            .rm_purple(object.isRmPurple())
            .gyro_calibrate_mode(ExtraMetadata.GyroCalibrateMode.fromValue(object.getGyroCalibrateMode()))
            .euler_enable(object.isEulerEnabled())
            .logo_type(ExtraMetadata.ExtraUserOptions.LogoType.fromValue(object.getLogoType()))
            .build();
    return new ExtraMetadata.Builder()
            .camera_type(object.getCameraType())
            .creation_time(object.getCreationTime())
            .dimension(dimensionVector)
            .export_time(object.getExportTime())
            .file_size(object.getFileSize())
            .file_type(object.getFileType())
            .first_frame_timestamp(object.getFirstFrameTimestamp())
            .frame_rate(object.getFrameRate())
            .fw_version(object.getFWVersion())
            .gamma_mode(object.getGammaMode())
            .gps(object.getGps() != null ? object.getGps().toByteString() : null)
            .gyro(object.getGyro() != null ? object.getGyro().toByteString() : null)
            .hdr_identifier(object.getHDRIdentifier())
            .hdr_state(ExtraMetadata.HDR_STATE.fromValue(object.getHDRState()))
            .image_translate(imageTranslateVector)
            .ip(object.getIp())
            .offset(object.getOffset())
            .orientation(object.getOrientation() != null ? object.getOrientation().toByteString() : null)
            .original_offset(object.getOriginalOffset())
            .user_options(userOptions)
            .serial_number(object.getSerialNumber())
            .total_time(object.getTotalTime())
            .trigger_source(ExtraMetadata.TriggerSource.fromValue(object.getTriggerSource()))
            .build();
  }

  /**
   * pbExtraData.gyrodata is dereferenced at once, so a message without a gyro part throws here
   * instead of leaving fields unset.
   */
  private void applyGyroData(PBExtraData pbExtraData) {
    Log.i(TAG, "pbExtraData:" + pbExtraData.gyrodata.toString());
    setVideoGyroTimeOffset(pbExtraData.gyrodata.timeoffset);
    setVideoGyroApply(pbExtraData.gyrodata.isApply);
    setVideoGyroCount(pbExtraData.gyrodata.count);
    setVideoGyroDataType(pbExtraData.gyrodata.type.getValue());
    setVideoGyroData(pbExtraData.gyrodata.gyroData);
  }

  /**
   * Used by commit on a temporary bundle with commit's open read-write accessor, so it neither
   * opens nor closes it. Version 2 returns false before reading. Version 3 returns true once a
   * location is recorded, even if the read failed.
   */
  private boolean loadThumbnailData(DataAccessor dataAccessor) {
    boolean needClose = false;

    if (hasThumbnailData()) {
      int thumbnailLength = getInt("video_thumbnail_length");
      long thumbnailPosition = getLong("video_thumbnail_position");

      try {
        if (this.getExtraDataVersion() == 2) {
          return needClose;
        } else if (this.getExtraDataVersion() == 3) {
          Log.i("xym", "thumbnail data position:" + thumbnailPosition + " thumbnail data length:" + thumbnailLength);
          byte[] thumbnailByteBuffer = Utils.readByte(dataAccessor, thumbnailPosition, thumbnailLength);
          Log.i("xym", "read file size:" + dataAccessor.getSize() + " thumbnailByteBuffer:" + thumbnailByteBuffer.length);
          setThumbnailData(ByteString.of(thumbnailByteBuffer));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      needClose = true;
    }
    return needClose;
  }

  /**
   * Same accessor contract as loadThumbnailData. Version 2 stores a protobuf message; version 3
   * stores raw samples whose count is the length divided by 56, so 5600 bytes give 100 and 100
   * bytes give 1.
   */
  private boolean loadVideoGyroData(DataAccessor dataAccessor) {
    boolean needClose = false;

    if (hasVideoGyroData()) {
      int gyroDataLength = getInt("video_gyro_data_length");
      long gyroDataPosition = getLong("video_gyro_data_position");

      try {
        if (this.getExtraDataVersion() == 2) {
          Log.i("xym", "gyro data position:" + gyroDataPosition + " gyro data length:" + gyroDataLength);
          byte[] gyroDataBuf = Utils.readByte(dataAccessor, gyroDataPosition, gyroDataLength);
          Log.i("xym", "read file size:" + dataAccessor.getSize() + " bufsize:" + gyroDataBuf.length);

          PBExtraData pbExtraData = PBExtraData.ADAPTER.decode(gyroDataBuf);
          applyGyroData(pbExtraData);
        } else if (this.getExtraDataVersion() == 3) {
          Log.i("xym", "gyro data position:" + gyroDataPosition + " gyro data length:" + gyroDataLength);
          byte[] gyroByteBuffer = Utils.readByte(dataAccessor, gyroDataPosition, gyroDataLength);
          Log.i("xym", "read file size:" + dataAccessor.getSize() + " gyroByteBuffer:" + gyroByteBuffer.length);
          // setVideoGyroApply is overridden below; unless getVersion() is 2, these calls set the
          // gyro calibrate mode instead of a separate flag.
          setVideoGyroTimeOffset(getFirstFrameTimestamp());
          if (getGyroCalibrateMode() == 1) {
            setVideoGyroApply(false);
          } else {
            setVideoGyroApply(true);
          }
          setVideoGyroCount(gyroByteBuffer.length / 56);
          setVideoGyroData(ByteString.of(gyroByteBuffer));

        }

      } catch (IOException e) {
        e.printStackTrace();
      }
      needClose = true;
    }
    return needClose;
  }

  /**
   * Merges new metadata, gyro and thumbnail data into the object for sourcePath and commits. Every
   * Throwable, including a null extraMetadataBuf or a path that yields no object, is only logged,
   * so the caller cannot tell if anything was written.
   */
  public static synchronized void write(String sourcePath, byte[] extraMetadataBuf, byte[] gyroData, byte[] thumbnailData, int version) {
    try {
      //校验传入的信息
      if (extraMetadataBuf == null) {
        throw new Exception("extrametadata can not be null!");
      }

      // Loads the stored thumbnail and gyro bytes first so a later commit still has them when this
      // call passes null for either.
      ARObject bundle = create(sourcePath);

      //同步
      bundle.syncParseThumbnailData();
      bundle.syncParseVideoGyroData();

      //数据整合
      if (extraMetadataBuf != null) {
        try {
          ExtraMetadata extraMetadata = ExtraMetadata.ADAPTER.decode(extraMetadataBuf);
          readFromExtraMetadata(extraMetadata, bundle);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (gyroData != null) {
        bundle.putBoolean("has_video_gyro_data", true);
        bundle.setVideoGyroData(ByteString.of(gyroData));
      }

      if (thumbnailData != null) {
        bundle.putBoolean("has_thumbnail_data", true);
        bundle.setThumbnailData(ByteString.of(thumbnailData));
      }

      //写入文件
      bundle.commit(version);
    } catch (Throwable throwable) {
      Log.e(TAG, "write buffer failed! " + throwable.getMessage() + " extrametadata:" + extraMetadataBuf + " gyrodata:" + gyroData + " thumbnaildata:" + thumbnailData);
      throwable.printStackTrace();
    }
  }

  /**
   * Without a context, an asset path that is not already cached yields null.
   */
  public static ARObject create(String sourcePath) {
    return create(null, sourcePath);
  }

  public static synchronized ARObject create(Context context, String sourcePath) {
    ARObject bundle = null;

    if (sourcePath == null) {
      bundle = new ARObject();
      bundle.putInt("url_type", AssetAccessor.SourceType.URL.code);
      bundle.setFileLastModifiedTime(-1);
    } else if (sourcePath.toLowerCase().startsWith("http")) {
      if (TextUtils.isEmpty(sourcePath)) {
        bundle = null;
      } else {
        if (objectCache.get(sourcePath) != null) {
          bundle = objectCache.get(sourcePath);
        } else {
          bundle = new ARObject();
          bundle.putString("url", sourcePath);
          bundle.putInt("url_type", AssetAccessor.SourceType.URL.code);
          bundle.setFileLastModifiedTime(-1);
          objectCache.put(sourcePath, bundle);
        }
      }

    } else if (sourcePath.toLowerCase().startsWith("asset")) {
      bundle = loadAsset(context, sourcePath);
    } else {
      bundle = loadFromFile(new File(sourcePath));
    }
    return bundle;
  }

  /**
   * Works like loadAsset, but keyed by uri.toString() and tagged as a URI source, which
   * isWritableFile accepts, so this object can later be committed through the kept context.
   */
  public static ARObject create(Context context, Uri uri) {
    if (objectCache.get(uri.toString()) != null) {
      return objectCache.get(uri.toString());
    }

    if (context == null || uri == null) {
      return null;
    }

    ARObject object = new ARObject();
    DataAccessor dataAccessor = null;

    try {
      dataAccessor = AssetAccessor.createAccessor(context, uri.toString(), AssetAccessor.SourceType.URI);
      dataAccessor.open("r");
      object.putString("url", uri.toString());
      object.putInt("url_type", AssetAccessor.SourceType.URI.code);
      object.contextRef = new WeakReference<>(context);
      object.setFileLastModifiedTime(-1);
      readFromFile(dataAccessor, object);
      objectCache.put(uri.toString(), object);
    } catch (ExtraDataException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (dataAccessor != null) {
        try {
          dataAccessor.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return object;
  }

  /**
   * Joins the editable settings into one string and hashes it with Md5Base36Hasher, so equal
   * settings give equal ids. Version 3, or any version other than 2, also includes file size and
   * original offset. getEuler() is dereferenced and must be non-null.
   */
  public String calculateExtraDataStringId() {
    StringBuilder builder = new StringBuilder();
    if (getExtraDataVersion() == 2) {
      builder.append("filter_");
      builder.append(getFilter());
      builder.append("_befilter_");
      builder.append(getBeFilter());
      builder.append("_euler_");
      builder.append(getEuler().getStringId());
      builder.append("_eulerEnabled_");
      builder.append(isEulerEnabled());
      builder.append("_gyroEnabled_");
      builder.append(isGyroEnabled());
      builder.append("_rmPurple_");
      builder.append(isRmPurple());
      builder.append("_offset_");
      builder.append(getOffset());

      // The gyro part is left out entirely when there is no gyro, instead of printing null.
      if (getGyro() != null) {
        builder.append("_gyro_");
        builder.append(getGyro().getStringId());
      }

      builder.append("_ip_");
      builder.append(getIp());
    } else {
      builder.append("filter_");
      builder.append(getFilter());
      builder.append("_befilter_");
      builder.append(getBeFilter());
      builder.append("_euler_");
      builder.append(getEuler().getStringId());
      builder.append("_eulerEnabled_");
      builder.append(isEulerEnabled());
      builder.append("_gyroEnabled_");
      builder.append(isGyroEnabled());
      builder.append("_rmPurple_");
      builder.append(isRmPurple());
      builder.append("_offset_");
      builder.append(getOffset());

      if (getGyro() != null) {
        builder.append("_gyro_");
        builder.append(getGyro().getStringId());
      }
      builder.append("_ip_");
      builder.append(getIp());
      builder.append("_fileSize_");
      builder.append(getFileSize());
      builder.append("_originalOffset_");
      builder.append(getOriginalOffset());
    }

    Log.i("xym", "getStringId:" + builder.toString());
    return new Md5Base36Hasher().toBase36Hash(builder.toString());
  }

  /**
   * Queued on this object's single-thread executor, so parse, gyro and thumbnail tasks run one at
   * a time in the order submitted.
   */
  public void asyncParse(AsyncCallback callback) {
    executor.execute(new ParseTask(this, callback));
  }

  public void asyncParseVideoGyroData(AsyncCallback callback) {
    executor.execute(new VideoGyroParseTask(this, callback));
  }

  public void asyncParseThumbnailData(AsyncCallback callback) {
    executor.execute(new ThumbnailParseTask(this, callback));
  }

  public void commit() {
    commit(FORMAT_AIR);
  }

  /**
   * Only writes to a local FILE or URI source and logs a refusal otherwise. A file with no trailer
   * takes the requested version; an existing trailer is rewritten in its own version. The lock is
   * the class object that the static synchronized methods also hold.
   */
  public void commit(int version) {
    synchronized (getClass()) {
      if (!isLocalFile()) {
        Log.e("error", "url:" + this.getString("url") + " can't commit!");
        return;
      }

      if (!isWritableFile()) {
        Log.e("error", "url:" + this.getString("url") + " can't commit!");
        return;
      }

      if (isFreshFile()) {
        putInt("extra_data_version", version);
      }

      if (getExtraDataVersion() == 2) {
        DataAccessor dataAccessor = null;
        try {
          Gson gsonParser = new Gson();
          Data jsonObject = new Data();
          jsonObject.type = getVersion();
          jsonObject.name = this.getFileType();
          {
            jsonObject.info = new Data.Info();
            jsonObject.info.orientation = getOrientation();
            jsonObject.info.url = getSerialNumber();
            jsonObject.info.createTime = getCreationTime();
            jsonObject.info.exportTime = getExportTime();
            jsonObject.info.fwVersion = getIp();
            jsonObject.info.serialNumber = getCameraType();
            jsonObject.info.dimension = getFWVersion();
            jsonObject.info.filter = getOffset();
            jsonObject.info.gps = getGps();
            jsonObject.info.gyro = getGyro();
          }
          {
            jsonObject.extraData = new Data.ExtraData();
            jsonObject.extraData.cameraType = getFilter();
            jsonObject.extraData.fileType = getBeFilter();
            jsonObject.extraData.eulerEnabled = isRmPurple();
            jsonObject.extraData.euler = getEuler();

            jsonObject.extraData.gyroEnabled = isGyroEnabled();
            jsonObject.extraData.beFilter = isEulerEnabled();
          }

          // The JSON fills the same Data fields, in the same pairing, that readFromFile reads them
          // from, so a commit followed by a read returns the same values.
          String extrainfo_str = gsonParser.toJson(jsonObject);
          if (isFreshFile()) {
            Log.i("xym", "write json data:" + extrainfo_str);
          }

          dataAccessor = openReader();
          dataAccessor.open("rw");

          // The new version 2 trailer: the JSON, then its byte length, the version and the closing
          // marker, matching what readFromFile walks back through.
          String jsonBlock = extrainfo_str + Utils.Bytes2HexString(Utils.IntToByteArray(extrainfo_str.getBytes().length)) + Utils.Bytes2HexString(VER) + "8db42d694ccc418790edff439fe026bf";

          // totalsize becomes the position where the old trailer starts, which is where writing
          // begins. For a file with no trailer this is the current size, so the data is appended.
          long totalsize = 0;
          if (isFreshFile()) {
            totalsize = dataAccessor.getSize();
          } else {
            long fileLength = dataAccessor.getSize();
            int uuid1Offset = AssetAccessor.findUuid1Offset(dataAccessor, fileLength);

            // A trailer followed by extra bytes: its end is pulled back by that offset before the
            // JSON length and start are worked out.
            if (uuid1Offset > 0) {
              fileLength = fileLength - uuid1Offset;
              int data1Length = AssetAccessor.readData1Length(dataAccessor, fileLength);
              totalsize = AssetAccessor.resolveOffsetUuid1(fileLength, data1Length);
            } else if (uuid1Offset < 0) {
              Log.i("xym", "can't found json data begin position!");
              // With no trailer found, totalsize stays -1 and is passed to truncate as-is.
              totalsize = -1;
            } else {
              //总长度一样
              int data1Length = AssetAccessor.readData1Length(dataAccessor, fileLength);
              totalsize = AssetAccessor.resolveOffsetUuid1(fileLength, data1Length);
            }
          }
          // When gyro bytes are loaded, the old gyro block before the JSON is also replaced, so
          // the cut point moves back to its start.
          if (containsKey("video_gyro_data")) {
            PBGyroData pbGyroData = new PBGyroData.Builder()
                    .timeoffset(getVideoGyroTimeOffset())
                    .isApply(isVideoGyroApply())
                    .count(getVideoGyroCount())
                    .type(PBGyroDataType.fromValue(getVideoGyroDataType()))
                    .gyroData(getVideoGyroData())
                    .build();
            PBExtraData pbExtraData = new PBExtraData(pbGyroData);
            byte[] gyroDataBuf = PBExtraData.ADAPTER.encode(pbExtraData);

            Log.i("xym", "write gyroDataBuf:" + gyroDataBuf.length);

            if (!isFreshFile()) {
              long uuid2BeginPosition = totalsize;
              int uuid2Offset = AssetAccessor.findUuid2Offset(dataAccessor, totalsize);

              if (uuid2Offset > 0) {
                uuid2BeginPosition = totalsize - uuid2Offset;
              } else if (uuid2Offset < 0) {
                Log.i("xym", "can't found gyro begin position!");
                uuid2BeginPosition = -1;
              } else {
                //总长度一样
              }
              if (uuid2Offset >= 0) {
                long uuid2EndPosition = uuid2BeginPosition;
                int data2Length = AssetAccessor.readData2Length(dataAccessor, uuid2EndPosition);
                uuid2BeginPosition = AssetAccessor.resolveOffsetUuid2(uuid2EndPosition, data2Length);
                Log.i("xym", "uuid2offset:" + uuid2Offset + " uuid2EndPosition:" + uuid2EndPosition + " data2Length:" + data2Length + " data2Position:" + uuid2BeginPosition);
              }
              // Falls back to the JSON start when no gyro block start can be found.
              if (uuid2BeginPosition <= 0) {
                uuid2BeginPosition = totalsize;
              }

              totalsize = uuid2BeginPosition;
            }

            // Truncating before writing removes the old trailer bytes that lie past the end of the
            // new, possibly shorter, one.
            dataAccessor.truncate(totalsize);
            dataAccessor.seek(totalsize);
            dataAccessor.writeBytes(gyroDataBuf);

            dataAccessor.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(gyroDataBuf.length)));
            dataAccessor.writeBytes(new byte[8]);
            dataAccessor.writeString("9c792b1ac55c40418d36ffb0d1d16b58");
            dataAccessor.writeString(jsonBlock);
          } else {
            dataAccessor.truncate(totalsize);
            dataAccessor.seek(totalsize);
            dataAccessor.writeString(jsonBlock);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          if (dataAccessor != null) {
            try {
              dataAccessor.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

      } else if (getExtraDataVersion() == 3) {
        DataAccessor dataAccessor = null;
        // A fresh bundle parsed from the file as it is now, through the same read-write accessor,
        // gives the old block positions independently of this object's cached ones.
        ARObject oldBundle = new ARObject();

        try {
          dataAccessor = openReader();
          dataAccessor.open("rw");

          readFromFile(dataAccessor, oldBundle);

          // Gyro and thumbnail bytes loaded in this object win; otherwise the bytes of the old
          // trailer are carried over. Metadata always comes from this object.
          ByteString gyroData = getVideoGyroData();
          ByteString thumbnailData = null;
          if (gyroData == null) {
            oldBundle.loadVideoGyroData(dataAccessor);
            gyroData = oldBundle.getVideoGyroData();
            oldBundle.releaseVideoGyroData();

            if (gyroData == null) {
              gyroData = null;
            }
          }

          oldBundle.loadThumbnailData(dataAccessor);

          thumbnailData = oldBundle.getThumbnailData();

          ByteString thumbData = getThumbnailData();
          oldBundle.releaseThumbnailData();
          if (thumbData != null) {
            thumbnailData = thumbData;
          } else {
            if (thumbnailData == null) {
              thumbnailData = null;
            }
          }
          ExtraMetadata extraMetadata = bundleToExtraMetadata(this);
          byte[] metaDataBuf = ExtraMetadata.ADAPTER.encode(extraMetadata);

          int blocksSize = 0;

          // Start of the old trailer: file size minus the old total_size, less any bytes after it.
          // Example: size 1000, total 200 and offset 0 give 800.
          long metadataPosition = dataAccessor.getSize() - oldBundle.getInt("total_size");
          int oldUuid1Offset = AssetAccessor.findUuid1Offset(dataAccessor, dataAccessor.getSize());
          if (oldUuid1Offset > 0) {
            metadataPosition -= oldUuid1Offset;
          }
          dataAccessor.truncate(metadataPosition);
          dataAccessor.seek(metadataPosition);
          // Blocks are written gyro, thumbnail, then metadata last, each followed by a format
          // byte, its type and its 4-byte length. Metadata uses format byte 1, the others 0.
          if (gyroData != null) {
            byte[] gyroDataBuf = gyroData.toByteArray();
            blocksSize += gyroDataBuf.length + 1 + 1 + 4;
            dataAccessor.writeString(Utils.Bytes2HexString(gyroDataBuf));
            dataAccessor.writeByte(0);
            dataAccessor.writeByte(TYPE_GYRO_DATA);
            dataAccessor.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(gyroDataBuf.length)));
          }

          if (thumbnailData != null) {
            byte[] thumbnailDataBuf = thumbnailData.toByteArray();
            blocksSize += thumbnailDataBuf.length + 1 + 1 + 4;
            dataAccessor.writeBytes(thumbnailDataBuf);
            dataAccessor.writeByte(0);
            dataAccessor.writeByte(TYPE_THUMBNAIL_DATA);
            dataAccessor.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(thumbnailDataBuf.length)));
          }

          dataAccessor.writeBytes(metaDataBuf);
          dataAccessor.writeByte(1);
          dataAccessor.writeByte(TYPE_META_DATA);
          dataAccessor.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(metaDataBuf.length)));
          blocksSize += metaDataBuf.length + 1 + 1 + 4;

          // The footer that readFromFile expects: 32 zero bytes, the total size (blocks plus 72),
          // the version and the closing marker. Example: blocks of 300 bytes give a total of 372.
          dataAccessor.writeBytes(new byte[32]);
          dataAccessor.writeString(Utils.Bytes2HexString(Utils.IntToByteArray(blocksSize + 32 + 4 + 4 + 32)));
          dataAccessor.writeString(Utils.Bytes2HexString(VER3));
          dataAccessor.writeString("8db42d694ccc418790edff439fe026bf");
        } catch (ExtraDataException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          if (dataAccessor != null) {
            try {
              dataAccessor.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      } else {
        Log.e("error", "extra data version:" + getExtraDataVersion() + " can't commit!");
        return;
      }
    }
  }

  public boolean hasExtraMetaData() {
    return getBoolean("has_has_extra_meta_data");
  }

  public boolean hasThumbnailData() {
    return getBoolean("has_thumbnail_data");
  }

  public boolean hasVideoGyroData() {
    return getBoolean("has_video_gyro_data");
  }

  /**
   * Compares the file's current time with the time stored in the cached object for this url, not
   * in this object. An uncached url counts as changed. Asset and URI objects store -1 while
   * File.lastModified gives 0 for a path that is no file, so they always report changed.
   */
  public boolean isFileHasChanged() {
    String sourcePath = getString("url");

    if (objectCache.get(sourcePath) != null) {
      long lastModifiedTime = new File(sourcePath).lastModified();

      if (lastModifiedTime != objectCache.get(sourcePath).getFileLastModifiedTime()) {
        return true;
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * True when readFromFile found no trailer, or when no parse has set the flag yet.
   */
  public boolean isFreshFile() {
    return !getBoolean("has_data");
  }

  /**
   * Outside version 2 the value is derived from the calibrate mode: any mode other than
   * NO_CALIBRATE counts as enabled.
   */
  @Override
  public boolean isGyroEnabled() {
    if (getVersion() == 2) {
      return super.isGyroEnabled();
    } else {
      ExtraMetadata.GyroCalibrateMode mode = ExtraMetadata.GyroCalibrateMode.fromValue(getGyroCalibrateMode());
      return mode != ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE;
    }
  }

  /**
   * True for any non-empty url not starting with http, which includes asset paths and content
   * URIs.
   */
  public boolean isLocalFile() {
    String url = getString("url");

    return !TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http");
  }

  @Override
  public boolean isVideoGyroApply() {
    if (getVersion() == 2) {
      return super.isVideoGyroApply();
    } else {
      ExtraMetadata.GyroCalibrateMode mode = ExtraMetadata.GyroCalibrateMode.fromValue(getGyroCalibrateMode());
      return mode != ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE;
    }
  }

  /**
   * Only FILE and URI sources can be rewritten; -1 covers objects with no url_type.
   */
  public boolean isWritableFile() {
    int scheme = getInt("url_type", -1);

    return scheme == AssetAccessor.SourceType.FILE.code || scheme == AssetAccessor.SourceType.URI.code;
  }

  /**
   * Drops only the loaded bytes; the position and length keys stay, so the data can be loaded
   * again.
   */
  public void releaseThumbnailData() {
    remove("video_thumbnail_data");
  }

  public void releaseVideoGyroData() {
    remove("video_gyro_data");
  }

  /**
   * Keeps the gyro time offset in step with the first frame timestamp; the comparison skips a
   * write when they already match.
   */
  @Override
  public void setFirstFrameTimestamp(long value) {
    super.setFirstFrameTimestamp(value);

    if (getVideoGyroTimeOffset() != value) {
      setVideoGyroTimeOffset(value);
    }
  }

  @Override
  public void setGyroEnabled(boolean value) {
    if (getVersion() == 2) {
      super.setGyroEnabled(value);
    } else {
      setGyroCalibrateMode((value ? ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE : ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE).getValue());
    }
  }

  @Override
  public void setVideoGyroApply(boolean value) {
    if (getVersion() == 2) {
      super.setVideoGyroApply(value);
    } else {
      setGyroCalibrateMode((value ? ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE : ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE).getValue());
    }
  }

  /**
   * On open failure the reader is cleared and false is returned, so the sync methods fall back to
   * their own readers. After a success, stopSequenctialRead must be called to close it.
   */
  public boolean startSequenctialRead() {
    sequentialReader = openReader();
    boolean started = true;

    try {
      sequentialReader.open("r");
    } catch (IOException e) {
      sequentialReader = null;
      started = false;
      e.printStackTrace();
    }

    return started;
  }

  public void stopSequenctialRead() {
    if (sequentialReader != null) {
      try {
        sequentialReader.close();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        sequentialReader = null;
      }
    }
  }

  /**
   * Parses the trailer into this object again, overwriting the recorded flags and positions.
   */
  public void syncParse() {
    DataAccessor dataAccessor = null;

    try {
      if (sequentialReader != null) {
        dataAccessor = sequentialReader;
      } else {
        dataAccessor = openReader();
        dataAccessor.open("r");
      }

      readFromFile(dataAccessor, this);
    } catch (ExtraDataException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Closes only a reader this call opened; the sequential reader stays open for its owner.
      if (dataAccessor != null && sequentialReader != dataAccessor) {
        try {
          dataAccessor.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns true whenever a thumbnail location was recorded, even if the read failed. A changed
   * local file is parsed again first, and the position and length are read again after that.
   */
  public boolean syncParseThumbnailData() {
    boolean needClose = false;

    if (hasThumbnailData()) {
      int thumbnailLength = getInt("video_thumbnail_length");
      long thumbnailPosition = getLong("video_thumbnail_position");
      DataAccessor dataAccessor = null;

      try {
        if (sequentialReader != null) {
          dataAccessor = sequentialReader;
        } else {
          dataAccessor = openReader();
          dataAccessor.open("r");
        }

        // Version 2 keeps no thumbnail, so false is returned before reading.
        if (this.getExtraDataVersion() == 2) {
          return needClose;
        } else if (this.getExtraDataVersion() == 3) {
          // A changed local file is parsed again, through the sequential reader if one is open;
          // the read below then uses the fresh position and length.
          if (isLocalFile() && isFileHasChanged()) {
            syncParse();
          }
          thumbnailLength = getInt("video_thumbnail_length");
          thumbnailPosition = getLong("video_thumbnail_position");

          Log.i("xym", "thumbnail data position:" + thumbnailPosition + " thumbnail data length:" + thumbnailLength);
          byte[] thumbnailByteBuffer = Utils.readByte(dataAccessor, thumbnailPosition, thumbnailLength);
          Log.i("xym", "read file size:" + dataAccessor.getSize() + " thumbnailByteBuffer:" + thumbnailByteBuffer.length);
          setThumbnailData(ByteString.of(thumbnailByteBuffer));
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (dataAccessor != null && dataAccessor != sequentialReader) {
          try {
            dataAccessor.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      needClose = true;
    }
    return needClose;
  }

  /**
   * Same as syncParseThumbnailData, for the gyro block of either version. The position and length
   * used are the ones read after any re-parse.
   */
  public boolean syncParseVideoGyroData() {
    boolean needClose = false;

    if (hasVideoGyroData()) {
      int gyroDataLength = getInt("video_gyro_data_length");
      long gyroDataPosition = getLong("video_gyro_data_position");
      DataAccessor dataAccessor = null;

      try {
        if (sequentialReader != null) {
          dataAccessor = sequentialReader;
        } else {
          dataAccessor = openReader();
          dataAccessor.open("r");
        }

        if (isLocalFile() && isFileHasChanged()) {
          syncParse();
        }
        gyroDataLength = getInt("video_gyro_data_length");
        gyroDataPosition = getLong("video_gyro_data_position");

        // In version 2 the gyro bytes are a protobuf message whose fields fill the gyro settings
        // through applyGyroData.
        if (this.getExtraDataVersion() == 2) {

          Log.i("xym", "gyro data position:" + gyroDataPosition + " gyro data length:" + gyroDataLength);
          byte[] gyroDataBuf = Utils.readByte(dataAccessor, gyroDataPosition, gyroDataLength);
          Log.i("xym", "read file size:" + dataAccessor.getSize() + " bufsize:" + gyroDataBuf.length);

          PBExtraData pbExtraData = PBExtraData.ADAPTER.decode(gyroDataBuf);
          applyGyroData(pbExtraData);
        } else if (this.getExtraDataVersion() == 3) {
          Log.i("xym", "gyro data position:" + gyroDataPosition + " gyro data length:" + gyroDataLength);
          byte[] gyroByteBuffer = Utils.readByte(dataAccessor, gyroDataPosition, gyroDataLength);
          Log.i("xym", "read file size:" + dataAccessor.getSize() + " gyroByteBuffer:" + gyroByteBuffer.length);
          setVideoGyroTimeOffset(getFirstFrameTimestamp());

          if (getGyroCalibrateMode() == 1) {
            setVideoGyroApply(false);
          } else {
            setVideoGyroApply(true);
          }

          // 56 bytes per sample, as in loadVideoGyroData.
          setVideoGyroCount(gyroByteBuffer.length / 56);
          setVideoGyroData(ByteString.of(gyroByteBuffer));
        }

      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (dataAccessor != null && dataAccessor != sequentialReader) {
          try {
            dataAccessor.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      needClose = true;
    }
    return needClose;
  }
}
