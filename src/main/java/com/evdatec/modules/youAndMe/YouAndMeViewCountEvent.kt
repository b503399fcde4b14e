/*
 * Carries an item id with its view count, held as text.
 */
package com.evdatec.modules.youAndMe

class YouAndMeViewCountEvent(val id:Long,val viewCount:String) {
}
