package sse.ngts.common.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Stand-in for the host framework's XML helper over dom4j.
 */
public class XmlUtil {

	/** Reads the file; null when it is missing or cannot be read. */
	public static Document xml2Doc(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new SAXReader().read(file);
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the document as UTF-8; false on failure. */
	public static boolean doc2Xml(Document doc, String path) {
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				XMLWriter writer = new XMLWriter(out, format);
				writer.write(doc);
				writer.flush();
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
