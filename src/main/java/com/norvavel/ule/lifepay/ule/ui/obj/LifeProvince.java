/*
 * A LinkedHashMap keeps the cities in insertion order; getCity rebuilds the citys list from it.
 */
package com.norvavel.ule.lifepay.ule.ui.obj;

import com.norvavel.ule.common.life.domain.LifeArea;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个省份和它可缴费的城市，城市按服务器给出的顺序
 */
public class LifeProvince {
	public String province = "";
	public Map<String, LifeArea> citydata = new LinkedHashMap<String, LifeArea>();
	public List<LifeArea> citys = new ArrayList<LifeArea>();

	/** 由citydata生成城市列表citys */
	public List<LifeArea> getCity() {
		// Each call assigns a new list, so edits to a list returned earlier never reach the map.
		citys = new ArrayList<LifeArea>(citydata.values());
		return citys;
	}
}
