/*
 * Models one file transfer job. It wraps a FileObject that holds the file name and its start, end,
 * finish and valid times, and it links to an owning TaskObject for task name, transaction code and
 * transfer type. The constructor that takes a reference record copies trimmed fields into the job
 * and its file object. It then fires two chain events, one with the job and one with the file
 * object as source. Status, phase and query state are enums that pair a number with display text,
 * and int setters map numbers back to constants. Equality and hashing rest on the inherited name.
 */
package sse.ngts.ezcast.core.model;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.model.ListenedModel;
import sse.ngts.common.plugin.ftconn.FtRefFileObjData;
import sse.ngts.ezcast.core.chain.EzCastEID;

public class JobObject extends ListenedModel {
    Event event=null;
    
    /**
     * Pairs a number with Chinese display text. toString returns the text, so any list or cell
     * that renders the constant shows the text rather than the constant name.
     */
    public static enum QryStatus {
        NOQUIRY(0, "未查询"),
        QUIRY(1, "已查询");
        private int value;
        private String text;

        private QryStatus(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public String toString() {
            return text;
        }
    }
    
    /**
     * The values 1 to 5 are what setStatus(int) maps back to these constants.
     */
    public static enum JobStatus {
        WAIT(1, "等待"),
        UPLOAD(2, "上传"),
        DOWNLOAD(3, "下载"),
        SUCCESS(4, "成功"),
        FAIL(5, "失败");
        
        private int value;
        private String text;

        private JobStatus(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public String toString() {
            return text;
        }
    }
    
    /**
     * The values 1 and 2 are read back by setPhase(int).
     */
    public static enum JobPhase {
        DOING(1, "正在传输"),
        NOTHING(2, "等待传输");
        
        private int value;
        private String text;

        private JobPhase(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public String toString() {
            return text;
        }
    }
    
    /**
     * Start, end, finish and valid times live in this object, not in the job. The job's time
     * getters and setters forward to it.
     */
    private FileObject fileObj = null;
    private JobStatus status = JobStatus.WAIT;
    private JobPhase phase = JobPhase.NOTHING;
    /**
     * Back link set by TaskObject after construction. getTaskName, getTxnCode, their setters,
     * setType and toString all go through it and throw NullPointerException while it is null.
     */
    private TaskObject task = null;
    private String errCode = "";
    private String date="";
    private String pbu;
    
    private String fileType;
    private String subType;
    
    private String timerTxt;
    
    private QryStatus qryStatus=QryStatus.NOQUIRY;
    
    
    /**
     * A fresh empty FileObject is created so the file and time delegators work at once. The task
     * stays null until setTask is called.
     */
    public JobObject() {
        fileObj = new FileObject();
        setFilObj(fileObj);
    }

    public JobObject(FtRefFileObjData refFile) {
        fileObj = new FileObject();
        // Each reference field is converted to a String and trimmed, which drops leading and
        // trailing spaces from the record's fields.
        fileObj.setFile(new String(refFile.getFileName()).trim());
        setFilObj(fileObj);
        //添加PBU，FileType，SubType，开始和结束时间
        this.setPbu(new String(refFile.getFilePbuId()).trim());
        this.setFileType(new String(refFile.getFileType()).trim());
        this.setSubType(new String(refFile.getSubType()).trim());
        this.setStartTime(new String(refFile.getStartTime()).trim());
        this.setEndTime(new String(refFile.getEndTime()).trim());
        
        // The events fire only after pbu, types and times are set, so a listener reading the job
        // or its file object sees those values. The task link is still null here, because
        // TaskObject calls setTask only after this constructor returns.
        Event event=new SimpleEvent(EzCastEID.EID_APP_PRO_TIME_TXT,this,null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
        event=new SimpleEvent(EzCastEID.EID_APP_BUILD_VALID_TIME,this.getFileObject(),null,null);
        ChainServiceImpl.getInstance().getChain().fireEvent(event);
    }
    
    public String getTimerTxt() {
        return timerTxt;
    }
    public void setTimerTxt(String timerTxt) {
        this.timerTxt = timerTxt;
    }
    
    public String getFileType() {
        return fileType;
    }
    
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    
    public String getSubType() {
        return subType;
    }
    
    public void setSubType(String subType) {
        this.subType = subType;
    }
    
    /**
     * A null date is replaced by an empty string on read, so this getter never returns null.
     */
    public String getDate() {
        if (date==null){
            date = "";
        }
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    
    /**
     * Read side of errCode. The setter is named setErrorCode, and TaskObject.getCode returns this
     * value.
     */
    public String getError() {
        return errCode;
    }
    
    public void setErrorCode(String error) {
        this.errCode = error;
    }
    public QryStatus getQryStatus() {
        return qryStatus;
    }
    public void setQryStatus(QryStatus qryStatus) {
        this.qryStatus = qryStatus;
    }
    public TaskObject getTask() {
        return task;
    }
    public String getPbu(){
        return pbu;
    }
    
    public void setPbu(String pbu) {
        this.pbu = pbu;
    }
    public void setTask(TaskObject task) {
        this.task = task;
    }
    
    public String getFinishTime() {
        return fileObj.getFinishTime();
    }
    public void setFinishTime(String finishTime) {
        this.fileObj.setFinishTime(finishTime);
    }
    
    public String getStartTime() {
        return fileObj.getStartTime();
    }
    public void setStartTime(String startTime) {
        this.fileObj.setStartTime(startTime);
    }
    
    public String getEndTime() {
        return fileObj.getEndTime();
    }
    public void setEndTime(String endTime) {
        this.fileObj.setEndTime(endTime);
    }
    
    public String getTaskName() {
        return task.getTaskName();
    }
    
    public void setTaskName(String taskName) {
        this.task.setTaskName(taskName);
    }
    
    public String getTxnCode() {
        return task.getTxnCode();
    }
    
    public void setTxnCode(String txnCode) {
        this.task.setTxnCode(txnCode);
    }
    
    public FileObject getFileObject() {
        return fileObj;
    }
    public void setFilObj(FileObject filObj) {
        this.fileObj = filObj;
    }
    public String getValidTime() {
        return fileObj.getValidTime();
    }
    public void setValidTime(String validTime) {
        this.fileObj.setValidTime(validTime);
    }
    
    
    public JobStatus getStatus() {
        return status;
    }

    public void setStatus(JobStatus status) {
        this.status = status;
    }

    public String getFile() {
        return fileObj.getFile();
    }

    public String getDir() {
        return fileObj.getDir();
    }

    /**
     * Forwards to TaskObject.setTransferType(int), which maps 1 to AUTO, 2 to MAUNUAL and any
     * other number to null.
     */
    public void setType(int type) {
        task.setTransferType(type);
    }
    
    /**
     * Maps a number to its JobStatus by comparing it with each constant's value; for example, 4
     * gives SUCCESS. A number outside 1 to 5 matches no branch and sets status to null.
     */
    public void setStatus(int status) {
        JobObject.JobStatus js = null;
        if (JobObject.JobStatus.SUCCESS.getValue()==status){
            js = JobObject.JobStatus.SUCCESS;
        }else if (JobObject.JobStatus.WAIT.getValue()==status){
            js = JobObject.JobStatus.WAIT;
        }else if (JobObject.JobStatus.FAIL.getValue()==status){
            js = JobObject.JobStatus.FAIL;
        }else if (JobObject.JobStatus.UPLOAD.getValue()==status){
            js = JobObject.JobStatus.UPLOAD;
        }else if (JobObject.JobStatus.DOWNLOAD.getValue()==status){
            js = JobObject.JobStatus.DOWNLOAD;
        }
        this.status = js;
    }
    
    /**
     * Uses the same mapping for phases: 1 gives DOING, 2 gives NOTHING, and anything else passes
     * null to setPhase(JobPhase).
     */
    public void setPhase(int phase) {
        JobObject.JobPhase p=null;
        if (JobObject.JobPhase.DOING.getValue()==phase){
            p = JobObject.JobPhase.DOING;
        }else if (JobObject.JobPhase.NOTHING.getValue()==phase){
            p = JobObject.JobPhase.NOTHING;
        }
        setPhase(p);
    }
    
    /**
     * @return the phase
     */
    public JobPhase getPhase() {
        return phase;
    }

    /**
     * @param phase the phase to set
     */
    public void setPhase(JobPhase phase) {
        this.phase = phase;
    }

    /**
     * Hashes the inherited name, in line with equals, which compares names. A null name throws
     * NullPointerException here and in equals.
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * The instanceof test also rejects null. Beyond identity, two jobs count as equal when their
     * names match.
     */
    @Override
    public boolean equals(Object obj) {
        if(false == obj instanceof JobObject){
            return false;
        }
        
        if(this == obj){
            return true;
        }
        
        if(getName().equals(((JobObject) obj).getName())){
            return true;
        }
        
        return false;
    }

    @Override
    public String toString() {
        // Needs the task link, because it reads the transaction code through task. The file object
        // is printed with its own toString.
        return "[JobObject:"+getName()+","+status+","+task.getTxnCode()+","+fileObj+"]";
    }
}
