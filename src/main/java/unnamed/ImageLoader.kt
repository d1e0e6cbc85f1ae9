// Image loading through Glide: ImageLoader holds the plain load, ImageLoadUtils the rounded one.
package unnamed

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.File

object ImageLoader {
    /** Loads a path, File, Uri, Drawable or @DrawableRes Int; [res] shows while loading and on error. */
    @JvmStatic
    fun load(model: Any?, target: ImageView?, res: Int) {
        // A null target is skipped; Glide.with(target) ties the request to the view's lifecycle,
        // and into() replaces any earlier request on the same view.
        if (target != null) Glide.with(target).load(model).placeholder(res).error(res).into(target)
    }

    fun display(model: Any?, target: ImageView?, res: Int) = load(model, target, res)
}

object ImageLoadUtils {
    @JvmStatic
    fun loadImage(path: String?, target: ImageView?, res: Int) = ImageLoader.load(path, target, res)

    /** Centre-cropped with corners of [radiusDp] dp. */
    @JvmStatic
    fun loadRoundImage(model: Any?, target: ImageView?, res: Int, radiusDp: Int) {
        if (target == null) return
        // CenterCrop runs before RoundedCorners so the corners are cut on the cropped image; the
        // radius is converted to pixels, so 8 dp at density 2 is 16 px.
        Glide.with(target).load(model).transform(CenterCrop(), RoundedCorners(DensityUtil.dp2px(radiusDp.toFloat())))
            .placeholder(res).error(res).into(target)
    }
}

object ImageLoadHelper {
    @JvmStatic
    fun loadRoundImage(file: File?, target: ImageView?, res: Int, radiusDp: Int) =
        ImageLoadUtils.loadRoundImage(file, target, res, radiusDp)
}
