/*
 * Models a transfer task and the single JobObject it owns, linked both ways: the task sets itself
 * as the job's task right after creating it. When built from a task table record and a file
 * record, it copies trimmed codes, task name and direction, and takes its own name from the file
 * name. Many getters read through the job and its file object, so times, pbu, date and error code
 * all come from there. Status, transfer type and direction are enums that pair a number with
 * display text, and int setters map numbers back to constants.
 */
package sse.ngts.ezcast.core.model;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.Event;
import sse.ngts.common.core.model.ListenedModel;
import sse.ngts.common.plugin.ftconn.FtRefFileObjData;
import sse.ngts.common.plugin.ftconn.FtRefTaskTblData;

public class TaskObject extends ListenedModel {
    private static final Logger log = Logger.getLogger(TaskObject.class);
    
    Event event=null;
    
    /**
     * The values 1 and 2 are mapped back by setTransferType(int), and toString returns the display
     * text.
     */
    public static enum TransferType {
        AUTO(1, "每个交易日"),
        MAUNUAL(2, "只传一次");
        private int value;
        private String text;

        private TransferType(int value, String text) {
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
    
    public static enum Direction {
        UPLOAD(1, "上传"),DOWN(2, "下载");
        private int value;
        private String text;

        private Direction(int value, String text) {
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
     * The values 1 to 4 are mapped back by setStatus(int). The text becomes the first half of
     * getStatusAndJobStatus.
     */
    public static enum Status {
        START(1, "启动"), STOP(2, "暂停"), VALID(3, "无权限"),DELETE(4, "删除");
        private int value;
        private String text;

        private Status(int value, String text) {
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

    private String comments="";
    private TransferType transferType = TransferType.AUTO;
    private JobObject job = null;
    private Direction direction;
    private String txnCode;
    private String txnCodeInqury;
    private String taskName;
    private Status status=Status.START;
    
    /**
     * The job is created first and then linked back, so getters that go through job never find it
     * null.
     */
    public TaskObject() {
        job = new JobObject();
        job.setTask(this);
    }

    public TaskObject(FtRefTaskTblData refTask,FtRefFileObjData refFile) {
        setTxnCode(new String(refTask.getTxnCode()).trim());
        setTxnCodeInqury(new String(refTask.getQryTxnCode()).trim());
        // The direction text from the record must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. Values other than 1 and 2 leave direction null.
        setDirection(Integer.valueOf(new String(refTask.getDirection()).trim()));
        setTaskName(new String(refTask.getTaskName()).trim());
        setDirection(Integer.valueOf(new String(refTask.getDirection()).trim()));
        // The task's name, which equals and hashCode use, is the trimmed file name of the
        // reference record.
        setName(new String(refFile.getFileName()).trim());
        // JobObject's constructor fires its events before setTask runs, so listeners see a job
        // whose task is still null.
        job = new JobObject(refFile);
        job.setTask(this);
        job.setStatus(JobObject.JobStatus.WAIT);
    }
    
    public Long getId() {
        // Concatenates file name, task name and pbu and widens the String hash to long. Ids
        // therefore stay in int range, and tasks with equal concatenations share an id. A null
        // part appears as the text "null".
        return  (long)(getFileName()+getTaskName()+getPbu()).hashCode();
    }
    
    /**
     * @return the txnCode
     */
    public String getTxnCode() {
        return txnCode;
    }
    /**
     * @param txnCode the txnCode to set
     */
    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }
    
    /**
     * @return the txnCodeInqury
     */
    public String getTxnCodeInqury() {
        return txnCodeInqury;
    }
    /**
     * @param txnCodeInqury the txnCodeInqury to set
     */
    public void setTxnCodeInqury(String txnCodeInqury) {
        this.txnCodeInqury = txnCodeInqury; 
    }
    
    public TransferType getTransferType() {
        return transferType;
    }

    public void setTransferType(TransferType  type) {
        this.transferType = type;
    }

    public JobObject getJob() {
        return job;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
    
    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Hash and equality both use the inherited name, so two tasks with the same file name are
     * equal even when their other fields differ.
     */
    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(false == obj instanceof TaskObject){
            return false;
        }
        
        if(this == obj){
            return true;
        }
        
        if(getName().equals(((TaskObject) obj).getName())){
            return true;
        }
        
        return false;
    }

    @Override
    public String toString() {
        return "[TaskObject:"+getName()+","+transferType+","+direction+","+job+"]";
    }
    
    public String getEndTime() {
        return job.getEndTime();
    }
    
    public String getStartTime() {
        return job.getStartTime();
    }
    
    public String getFinishTime() {
        return job.getFinishTime();
    }
    
    public String getComments() {
        return comments;
    }
    public void setComments(String comments) {
        this.comments = comments;
    }
    
    public String getValidTime() {
        return job.getValidTime();
    }
    
    public String getPbu(){
        return job.getPbu();
    }


    public String getFileName() {
        return job.getFileObject().getFile();
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }    

    /**
     * For example, 3 maps to VALID. A number outside 1 to 4 sets status to null.
     */
    public void setStatus(int stat) {
        Status st =null;
        if (Status.START.getValue()==stat){
            st = Status.START;
        }else if (Status.STOP.getValue()==stat){
            st = Status.STOP;
        }else if (Status.VALID.getValue()==stat){
            st = Status.VALID;
        }else if (Status.DELETE.getValue()==stat){
            st = Status.DELETE;
        }
        this.status = st;
    }

    /**
     * 1 gives AUTO, 2 gives MAUNUAL, and any other number passes null to the enum setter.
     */
    public void setTransferType(int type) {
        TransferType t=null;
        if (TransferType.AUTO.getValue()==type){
            t = TransferType.AUTO;
        }else if (TransferType.MAUNUAL.getValue()==type){
            t = TransferType.MAUNUAL;
        } 
        setTransferType(t);
    }

    public void setDirection(int direction) {
        Direction d = null;
        if (Direction.UPLOAD.getValue()==direction){
            d = Direction.UPLOAD;
        }else if (Direction.DOWN.getValue()==direction){
            d = Direction.DOWN;
        }
        setDirection(d);
    }
    
    public String getDate(){
        return job.getDate();
    }
    
    public JobObject.JobStatus getJobStatus() {
        return job.getStatus();
    }
    
    /**
     * Produces "status text,job status text", the format ComboxItemBean splits at the comma to
     * show the job part. Both statuses must be non-null.
     */
    public String getStatusAndJobStatus() {
        return this.getStatus().getText()+","+this.getJobStatus().getText();
    }
    
    /**
     * Returns the job's error code string, which is empty until setErrorCode is called.
     */
    public String getCode() {
        return getJob().getError();
    }
}
