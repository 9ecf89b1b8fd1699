/*
 * Reads an app upgrade description from the nested "appVersion" object. It holds identifiers,
 * version number and name, download address, size, checksum, and flags for forced and important
 * updates. Each field is set only when its key exists, and a missing "appVersion" leaves every
 * field at its default. The release note is chosen by the device language: a language code
 * containing "zh" selects the "zh_cn" note, and any other language selects the "en_us" note. Both
 * are stored in cNNote.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.api.BaseApiResultData;

import java.util.Locale;

/**
 * 升级结果
 */
public class FwUpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName;
    public String create_time;
    public String downloadUrl;
    public boolean forced;
    public String cNNote;
    public float fileSize;
    public String fileMd5;
    public String app;
    public boolean important_tag; //重要更新标签
    public String version;      //对应后台的version字段，版本号

    public FwUpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject appVersion = data.getJSONObject("appVersion");
        if (appVersion != null) {
            if (appVersion.containsKey("app")) {
                app = appVersion.getString("app");
            }
            if (appVersion.containsKey("id")) {
                // getIntValue returns a primitive and gives 0 when the value is JSON null, instead
                // of throwing.
                id = appVersion.getIntValue("id");
            }
            if (appVersion.containsKey("temp")) {
                temp = appVersion.getIntValue("temp");
            }
            if (appVersion.containsKey("version_code")) {
                version_code = appVersion.getIntValue("version_code");
            }
            if (appVersion.containsKey("version")) {
                // The "version" key is read twice, into versionName here and into version below,
                // so both fields hold the same string.
                versionName = appVersion.getString("version");
            }
            if (appVersion.containsKey("create_time")) {
                create_time = appVersion.getString("create_time");
            }
            if (appVersion.containsKey("download_url")) {
                downloadUrl = appVersion.getString("download_url");
            }
            if (appVersion.containsKey("forced")) {
                // forced and important_tag use getBoolean, whose Boolean is unboxed. Unlike the
                // getIntValue fields, a present key here must not be JSON null.
                forced = appVersion.getBoolean("forced");
            }
            if (appVersion.containsKey("file_size")) {
                // file_size is read as a double and narrowed to float, so large or very precise
                // sizes lose digits; for example, 123456789.0 becomes 1.23456792E8.
                fileSize = (float) appVersion.getDoubleValue("file_size");
            }
            if (appVersion.containsKey("file_md5")) {
                fileMd5 = appVersion.getString("file_md5");
            }
            if (appVersion.containsKey("important_tag")) {
                important_tag = appVersion.getBoolean("important_tag");
            }
            if (appVersion.containsKey("version")) {
                version = appVersion.getString("version");
            }
            if (appVersion.containsKey("descriptions")) {
                JSONObject descriptions = appVersion.getJSONObject("descriptions");
                FrameworksApplication application = FrameworksApplication.getInstance();
                // The locale comes from the configuration of the application instance, so this
                // branch needs FrameworksApplication.getInstance() to return the running
                // application.
                Locale locale = application.getResources().getConfiguration().locale;
                // contains is a substring test on the language code, so every Chinese locale
                // matches whatever its region; for example, a zh_TW locale also takes the zh_cn
                // note.
                if (locale.getLanguage().contains("zh")) {
                    if (descriptions.containsKey("zh_cn")) {
                        JSONObject zh_cn = descriptions.getJSONObject("zh_cn");
                        if (zh_cn.containsKey("note")) {
                            cNNote = zh_cn.getString("note");
                        }
                    }
                } else {
                    // Every non-Chinese language uses the en_us note. When the chosen language has
                    // no note, cNNote stays null and the other language is not tried.
                    if (descriptions.containsKey("en_us")) {
                        JSONObject en_us = descriptions.getJSONObject("en_us");
                        if (en_us.containsKey("note")) {
                            cNNote = en_us.getString("note");
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "UpgradeResultData{" +
                "id=" + id +
                ", temp=" + temp +
                ", version_code=" + version_code +
                ", versionName='" + versionName + '\'' +
                ", create_time='" + create_time + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forced=" + forced +
                ", cNNote='" + cNNote + '\'' +
                ", fileSize=" + fileSize +
                ", fileMd5='" + fileMd5 + '\'' +
                ", app='" + app + '\'' +
                ", important_tag=" + important_tag +
                ", version='" + version + '\'' +
                '}';
    }
}
