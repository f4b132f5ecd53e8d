package com.ibm.ftt.configurations.store.keymapping;

import com.ibm.ftt.configurations.core.IConfigurationConstants;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads a keymapping.xml as KeyMappingXMLTransformer writes it: a "Root" element is put over one
 * FILE element per location. A location without containerPath keeps a null container path, which
 * marks the file as deleted. The group description is set on the configuration file.
 */
public class KeyMappingXMLParser implements IConfigurationConstants {

	private KeyMappingConfigurationFile configFile;

	public KeyMappingXMLParser(KeyMappingConfigurationFile configFile) {
		this.configFile = configFile;
	}

	/**
	 * Throws the parser's exception on a malformed file.
	 */
	public HashMap<String, KeyMappingElement> parse(String localFile) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// the doctype "keymapping.dtd" written by the SAX writer is not shipped: read it as empty
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = builder.parse(new File(localFile));

		HashMap<String, KeyMappingElement> keyMappings = new HashMap<String, KeyMappingElement>(20);
		KeyMappingElement root = new KeyMappingElement(ElementLevel.ROOT, null, KeyElementType.ROOT);
		root.setFileId(ROOT_ELEMENT);
		root.setKeyMappingConfigurationFile(configFile);
		keyMappings.put(ROOT_ELEMENT, root);

		NodeList groups = document.getElementsByTagName(XML_GROUP);
		if (groups.getLength() != 0)
			configFile.setGroupDescription(((Element) groups.item(0)).getAttribute(XML_DESCRIPTION));

		NodeList locations = document.getElementsByTagName(XML_LOCATION);
		for (int i = 0; i < locations.getLength(); i++) {
			Element location = (Element) locations.item(i);
			String fileId = text(location, XML_FILEID);
			if (fileId == null || fileId.length() == 0) continue;
			KeyMappingElement element = new KeyMappingElement(ElementLevel.FILE, root, KeyElementType.FILE);
			element.setFileId(fileId);
			element.setContainerPath(text(location, XML_PATH));
			element.setFileMask(emptyToNull(text(location, XML_FILEMASK)));
			element.setEncoding(emptyToNull(text(location, XML_ENCODING)));
			element.setKeyMappingConfigurationFile(configFile);
			root.addChildElement(element);
			keyMappings.put(fileId, element);
		}
		return keyMappings;
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		if (nodes.getLength() == 0) return null;
		return nodes.item(0).getTextContent().trim();
	}

	private static String emptyToNull(String value) {
		return (value == null || value.length() == 0) ? null : value;
	}
}
