/*
 * Holds a named payment option with an int resId and a checked flag, exposed through getters and
 * setters.
 */
package test.liruimin.utils.bean;

public class PaymentBean {

  private String  name;
  private int resId;
  private boolean isCheck;

  public PaymentBean(String name, int resId, boolean isCheck) {
    this.name = name;
    this.resId = resId;
    this.isCheck = isCheck;
  }

  /**
   * Leaves name null, resId 0 and the flag false until the setters run.
   */
  public PaymentBean() {
  }

  public String getName() {
    return name;
  }

  public int getResId() {
    return resId;
  }

  public boolean isCheck() {
    return isCheck;
  }

  public void setCheck(boolean check) {
    isCheck = check;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setResId(int resId) {
    this.resId = resId;
  }
}
