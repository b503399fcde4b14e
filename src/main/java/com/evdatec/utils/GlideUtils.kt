/*
 * Loads images into ImageViews through Glide with fixed placeholder, error and transform settings.
 * Plain images and video covers fade in over white, avatars are circle-cropped over a default
 * avatar, and rounded images fall back to a local resource. Video covers are image URLs that
 * getCoverUrl derives from the video URL. Rounded loads build their fallback drawable with
 * getRoundedBitmapDrawble before any request starts.
 */
package com.evdatec.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.evdatec.R
import com.evdatec.transform.GlideRoundTransform

class GlideUtils {
    companion object {

        /**
         * Query suffix requesting a JPEG snapshot of the video. getCoverUrl also uses its presence
         * to detect an already converted URL.
         */
        private const val VIDEO_COVER_SUFFIX = "?x-oss-process=video/snapshot,t_1000,f_jpg,w_1080,m_fast,ar_auto"

        fun getCoverUrl(context: Context, videoUrl: String?): String {
            return when {
                // A null video URL yields an empty string rather than null.
                videoUrl == null -> {
                    ""
                }
                // A URL that already holds the suffix is returned unchanged, so converting twice
                // never appends it twice; otherwise "v.mp4" becomes "v.mp4" followed by the
                // suffix.
                videoUrl.contains(VIDEO_COVER_SUFFIX) -> {
                    videoUrl
                }
                else -> {
                    String.format("%s%s", videoUrl, VIDEO_COVER_SUFFIX)
                }
            }
        }

        /**
         * Uses the caller's request manager, so the load follows that caller's lifecycle.
         */
        fun display(requests: GlideRequests, url: String?, imageView: ImageView) {
            requests.load(url)
                .placeholder(ColorDrawable(Color.WHITE))
                .error(ColorDrawable(Color.WHITE))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        fun displayVideoCover(requests: GlideRequests, context: Context, url: String?, imageView: ImageView) {
            requests.load(getCoverUrl(context, url))
                .placeholder(ColorDrawable(Color.WHITE))
                .error(ColorDrawable(Color.WHITE))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

        fun displayAvatar(requests: GlideRequests, url: String?, imageView: ImageView) {
            requests.load(url)
                .placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }

        /**
         * Works like the overload above, but starts from GlideApp.with(context) instead of a
         * caller-supplied request manager.
         */
        fun displayAvatar(context: Context, url: String?, imageView: ImageView) {
            GlideApp.with(context).load(url)
                .placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }

        fun loadCircleImage(
            context: Context,
            url: String?,
            imageView: ImageView,
            resId: Int, radian: Float
        ) {
            val roundedBitmapDrawble: RoundedBitmapDrawable = getRoundedBitmapDrawble(
                context,
                resId, radian
            )
            // A null or empty URL shows the rounded local drawable at once and skips Glide
            // entirely.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageDrawable(roundedBitmapDrawble)
                return
            }
            // The same rounded drawable serves as both placeholder and error image. The radius
            // reaches GlideRoundTransform truncated to an Int, e.g. 4.5 becomes 4.
            var options = RequestOptions().centerCrop()
                .placeholder(roundedBitmapDrawble)
                .error(roundedBitmapDrawble).diskCacheStrategy(DiskCacheStrategy.ALL).priority(
                    Priority.NORMAL
                ).transform(GlideRoundTransform(context, radian.toInt()))
            GlideApp.with(context).load(url).apply(options).into(imageView)
        }

        /**
         * 将 resId 图片转为圆角 Drawable，radian 为圆角半径（dp）
         */
        fun getRoundedBitmapDrawble(
            context: Context,
            resId: Int,
            radian: Float
        ): RoundedBitmapDrawable {
            // Decodes the resource again on every call, so each loadCircleImage call builds a new
            // bitmap.
            val img: Bitmap = BitmapFactory.decodeResource(context.resources, resId)
            val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, img)
            // The radius is given in dp and converted to pixels, e.g. 8 dp on a density-3 screen
            // gives 24 px.
            roundedBitmapDrawable.cornerRadius = ConvertUtils.dp2px(radian).toFloat()
            return roundedBitmapDrawable
        }
    }
}
