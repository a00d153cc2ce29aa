/*
 * Holds one comma-joined status string for a combo box item and shows only its second
 * comma-separated part as the item's label.
 */
package sse.ngts.ezcast.core.model;

public class ComboxItemBean {
    private String statusAndJobStatus;

    public ComboxItemBean() {
        super();
    }

    public ComboxItemBean(String statusAndJobStatus) {
        super();
        this.statusAndJobStatus = statusAndJobStatus;
    }

    public String getStatusAndJobStatus() {
        return statusAndJobStatus;
    }

    public void setStatusAndJobStatus(String statusAndJobStatus) {
        this.statusAndJobStatus = statusAndJobStatus;
    }

    @Override
    public String toString() {
        // For example, "a,b" splits into two parts and the label is "b", and "a,b,c" also gives
        // "b". A null field or a string without a comma throws inside the try, so the label is
        // null.
        try {
            String[] stas = statusAndJobStatus.split(",");
            return stas[1];
        } catch (Exception e) {
            return null;
        }

    }

}
