/*
 * Writes the FILE-type key-mapping entries of a map to a local XML file as a location list, in one
 * of two ways. createKeyMappingFile prints tags by hand through the shared static writer, using
 * the small tag helpers. createKeyMappingFileBySax sends SAX events to a JAXP transformer instead.
 * Entries of any other type are skipped, and failures are logged rather than thrown.
 */
package com.ibm.ftt.configurations.store.keymapping;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.IConfigurationConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IStatus;
import org.xml.sax.helpers.AttributesImpl;

public class KeyMappingXMLTransformer implements IConfigurationConstants{
	
	public final static String COPY_RIGHT = "  Licensed Materials - Property of Sample Vendor Inc., 5724-T07, Copyright Sample Vendor Inc. 2007 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

	/**
	 * Every tag helper prints to whatever writer this holds, so the helpers only produce output
	 * while createKeyMappingFile has it open.
	 */
	static PrintWriter writer = null;
	/**
	 * The numbers passed to the helpers are indentation widths, growing by two spaces per nesting
	 * level (1, 3, 5, 7).
	 */
	public static void createKeyMappingFile(String groupId, HashMap<String, KeyMappingElement> keyMappings, String localPath)
	{
		try{
			File localFile = new File(localPath);
			File parent = localFile.getParentFile();
			File gparent = parent.getParentFile();
			File ggparent = gparent.getParentFile();
			// mkdir creates only one level, so the ancestors are created from the outermost
			// inward: the grandparent's parent first, then the grandparent, then the file's own
			// directory.
			if (ggparent!=null && !ggparent.exists())
			{
				ggparent.mkdir();
			}
			if (gparent!=null && !gparent.exists())
			{
				gparent.mkdir();
			}
			if (!parent.exists())
			{
				parent.mkdir();
			}
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(localPath), "UTF-8"));
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			startTag("configuration-system", 1);
			// The group element is written only when group capability is on, and an empty id is
			// replaced so the description is never blank.
			if (ConfigurationUtils.isGroupCapabilityEnabled())
			{
				if (groupId.equals("")) groupId = "Default Group";
				encloseTagWithAttribute("group", "description", groupId, 3);
			}
			startTag("location-list", 3);
			Iterator<Map.Entry<String, KeyMappingElement>> entries = keyMappings.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry<String, KeyMappingElement> entry = entries.next();
				KeyMappingElement element = entry.getValue();
				// Only FILE entries with a container path become location elements. The encoding
				// child is left out when there is none, while a null fileId or fileMask gives an
				// empty element.
				if (element.getKeyElementType() != KeyElementType.FILE) continue;
				if (element.getContainerPath() != null)
				{
					startTag("location", 5);
					encloseTag("fileId", element.getFileId(), 7);
					encloseTag("containerPath", element.getContainerPath(), 7);
					encloseTag("fileMask", element.getFileMask(), 7);
					if (element.getOriginalEncoding() != null)
					{
						encloseTag("encoding", element.getOriginalEncoding(), 7);
					}
					endTag("location", 5);
				}
			}
			endTag("location-list", 3);
			endTag("configuration-system", 1);
			writer.flush();
			writer.close();
		}
	    catch(Throwable e)
	    {  
	    	LogUtil.log(IStatus.ERROR, "Exception when creating KeyMapping XML file", 
	                "com.ibm.ftt.configurations.core", e); 
	    }  
		finally
		{
			// This also runs after the normal close, and closing a closed PrintWriter has no
			// effect, so it only matters when an exception left the writer open.
			if (writer != null) writer.close();
		}
	}

	/**
	 * Prints one element on a single line. Null data gives an empty element such as
	 * <fileId></fileId>, and other text is escaped first.
	 */
	public static void encloseTag(String tag, String data, int n)
	{   
		writer.print(indent(n)+"<"+tag+">");
		if (data!=null)
		{   
			writer.print(escape(data));
		}
		writer.println("</"+tag+">");
	}   
	/**
	 * Writes one attribute and no content. For example, tag group, key description, value "Default
	 * Group" and n 3 give '   <group description="Default Group"></group>'.
	 */
	public static void encloseTagWithAttribute(String tag, String key, String value, int n)
	{   
		writer.println(indent(n)+"<"+tag+" "+key+"=\""+escape(value)+"\"></"+tag+">");
	}   

	/**
	 * The text with the characters that XML markup uses written as entities, e.g. "R&D" gives
	 * "R&amp;D".
	 */
	static String escape(String text)
	{
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again. The double quote is included because attribute values sit inside
		// double quotes.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void startTag(String tag, int n)
	{   
		writer.println(indent(n)+"<"+tag+">");
	}   

	public static void endTag(String tag, int n)
	{   
		writer.println(indent(n)+"</"+tag+">");
	}   

	/**
	 * Builds n spaces by repeated concatenation. Zero or a negative n gives an empty string.
	 */
	public static String indent(int n)
	{
		String blanks = "";
		for (int i=0; i<n; i++)
		{
			blanks += " ";
		}
		return blanks;
	}

	/**
	 * Writes the file locations of the key mappings as XML through a SAX transformer,
	 * with the doctype "keymapping.dtd".
	 * @param keyMappings
	 * @param localPath
	 */
	public static void createKeyMappingFileBySax(HashMap<String, KeyMappingElement> keyMappings, String localPath)
	{
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(localPath), "UTF-8"));
    		StreamResult streamResult = new StreamResult(out);

    		// Using factory get an instance of SAXTransformerFactory
    		SAXTransformerFactory saxFactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();

    		// create a TransformerHandler object
    		saxFactory.setAttribute("indent-number", new Integer(4));
    		TransformerHandler hd = saxFactory.newTransformerHandler();

    		// create a Transformer object and set output properties
    		Transformer serializer = hd.getTransformer();
    		serializer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
    		serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "keymapping.dtd");
    		// With INDENT set to yes, the serializer indents each nesting level by the factory's
    		// indent-number of 4 spaces.
    		serializer.setOutputProperty(OutputKeys.INDENT,"yes");

    		// connect TransformerHandler to StreamResult
    		hd.setResult(streamResult);

    		// start document
    		hd.startDocument();

    		// One empty attribute set is shared by every element, since none of them carries
    		// attributes.
    		AttributesImpl atts = new AttributesImpl();
    		hd.startElement("","","configuration-system",atts);
    		hd.startElement("","","location-list",atts);

    		Iterator<Map.Entry<String, KeyMappingElement>> entries = keyMappings.entrySet().iterator();
			while (entries.hasNext()) 
			{
				Map.Entry<String, KeyMappingElement> entry = entries.next();
				KeyMappingElement element = entry.getValue();
				// Unlike the hand-written path, every FILE entry becomes a location here, with no
				// fileMask, encoding or group element.
				if (element.getKeyElementType() != KeyElementType.FILE) continue;
    			
    			hd.startElement("","","location",atts);

	    		hd.startElement("","","fileId",atts);
	    		// The raw text is passed as characters; the serializer escapes markup characters
	    		// itself, so escape is not called.
	    		hd.characters(element.getFileId().toCharArray(),0,element.getFileId().length());
	    		hd.endElement("","","fileId");

	    		hd.startElement("","","containerPath",atts);
	    		hd.characters(element.getContainerPath().toCharArray(),0,element.getContainerPath().length());
	    		hd.endElement("","","containerPath");
    			
	    		hd.endElement("","","location");
			}
    		hd.endElement("","","location-list");
    		hd.endElement("","","configuration-system");
    		hd.endDocument();
    		out.close();
		}

	    catch(Throwable e)
	    {  
	    	LogUtil.log(IStatus.ERROR, "Exception when creating KeyMapping XML file", 
	                "com.ibm.ftt.configurations.core", e); 
	    }  
		finally
		{
			if (out != null) out.close();
		}
	}
}
