package com.evdatec.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * 自定义AppGlideModule 处理任意数量库模块和应用程序的 Glide 配置集。
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
