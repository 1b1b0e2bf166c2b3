/*
 * Pairs an int image value and a text with an orientation, all read and changed through plain
 * getters and setters.
 */
package test.liruimin.utils.bean;

import android.widget.LinearLayout;

public class ImgText {

  /**
   * Holds LinearLayout.VERTICAL whenever the two-argument constructor is used.
   */
  private int    orientation;
  private int img;
  private String text;

  public ImgText(int orientation, int img, String text) {
    this.orientation = orientation;
    this.img = img;
    this.text = text;
  }

  /**
   * Leaves orientation at LinearLayout.VERTICAL; use the three-argument form for any other
   * orientation.
   */
  public ImgText(int img, String text) {
    this.orientation = LinearLayout.VERTICAL;
    this.img = img;
    this.text = text;
  }

  public int getImg() {
    return img;
  }

  public int getOrientation() {
    return orientation;
  }

  public String getText() {
    return text;
  }

  public void setImg(int img) {
    this.img = img;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setText(String text) {
    this.text = text;
  }
}
