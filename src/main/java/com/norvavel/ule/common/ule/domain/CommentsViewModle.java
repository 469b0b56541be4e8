/*
 * Parses a page of reviews. The superclass reads the base result fields, then counts and a
 * commentInfo array are read, with each element turned into a Comment.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsViewModle extends ResultViewModle  {
	private static final long serialVersionUID = 8995795148516708457L;
	
	public String totalCount;
	public String productId;
	public String productName;
	public String totalComment;
	public List<Comment> commentInfo = new ArrayList<Comment>();
	
	public CommentsViewModle(JSONObject jsn) throws JSONException
	{
		super(jsn);
		// A failure anywhere, such as a non-object array element, is printed. Fields and comments
		// set before it remain, and later ones are left unset.
		try{
          // Counts stay as the strings sent, and are null when absent.
          if (jsn.has("totalCount")){
        	  this.totalCount = jsn.getString("totalCount");
          }
          if (jsn.has("totalComment")){
        	  this.totalComment = jsn.getString("totalComment");
          }
          if (jsn.has("commentInfo")){
        	  JSONArray datas = jsn.getJSONArray("commentInfo");
        		for (int i = 0; i < datas.length(); i++) {
        			this.commentInfo.add(new Comment(datas.getJSONObject(i)));
        		}
          }
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
