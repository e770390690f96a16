/*
 * Builds a lookup from a raw XML resource, mapping the code point in each e element's unicode
 * attribute to its softbank attribute. Parsing happens once in the constructor, and get hands back
 * that same map.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.pelrotix.apps.ui.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmojiUtils {
    private HashMap<String, String> emojiMap = new HashMap<String, String>();

    public EmojiUtils(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.emoji4unicode);
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(inputStream, "utf-8");
            for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser
                    .next()) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        // Tag names match case-insensitively; other elements are passed over.
                        if (tag.equalsIgnoreCase("e")) {
                            String unicode = xmlParser.getAttributeValue(null, "unicode");
                            String softbank = xmlParser.getAttributeValue(null, "softbank");
                            // A missing unicode value falls back to the softbank one, so that
                            // entry maps the softbank value to itself.
                            if (TextUtils.isEmpty(unicode))
                                unicode = softbank;
                            // This break leaves only the switch, so parsing carries on with the
                            // next event after skipping an incomplete entry.
                            if (TextUtils.isEmpty(unicode) || TextUtils.isEmpty(softbank))
                                break;
                            // windows 大小寫 需要轉換
                            unicode = unicode.replace("+", "").toLowerCase();
                            softbank = softbank.replace("+", "").toLowerCase();
                            emojiMap.put(unicode, softbank);
                        }
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            // On a parse or read error, the map keeps the entries read before it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, String> get() {
        return emojiMap;
    }
}
