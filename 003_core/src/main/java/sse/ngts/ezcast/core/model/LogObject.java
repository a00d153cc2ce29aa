/*
 * Turns a chain event into a log record and holds its fields: time, operator, pbu, error code,
 * message and a severity type. convertFromEvent takes id and time from the event timestamp and
 * splits the current user's name into pbu and operator. It also reads an optional error code and
 * type from a Map payload. toString joins the message and error code for display.
 */
package sse.ngts.ezcast.core.model;

import java.util.Date;
import java.util.Map;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.model.Model;
import sse.ngts.ezcast.core.EnvMgr;
import sse.ngts.ezcast.core.User;

public class LogObject extends Model{
    /**
     * Keys that convertFromEvent looks up in a Map event payload.
     */
    public static final String TYPE_NAME="type";
    public static final String ERRORCODE_NAME="errorCode";
    
    public static enum Type{
        INFO,LOCAL_ERROR,HOST_ERROR
    }
    
    private Type type =Type.INFO;
    private Date time;
    private String operId;
    private String errorCode;
    private String message;
    private String pbu;
    private String operator;
    
    public static LogObject convertFromEvent(Event event){
        LogObject log = new LogObject();
        log.setId(event.getTimeStamp());
        log.setTime(new Date(event.getTimeStamp()));
        
        User user = EnvMgr.getInstance().getUser();
        // Characters 5 to 10 of the user name become the operator and characters 0 to 4 the pbu.
        // For example, "ABCDE123456" gives pbu "ABCDE" and operator "123456". A name shorter than
        // 11 characters throws StringIndexOutOfBoundsException.
        log.setOperator(user.getUserName().substring(5, 11));
        log.setPbu(user.getUserName().substring(0, 5));
        
        // A payload that is not a Map leaves type at its INFO default. A null payload sets INFO
        // explicitly, which is the same value.
        if(event.getData()!=null){
            if(event.getData() instanceof Map){
                @SuppressWarnings("unchecked")
                Map<String,Object> data=(Map<String,Object>)event.getData();
                // The error code value must be an Integer and the type value a Type, or the cast
                // throws ClassCastException. A missing key keeps the field's current value.
                if(data.get(ERRORCODE_NAME)!=null){
                    log.setErrorCode(((Integer)data.get(ERRORCODE_NAME)).toString());
                }   
                
                if(data.get(TYPE_NAME)!=null){
                    log.setType((Type)data.get(TYPE_NAME));
                } 
            }
        }else{
            log.setType(Type.INFO);
        }
        
        log.setMessage(event.getTxt());
        return log;
    } 
    
    /**
     * @return the operId
     */
    public String getOperId() {
        return operId;
    }
    /**
     * @param operId the operId to set
     */
    public void setOperId(String operId) {
        this.operId = operId;
    }
    
    /**
     * @return the pbu
     */
    public String getPbu() {
        return pbu;
    }
    /**
     * @param pbu the pbu to set
     */
    public void setPbu(String pbu) {
        this.pbu = pbu;
    }
    /**
     * @return the operator
     */
    public String getOperator() {
        return operator;
    }
    /**
     * @param operator the operator to set
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }
    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }
    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }
    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    /**
     * @return the time
     */
    public Date getTime() {
        return time;
    }
    /**
     * @param time the time to set
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
    
    @Override
    public String toString(){
        // With no error code only the message shows; otherwise the result reads, for example,
        // "failed, ErrorCode=12".
        return message+(this.errorCode==null?"":", ErrorCode="+this.errorCode);
    }
}
