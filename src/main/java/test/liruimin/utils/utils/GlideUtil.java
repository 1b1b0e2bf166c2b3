/*
 * Static wrappers that each start a Glide load bound to the given context. The variants add
 * placeholders, a circle crop or rounded corners.
 */
package test.liruimin.utils.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide loads of a URL or a resource id into an ImageView.
 */
public class GlideUtil {

    public static void setImage(Context context, Object src, ImageView imageView) {
        // src can be anything Glide accepts, such as a URL string or a resource id.
        Glide.with(context).load(src).into(imageView);
    }

    public static void setImage(Context context, Object src, ImageView imageView, int placeholder) {
        // The same drawable is shown while loading and when the load fails.
        Glide.with(context).load(src).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void setCircleImage(Context context, Object src, ImageView imageView, int placeholder) {
        // The image is cropped to a circle, with the same placeholder used for loading and errors.
        Glide.with(context).load(src).apply(RequestOptions.circleCropTransform())
                .placeholder(placeholder).error(placeholder).into(imageView);
    }

    /** Rounded corners of radius px. */
    public static void setRoundImage2(Context context, Object src, ImageView imageView, int radius, int placeholder) {
        // CenterCrop runs first, so the corners are rounded on the image already cropped to fill
        // the view. Applying them in the opposite order would round corners that could then be
        // cropped away.
        Glide.with(context).load(src).transform(new CenterCrop(), new RoundedCorners(radius))
                .placeholder(placeholder).error(placeholder).into(imageView);
    }
}
