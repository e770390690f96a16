/*
 * Reads an update descriptor from a local XML file into an AppVersionVO, taking every field from
 * the attributes of an app element.
 */
package com.pelrotix.apps.utils;

import android.content.Context;
import android.util.Xml;

import com.pelrotix.apps.bean.AppVersionVO;

import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlParseUtil {
	Context context;
	public XmlParseUtil(Context context){
		this.context=context;	
	}
	
	public AppVersionVO getVersionParse(String xml_url){
		 AppVersionVO vo = new AppVersionVO();
		 XmlPullParser xmlParser = Xml.newPullParser();
		 FileInputStream inSteam=null;
		 try {
			 // The argument is opened as a file path, not fetched as a URL.
			 inSteam =new FileInputStream(xml_url);
			 xmlParser.setInput(inSteam,"utf-8");
			 int eventType = xmlParser.getEventType();
			 while(eventType !=XmlPullParser.END_DOCUMENT){
				 
				 switch (eventType) {
				 case XmlPullParser.START_TAG:
					 // Each app start tag overwrites the fields, so the last one wins; a file
					 // without one returns an empty VO.
					 if(xmlParser.getName().equalsIgnoreCase("app")){
						 vo.setUrl(xmlParser.getAttributeValue("", "url"));
						 vo.setVersionCode(xmlParser.getAttributeValue("", "versionCode"));
						 vo.setVersionName(xmlParser.getAttributeValue("", "versionName"));
						 vo.setSize(xmlParser.getAttributeValue("", "size"));
						 vo.setContent(xmlParser.getAttributeValue("", "content"));
						 // A missing or non-numeric length attribute throws here, and the catch
						 // then returns the VO with only the fields set above.
						 vo.setLength(Long.valueOf(xmlParser.getAttributeValue("", "length")));
					 }
					 
					 break;
				 default:
					 break;
				}
				 eventType=xmlParser.next();
			 }
			 
		} catch (Exception e) {
			 e.printStackTrace();
		}
		 return vo;
	}

}
