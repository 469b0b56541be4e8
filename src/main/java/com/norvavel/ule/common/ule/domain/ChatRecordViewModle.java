/*
 * Wraps a JSON response that carries the base result fields plus an optional chatRecordsInfo
 * object.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecordViewModle extends ResultViewModle{

	private static final long serialVersionUID = 1L;
	
	public ChatRecordsInfo chatRecordsInfo;

	public ChatRecordViewModle(JSONObject jsn) throws JSONException {
      super(jsn);
      // The has check means an absent key leaves chatRecordsInfo null instead of building an
      // object.
      if (jsn.has("chatRecordsInfo")){
		  chatRecordsInfo = new ChatRecordsInfo(jsn.optJSONObject("chatRecordsInfo"));
	  }
	}

}
