/*
 * Carries an item id and its comment count as one event.
 */
package com.evdatec.modules.youAndMe

class YouAndMeCommentCountEvent(val id:Long,val commentCount:Int) {
}
