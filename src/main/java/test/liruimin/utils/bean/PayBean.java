/*
 * Mutable data holder for one pay option: title, content, day count, discount, price and a checked
 * flag, filled entirely through setters since only the implicit no-argument constructor exists.
 */
package test.liruimin.utils.bean;

import java.math.BigDecimal;

public class PayBean {
    private String content;//内容
    private int days;//天数
    private int discounts;//打折
    private int id;
    /**
     * Starts false until setCheck is called.
     */
    private boolean isCheck;//是否选中
    /**
     * Price is kept three ways, as this int and as the two BigDecimal fields below; nothing in
     * this class keeps them in step, so a caller that sets one must also set any other it later
     * reads.
     */
    private int price;//价格
    private BigDecimal priceDecimal;
    private BigDecimal priceOriginal;
    private String title;//标题

    public String getContent() {
        return content;
    }

    public int getDays() {
        return days;
    }

    public int getDiscounts() {
        return discounts;
    }

    public int getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public BigDecimal getPriceDecimal() {
        return priceDecimal;
    }

    public BigDecimal getPriceOriginal() {
        return priceOriginal;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDiscounts(int discounts) {
        this.discounts = discounts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPriceDecimal(BigDecimal priceDecimal) {
        this.priceDecimal = priceDecimal;
    }

    public void setPriceOriginal(BigDecimal priceOriginal) {
        this.priceOriginal = priceOriginal;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
