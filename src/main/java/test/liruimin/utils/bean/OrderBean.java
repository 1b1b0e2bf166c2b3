/*
 * Holder for an order's display values, with a getter and setter per field.
 */
package test.liruimin.utils.bean;

/**
 * An order from the order endpoints; status 0 is unpaid, 1 paid.
 */
public class OrderBean {

    private String title;
    /**
     * Kept as a string; no arithmetic or rounding is done on it here.
     */
    private String payPrice;
    private String orderId;
    private String createTime;
    /**
     * An int that defaults to 0, so an order built without a status reads as unpaid.
     */
    private int status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
