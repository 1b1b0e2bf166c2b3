/*
 * Serializable tag with a title, a count and a selection flag, all mutable through setters.
 */
package test.liruimin.utils.bean;

import java.io.Serializable;

public class Tag implements Serializable {

  private int     count;
  private String  title;
  private boolean isSelect;

  public Tag(int count, String title) {
    this.count = count;
    this.title = title;
  }

  /**
   * With this and the no-argument constructor the count stays 0 and the selection flag false; only
   * the setters change them.
   */
  public Tag(String title) {
    this.title = title;
  }

  public Tag() {
  }

  public int getCount() {
    return count;
  }

  public String getTitle() {
    return title;
  }

  public boolean isSelect() {
    return isSelect;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setSelect(boolean select) {
    isSelect = select;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
