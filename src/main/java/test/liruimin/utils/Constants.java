package test.liruimin.utils;

/**
 * Default images of avatars and banners.
 */
public class Constants {

    public static int ic_default_avatar = R.drawable.ic_default_avatar;
    public static int placeholder_slideshow = R.drawable.placeholder_slideshow;
}
