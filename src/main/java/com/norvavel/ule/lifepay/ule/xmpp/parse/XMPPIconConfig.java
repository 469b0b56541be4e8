/*
 * Parses a JSON emoticon configuration read fully from a stream. The optional "path" string, and
 * each object in the optional "items" array, become XMPPIconItem entries. These are kept in file
 * order in items and by code in itemMap. path is read before the items, so each item receives it.
 */
package com.norvavel.ule.lifepay.ule.xmpp.parse;

import com.norvavel.ule.lifepay.ule.file.fileUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class XMPPIconConfig {
    
    public String path = "";
    
    public ArrayList<XMPPIconItem> items = new ArrayList<XMPPIconItem>();
    
    public HashMap<String, XMPPIconItem> itemMap = new HashMap<String, XMPPIconItem>();
    
    public XMPPIconConfig(InputStream is) throws Exception{
        String config = fileUtility.stream2String(is);
        JSONObject jsn = new JSONObject(config);
        if (jsn.has("path")) {
            path = jsn.optString("path");
        }
        if (jsn.has("items")) {
            JSONArray ja = jsn.optJSONArray("items");
            for (int i = 0; i < ja.length(); i++) {
                XMPPIconItem item = new XMPPIconItem(path, ja.optJSONObject(i));
                items.add(item);
                // Items sharing a code leave only the last one in itemMap while items keeps them
                // all; an item without a code is stored under the null key.
                itemMap.put(item.code, item);
            }
        }
    }
}
