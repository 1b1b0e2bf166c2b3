/*
 * Plain holder for one evaluation entry: an int avatar plus a nickname and comment text, set
 * through the constructor or setters and read back through getters.
 */
package test.liruimin.utils.bean;

public class Evaluation {

  private int      avatar;
  private String   commentText;
  private String   nickName;

  /**
   * Arguments come in the order avatar, nickname, comment, which differs from the field order, so
   * callers must not swap the two strings.
   */
  public Evaluation(int avatar, String nickName, String commentText) {
    this.avatar = avatar;
    this.nickName = nickName;
    this.commentText = commentText;
  }

  public int getAvatar() {
    return avatar;
  }

  public String getCommentText() {
    return commentText;
  }

  public String getNickName() {
    return nickName;
  }

  public void setAvatar(int avatar) {
    this.avatar = avatar;
  }

  public void setCommentText(String commentText) {
    this.commentText = commentText;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

}
