/*
 * Streams an XML track document with a pull parser and collects one GPSDataEntity per trkpt
 * element, taking position from its attributes and time and speed from its child elements. The
 * list is created at the document start event and each point is appended when its closing trkpt
 * tag is reached.
 */
package com.prirotor.mdvr.direct.util;

import android.util.Xml;

import com.prirotor.mdvr.direct.entity.GPSDataEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//读取GPX文件中的轨迹点
public class XmlUtil {
	public static List<GPSDataEntity> parse(InputStream inputStream) throws XmlPullParserException, IOException {
		List<GPSDataEntity> infoList = null;
		GPSDataEntity info = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infoList = new ArrayList<GPSDataEntity>();
					break;
				case XmlPullParser.START_TAG:
					if ("trkpt".equals(parser.getName())) {
						info = new GPSDataEntity();
						// Reads attributes by position, not by name, so the first must be latitude
						// and the second longitude; for example, lat="31.2" lon="121.5" gives
						// latitude 31.2.
						float lat = Float.parseFloat(parser.getAttributeValue(0));
						info.setLatitude(lat);
						float lon = Float.parseFloat(parser.getAttributeValue(1));
						info.setLongitude(lon);
					}
					// time/speed outside a track point (e.g. in metadata) are skipped
					if ("time".equals(parser.getName()) && info != null) {
						// nextText consumes the element text and leaves the parser on the matching
						// end tag.
						info.setTime(parser.nextText());
					} else if ("speed".equals(parser.getName()) && info != null) {
						// Non-numeric speed text throws NumberFormatException out of parse.
						info.setSpeed(Float.parseFloat(parser.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("trkpt".equals(parser.getName())) {
						infoList.add(info);
					}
					break;
			}
			eventType = parser.next();
		}
		// START_DOCUMENT is the first event, so the list exists even when no trkpt is found.
		return infoList;
	}
}
