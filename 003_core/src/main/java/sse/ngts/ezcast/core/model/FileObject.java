/*
 * Holds one transferred file's name, folder and time strings as a plain mutable bean. Every field
 * but dir starts as an empty string, so readers get "" rather than null until a setter runs; dir
 * stays null until set. toString joins all six values with commas in a fixed order, for log and
 * debug output.
 */
package sse.ngts.ezcast.core.model;

/**
 * 传输文件信息：文件名、收发路径、有效时间段、完成时间
 */
public class FileObject {
    private String file = "";
    private String dir; // null until the task is given its folder
    private String startTime = "";
    private String endTime = "";
    private String finishTime = "";
    private String validTime = "";

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    @Override
    public String toString() {
        // An unset dir prints as the word null here, while the other fields print as nothing
        // between their commas.
        return "[FileObject:" + file + "," + dir + "," + startTime + "," + endTime + "," + finishTime + ","
                + validTime + "]";
    }
}
