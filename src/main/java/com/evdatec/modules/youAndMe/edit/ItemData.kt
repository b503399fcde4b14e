/*
 * Holds one list entry: an optional picked media item and optional text.
 */
package com.evdatec.modules.youAndMe.edit

import com.luck.picture.lib.entity.LocalMedia

data class ItemData(var media: LocalMedia?, var text: String?)
