/*
 * SAX handler that builds a list of Setting objects from XML: each logprint element opens a new
 * Setting, the text of its isprint and iswrite children sets the flags, and its end tag appends it
 * to the list. preTAG links each start tag to the text that follows it and is cleared on every end
 * tag.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingHandel extends DefaultHandler {

	private List<Setting> settingLists;
	private Setting setting;
	private String preTAG;

	public List<Setting> getSettingLists() {
		return settingLists;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (this.preTAG != null) {
			String data = new String(ch, start, length);

			// parseBoolean gives true only for the text "true" in any letter case, so surrounding
			// whitespace or any other value yields false.
			boolean iswriteorprint = Boolean.parseBoolean(data);

			if ("isprint".equals(preTAG)) {
				setting.setIsprint(iswriteorprint);
			}

			if ("iswrite".equals(preTAG)) {
				setting.setIswrite(iswriteorprint);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Matching is on localName, which SAX parsers fill in only when namespace processing is
		// on; the type is the first attribute's value, trimmed.
		if ("logprint".equals(localName)) {
			setting = new Setting();
			setting.setType(attributes.getValue(0).trim());
		}

		this.preTAG = localName;
	}

	@Override
	public void startDocument() throws SAXException {
		settingLists = new ArrayList<Setting>();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("logprint".equals(localName)) {
			this.settingLists.add(setting);
			setting = null;
		}

		this.preTAG = null;
	}

}
