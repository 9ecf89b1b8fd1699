/*
 * Supplies app strings, preferring downloaded translations over built-in resources. The single
 * instance reads a translation version from shared preferences when it is built. When that version
 * is positive, it parses one XML strings file per Language from that version's folder into a map
 * keyed by resource entry name; languages whose file is missing or yields nothing are left out.
 * Both getString variants look up the current language's map by the entry name of the resource id.
 * They fall back to the packaged resource when the language, the key or a usable value is absent.
 */
package com.melsatra.insta360.frameworks.app;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FrameworksStringUtils {

    private static final Logger sLogger = Logger.getLogger(FrameworksStringUtils.class);

    private static FrameworksStringUtils mInstance = null;

    private HashMap<Language, HashMap<String, String>> mLanguageHashMap;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static FrameworksStringUtils getInstance() {
        synchronized (FrameworksStringUtils.class) {
            if (mInstance == null) {
                synchronized (FrameworksStringUtils.class) {
                    mInstance = new FrameworksStringUtils();
                }
            }
            return mInstance;
        }
    }

    private FrameworksStringUtils() {
        // The default -1, and any value not above 0, means no translation set is installed;
        // mLanguageHashMap then stays null and every lookup uses built-in resources.
        long dataVersion = SharedPreferenceUtils.getLong("app_translation_version", -1L);
        if (dataVersion > 0) {
            // The folder is the storage path, then the translation directory constant, then the
            // version and a separator; for version 3 each language's XML file name is resolved
            // inside a folder named 3.
            String stringFilesDirPath = FrameworksSystemUtils.getFileStoragePath()
                    + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA
                    + dataVersion
                    + File.separator;
            for (Language language : Language.values()) {
                File xmlFile = new File(stringFilesDirPath + language.getXMLFileName());
                if (xmlFile.exists()) {
                    HashMap<String, String> oneLanguageHashMap = new HashMap<>();
                    parseXMLStringsFile(xmlFile.getAbsolutePath(), oneLanguageHashMap);
                    // A failed parse leaves the map empty, so a broken file is dropped here just
                    // like a missing one.
                    if (!oneLanguageHashMap.isEmpty()) {
                        // mLanguageHashMap is created only once some language has content, which
                        // is why both getString methods check it for null.
                        if (mLanguageHashMap == null) {
                            mLanguageHashMap = new HashMap<>();
                        }
                        mLanguageHashMap.put(language, oneLanguageHashMap);
                    }
                }
            }
        }
    }

    /**
     * Keys are resource entry names, so a resource declared as foo is looked up as "foo"; an empty
     * or missing downloaded value falls through to the packaged string.
     */
    public String getString(@StringRes int id) {
        String originalStr;
        if (mLanguageHashMap != null
                && mLanguageHashMap.get(AirLanguageManager.getInstance().getCurrentLanguage()) != null) {
            // if dynamic has string, use it
            originalStr = mLanguageHashMap.get(AirLanguageManager.getInstance().getCurrentLanguage()).get(FrameworksApplication.getInstance().getResources().getResourceEntryName(id));
            if (!TextUtils.isEmpty(originalStr)) {
                return originalStr;
            }
        }
        // use default(build-in) string instead
        originalStr = FrameworksApplication.getInstance().getString(id);
        return originalStr;
    }

    public String getString(@StringRes int resId, Object... formatArgs) {
        String formatStr;
        if (mLanguageHashMap != null
                && mLanguageHashMap.get(AirLanguageManager.getInstance().getCurrentLanguage()) != null) {
            // if dynamic has string, use it
            formatStr = mLanguageHashMap.get(AirLanguageManager.getInstance().getCurrentLanguage()).get(FrameworksApplication.getInstance().getResources().getResourceEntryName(resId));
            if (!TextUtils.isEmpty(formatStr)) {
                // A downloaded pattern whose placeholders do not fit formatArgs throws here; the
                // error is logged and the built-in resource is formatted instead.
                try {
                    return String.format(formatStr, formatArgs);
                } catch (Exception e) {
                    sLogger.i("string from net format error.." + formatStr);
                    e.printStackTrace();
                }
            }
        }
        // use default(build-in) string instead
        return FrameworksApplication.getInstance().getString(resId, formatArgs);
    }

    /**
     * Fills stringsMap from the name attribute and text of string elements; the map ends up empty
     * when parsing fails.
     */
    private void parseXMLStringsFile(String path, HashMap<String, String> stringsMap) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(new File(path), new DefaultHandler() {

                String mCurElementName;
                String mCurStringName;

                @Override
                public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
                    // never load external entities
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                    // Clears whatever the caller passed in, so the map holds only this document's
                    // entries.
                    stringsMap.clear();
                }

                @Override
                public void endDocument() throws SAXException {
                    super.endDocument();
                    sLogger.i("parse xml to hashmap success!!!! " + path);
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    mCurElementName = qName;
                    if (mCurElementName.equals("string")) {
                        for (int i = 0; i < attributes.getLength(); i++) {
                            if (attributes.getQName(i).equals("name")) {
                                mCurStringName = attributes.getValue(i);
                            }
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);
                    // Reset at every element end so that text outside a string element, such as
                    // whitespace between entries, is ignored.
                    mCurElementName = "";
                    mCurStringName = "";
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);
                    if (mCurElementName.equals("string") && !TextUtils.isEmpty(mCurStringName)) {
                        // Converts two-character backslash escapes into the characters they
                        // denote; for example, the text It\'s is stored as It's.
                        String values = new String(ch, start, length)
                                .replace("\\n", "\n") // turn escaped \n into a real newline
                                .replace("\\'", "'")
                                .replace("\\t", "\t"); // turn escaped \t into a real tab
                        String cacheValues = stringsMap.get(mCurStringName);
                        // SAX may deliver one element's text in several characters calls, so
                        // chunks are joined; a later string element with the same name also
                        // appends to the earlier value.
                        if (cacheValues != null) {
                            // append to the cached value instead of overwriting it
                            values = cacheValues + values;
                            stringsMap.put(mCurStringName, values);
                        } else {
                            stringsMap.put(mCurStringName, values);
                        }
                    }
                }
            });
        } catch (SAXException | IOException | ParserConfigurationException e) {
            sLogger.i("parse xml to hashmap fail!!!! " + path);
            e.printStackTrace();
            // Discards entries parsed before the error, so callers never keep a half-read file.
            stringsMap.clear();
        }
    }
}
