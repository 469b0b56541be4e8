/*
 * Parses a two-level tree. The response's "projectInfo" array becomes ProjectInfo entries, and
 * each entry's "moduleInfo" array becomes its ModuleInfo list. Both nested classes are non-static,
 * so they are created only through an enclosing instance, as the constructors here do.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceProjectViewModle extends ResultViewModle {

	private static final long serialVersionUID = -6845732096181333095L;

	public class ModuleInfo{
		
		public String  moduleId ; 
		public String  moduleName ; 
		
		public ModuleInfo(JSONObject jsn) throws JSONException {
			
			// Each key is optional, and an absent key leaves its field null instead of throwing.
			if(jsn.has("moduleId")){
				moduleId = jsn.getString("moduleId");
			}
			if(jsn.has("moduleName")){
				moduleName = jsn.getString("moduleName");
			}
		}
	}
	
	public class ProjectInfo{
		
		public String  projectId ; 
		public String  projectName ; 
		public List<ModuleInfo> moduleInfo  = new ArrayList<ModuleInfo>();
		
		public ProjectInfo(JSONObject jsn) throws JSONException {
			
			if(jsn.has("projectId")){
				projectId = jsn.getString("projectId");
			}
			if(jsn.has("projectName")){
				projectName = jsn.getString("projectName");
			}
			if(jsn.has("moduleInfo")){
				JSONArray ja = jsn.getJSONArray("moduleInfo");
				
				// A module entry that fails to parse is logged and skipped, and the project keeps
				// its other modules.
				for (int i = 0; i < ja.length(); i++){
					try{
						moduleInfo.add(new ModuleInfo(ja.getJSONObject(i)));
					}catch(Exception ex){
						ex.printStackTrace();
					}

				}
			}
		}
	}
	
	public List<ProjectInfo> projectInfo  = new ArrayList<ProjectInfo>();

	public AdviceProjectViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// Without projectInfo the list stays empty. A failing project is dropped on its own.
		if(jsn.has("projectInfo")){
			JSONArray ja = jsn.getJSONArray("projectInfo");
			
			for (int i = 0; i < ja.length(); i++){
				try{
					projectInfo.add(new ProjectInfo(ja.getJSONObject(i)));
				}catch(Exception ex){
					ex.printStackTrace();
				}

			}
		}
	}

}
