/*
 * Loads the banner image for each Advert entry through GlideUtils, using the observer fragment's
 * request manager, and stretches it to fill the view.
 */
package com.evdatec.modules.main.home

import android.content.Context
import android.widget.ImageView
import com.evdatec.data.bean.Advert
import com.evdatec.utils.GlideUtils
import com.youth.banner.loader.ImageLoader

internal class BannerImageLoader(private val observer: BannerObserver) : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        // Non-Advert paths or a null view are skipped, leaving the view unchanged.
        if (path is Advert && imageView != null) {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            GlideUtils.display(observer.fragment.mRequests, path.content_image, imageView)
        }
    }

}
