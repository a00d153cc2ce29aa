/*
 * Keeps error codes and their texts in an XML file whose root carries a version attribute, and
 * exposes them as an FtErrData. load parses the file, creating an empty one when it cannot be
 * read, and fills a fresh FtErrData from the child elements. update replaces all child elements
 * and the version with received data and writes the file back. getVersion turns the stored version
 * string into two bytes, in the same big-endian order that update uses to decode them.
 */
package sse.ngts.ezcast.core.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.core.util.XmlUtil;
import sse.ngts.common.plugin.ftconn.FtErrData;
import sse.ngts.common.plugin.ftconn.FtRefErrCodTblData;

public class EzCastErrConfig {

    private static Logger log = Logger.getLogger(EzCastErrConfig.class);

    private static EzCastErrConfig instance = null;

    // 配置文件
    private String cfgFile = "cfg/errors.xml";

    private Document xmlDoc = null;

    // 配置文件版本
    private String version = "0";

    private FtErrData data = null;

    public static EzCastErrConfig getInstance() {
        if (null == instance) {
            instance = new EzCastErrConfig();
        }
        return instance;
    }

    private EzCastErrConfig() {
    }

    public void load() {
        // The data is replaced before parsing, so even when the file cannot be created getErrData
        // returns an empty object rather than the previous contents.
        data = new FtErrData();
        this.xml2Doc(cfgFile);
        if (xmlDoc == null) {
            return;
        }
        Element root = xmlDoc.getRootElement();
        // Null when the root has no id attribute, in which case getVersion returns two zero bytes.
        version = root.attributeValue("id");

        List<Element> errs = root.elements();
        if (!ValidityUtil.isValid(errs)) {
            return;
        }

        for (int i = 0; i < errs.size(); i++) {
            Element ele = errs.get(i);
            String id = ele.attributeValue("id");
            String name = ele.attributeValue("name");
            FtRefErrCodTblData code = new FtRefErrCodTblData();
            // A non-numeric id throws NumberFormatException and stops the loop, keeping the codes
            // added so far.
            code.setErrorCode(Integer.valueOf(id));
            // The text bytes use the platform default charset.
            code.setErrorCodeTxt(name.getBytes());
            data.addErrCode(code);
        }
    }

    /**
     * On a parse failure this writes a minimal document, using the current version as its id, and
     * calls itself to parse that file. If the write fails it reports through a dialog, an event
     * and the log, and leaves xmlDoc null.
     */
    public void xml2Doc(String cfgFile) {
        xmlDoc = XmlUtil.xml2Doc(cfgFile);
        if (null == xmlDoc) {
            // 创建新的config文件
            Document document = DocumentHelper.createDocument();
            Element configEle = document.addElement("errors");
            configEle.addAttribute("id", this.version);
            configEle.addComment("This is EzTrans error configure");
            try (FileOutputStream out = new FileOutputStream(new File(cfgFile))) {
                XMLWriter writer = new XMLWriter(new OutputStreamWriter(out));
                writer.write(document);
                writer.close();
            } catch (Exception e) {
                String errMsg = "创建错误码文件" + cfgFile + "失败";
                JOptionPane.showConfirmDialog(null, errMsg, "错误提示", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                // 事件上抛
                Event event = new SimpleEvent(101000005, null, null, errMsg);
                ChainServiceImpl.getInstance().getChain().fireEvent(event);
                log.error(errMsg);
                return;
            }
            this.xml2Doc(cfgFile);
        }
    }

    /**
     * Requires xmlDoc to have been set by load or xml2Doc. Version bytes are folded big-endian:
     * {0x01, 0x02} becomes 1*256+2 = 258, stored as "258". The version field and the loaded data
     * are not changed here and reflect the new file only after the next load.
     */
    public void update(FtErrData errData) {
        if (errData == null) {
            return;
        }
        Element root = xmlDoc.getRootElement();
        List<Element> eles = root.elements();
        // 存入版本号
        byte[] ver = errData.getVersion();
        long verL = 0;
        for (int i = 0; i < ver.length; i++) {
            verL <<= 8;
            verL |= (ver[i] & 0xff);
        }
        root.addAttribute("id", Long.toString(verL));

        // Every existing entry is removed first, so the file ends up holding exactly the received
        // codes.
        Iterator<Element> itor = eles.iterator();
        while (itor.hasNext()) {
            root.remove(itor.next());
        }
        for (Iterator<FtRefErrCodTblData> it = errData.getRefErrCodTblDataList().iterator(); it
                .hasNext();) {
            FtRefErrCodTblData error = it.next();
            int code = error.getErrorCode();
            // trim drops leading and trailing whitespace and control characters from the decoded
            // text.
            String name = new String(error.getErrorCodeTxt()).trim();
            // store into xml file
            Element errEle = root.addElement("error");
            errEle.addAttribute("id", code + "").addAttribute("name", name);
        }
        boolean result = XmlUtil.doc2Xml(xmlDoc, cfgFile);
        if (!result) {
            String errMsg = "配置文件" + cfgFile + "写入失败";
            JOptionPane.showConfirmDialog(null, errMsg, "错误提示", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            log.error(errMsg);
        }
    }

    /**
     * Long.decode also accepts hex and octal prefixes. Only the low 16 bits are kept: "258" gives
     * {0x01, 0x02}, while "65537" gives {0x00, 0x01}. A non-numeric string throws
     * NumberFormatException.
     */
    public byte[] getVersion() {
        byte[] ver = new byte[2];
        if (this.version == null) {
            return ver;
        }
        long verL = Long.decode(version);
        ver[0] = (byte) ((verL >> 8) & 0xFF);
        ver[1] = (byte) (verL & 0xFF);
        return ver;
    }

    public FtErrData getErrData() {
        return this.data;
    }
}
