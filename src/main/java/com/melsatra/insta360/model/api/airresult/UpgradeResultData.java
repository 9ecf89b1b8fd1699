/*
 * Reads the upgrade record nested under "appVersion" into public fields and picks a release note
 * for the current language. Each field is set only when its key is present, so absent keys leave
 * 0, false or null. If "appVersion" itself is missing, every field keeps its default. Choosing the
 * note reads the system locale from the application resources and the app language from
 * AirLanguageManager, so both must be ready before parseData runs.
 */
package com.melsatra.insta360.model.api.airresult;

import android.content.res.Configuration;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.model.api.BaseApiResultData;

import java.util.Locale;

public class UpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName;
    public String create_time;
    public String downloadUrl;
    public boolean forced;
    /**
     * Release note picked in parseData: the zh_cn note, the en_us note, or null when neither
     * applies.
     */
    public String cNNote;
    public String app;
    public boolean important_tag;
    public String version;
    public String file_md5;
    public long file_size;

    public UpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("appVersion")) {
            JSONObject jobjAppVersion = data.getJSONObject("appVersion");
            if (jobjAppVersion.containsKey("app")) {
                app = jobjAppVersion.getString("app");
            }

            if (jobjAppVersion.containsKey("id")) {
                id = jobjAppVersion.getIntValue("id");
            }

            if (jobjAppVersion.containsKey("temp")) {
                temp = jobjAppVersion.getIntValue("temp");
            }

            if (jobjAppVersion.containsKey("version_code")) {
                version_code = jobjAppVersion.getIntValue("version_code");
            }

            // The "version" key is read here into versionName and again below into version, so
            // both fields hold the same string.
            if (jobjAppVersion.containsKey("version")) {
                versionName = jobjAppVersion.getString("version");
            }

            if (jobjAppVersion.containsKey("create_time")) {
                create_time = jobjAppVersion.getString("create_time");
            }

            if (jobjAppVersion.containsKey("download_url")) {
                downloadUrl = jobjAppVersion.getString("download_url");
            }

            if (jobjAppVersion.containsKey("forced")) {
                forced = jobjAppVersion.getBoolean("forced");
            }

            if (jobjAppVersion.containsKey("important_tag")) {
                important_tag = jobjAppVersion.getBoolean("important_tag");
            }

            if (jobjAppVersion.containsKey("version")) {
                version = jobjAppVersion.getString("version");
            }

            if (jobjAppVersion.containsKey("file_md5")) {
                file_md5 = jobjAppVersion.getString("file_md5");
            }

            // Read as a long, so sizes beyond the int range are kept.
            if (jobjAppVersion.containsKey("file_size")) {
                file_size = jobjAppVersion.getLong("file_size");
            }

            // The Chinese note is taken only when both the system locale and the app language
            // agree. Example: locale "zh" with app language English skips zh_cn, leaves cNNote
            // null, and falls through to en_us.
            if (jobjAppVersion.containsKey("descriptions")) {
                JSONObject jobjDescription = jobjAppVersion.getJSONObject("descriptions");
                Configuration conf = FrameworksApplication.getInstance().getResources().getConfiguration();
                Locale locale = conf.locale;
                // The test uses contains rather than equals, so any language code containing "zh"
                // passes it.
                if (locale.getLanguage().contains("zh")) {
                    if (jobjDescription.containsKey("zh_cn")) {
                        JSONObject jobj_zh_cn = jobjDescription.getJSONObject("zh_cn");
                        if (jobj_zh_cn.containsKey("note") && AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                            cNNote = jobj_zh_cn.getString("note");
                        }
                    }
                }

                // The cNNote == null check makes en_us a fallback. It applies whenever no zh_cn
                // note was taken, including when zh_cn exists but has no "note" key.
                if (jobjDescription.containsKey("en_us") && cNNote == null) {
                    JSONObject jobj_en_cn = jobjDescription.getJSONObject("en_us");
                    if (jobj_en_cn.containsKey("note")) {
                        cNNote = jobj_en_cn.getString("note");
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
                ", app='" + app + '\'' +
                ", important_tag=" + important_tag +
                ", version='" + version + '\'' +
                ", file_md5='" + file_md5 + '\'' +
                ", file_size=" + file_size +
                '}';
    }
}
