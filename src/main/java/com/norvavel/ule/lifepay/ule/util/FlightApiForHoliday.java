/*
 * Loads holiday entries from the flight_holiday.xml asset into the static HoliDays map, keyed by
 * each entry's date. init opens the asset and parses it with a pull parser. Any failure is printed
 * and swallowed, leaving the map as it was. The map is never cleared, so calling init again merges
 * entries in.
 */
package com.norvavel.ule.lifepay.ule.util;

import android.content.Context;
import android.util.Xml;

import com.norvavel.ule.lifepay.flightbooking.obj.HoliDayObj;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class FlightApiForHoliday {
	public static HashMap<String,HoliDayObj> HoliDays = new HashMap<String,HoliDayObj>();
	
	
	public static void init(Context ctx){
		loadConfigFromXML(ctx);
	}
	
	private static void loadConfigFromXML(Context ctx){
		InputStream is = null;
		try {
			is = ctx.getAssets().open("flight_holiday.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				parseXML(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void parseXML(InputStream is) throws Exception{
		XmlPullParser parser = Xml.newPullParser();  //生成XmlPullParser    
		parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式  
		HoliDayObj holiDayObj = null;
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if("holiday".equals(parser.getName())){
					holiDayObj = new HoliDayObj();
				}
				if(holiDayObj != null){
					if("date".equals(parser.getName())){
						// nextText consumes this element's end tag, so the put below happens on
						// the next end tag the loop sees, normally the closing holiday tag. A
						// later entry with the same date replaces the earlier one.
						holiDayObj.date =(parser.nextText().trim());
					}else if("festival".equals(parser.getName())){
						holiDayObj.festival = (parser.nextText().trim());
					}
				}
				
				break;
			case XmlPullParser.END_TAG:
				if(holiDayObj != null && holiDayObj.date != null && holiDayObj.festival != null){
					HoliDays.put(holiDayObj.date, holiDayObj);
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			//如果xml没有结束，则导航到下一个节点   
			eventType = parser.next();

		}
		
	}
	
}
