/*
 * Holds one emoticon entry copied from a JSON object, plus the shared base path passed in. Each
 * field is set only when its key is present and otherwise stays null.
 */
package com.norvavel.ule.lifepay.ule.xmpp.parse;

import org.json.me.JSONObject;

public class XMPPIconItem {
    public String path;
    public String type;
    public String image;
    public String code;
    public String mean;
    public String def;
    
    public XMPPIconItem(String path, JSONObject jsn) {
        this.path = path;
        if (jsn.has("type")) {
            this.type = jsn.optString("type");
        }
        if (jsn.has("image")) {
            this.image = jsn.optString("image");
        }
        if (jsn.has("code")) {
            this.code = jsn.optString("code");
        }
        if (jsn.has("mean")) {
            this.mean = jsn.optString("mean");
        }
        // The JSON key "default" is stored in def.
        if (jsn.has("default")) {
            this.def = jsn.optString("default");
        }
    }
}
