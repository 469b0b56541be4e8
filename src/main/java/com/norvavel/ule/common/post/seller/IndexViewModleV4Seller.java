/*
 * Parses a result response. After the superclass reads the object, updateContent, maxVersion and
 * mandatoryUpdate are copied only when their keys exist; otherwise they stay null.
 */
package com.norvavel.ule.common.post.seller;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页图片缓存信息类
 *
 *
 */
public class IndexViewModleV4Seller extends ResultViewModle {
    public String updateContent;
    public String maxVersion;
    public String mandatoryUpdate;
    /**
     * Starts as an empty list, so callers can iterate it without a null check; this constructor
     * adds no entries.
     */
    public List<IndexItemSeller> indexInfo = new ArrayList<IndexItemSeller>();

    public IndexViewModleV4Seller(JSONObject jsn) throws JSONException {
        super(jsn);
        try {

            if (jsn.has("updateContent"))
                updateContent = jsn.optString("updateContent");

            if (jsn.has("maxVersion"))
                maxVersion = jsn.optString("maxVersion");

            if (jsn.has("mandatoryUpdate"))
                mandatoryUpdate = jsn.optString("mandatoryUpdate");


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
