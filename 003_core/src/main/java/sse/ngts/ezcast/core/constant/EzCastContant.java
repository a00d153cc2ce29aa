/*
 * Gathers constants in a class that implements three shared constant interfaces, so users reach
 * those constants alongside a date pattern, two transfer codes and a table selection colour.
 */
package sse.ngts.ezcast.core.constant;

import java.awt.Color;

import sse.ngts.common.core.biz.BizConstant;
import sse.ngts.common.core.ngts.NgtsConstant;
import sse.ngts.common.plugin.view.ui.swing.UIConstant;

public class EzCastContant
    implements BizConstant, NgtsConstant, UIConstant {

    public static final String DATE_FORMAT = "YYYYMMDD";

    /**
     * These are the same numbers as TaskObject.Direction UPLOAD and DOWN, kept here as strings.
     */
    public static final String upload = "1";
    public static final String download = "2";
    
    public static final Color COLOR_TABLE_SELECTED=new Color(164,189,255);//浅蓝:用于表格的选择

    public EzCastContant() {
        super();
       
    }

}
