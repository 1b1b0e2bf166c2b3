package test.liruimin.utils;

/**
 * The default avatar image.
 */
public class Constants {

    public static int ic_default_avatar = R.drawable.ic_default_avatar;
}
