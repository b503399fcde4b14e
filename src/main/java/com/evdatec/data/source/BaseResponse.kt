/*
 * Generic envelope for server replies: a status code, a message and an optional payload.
 */
package com.evdatec.data.source

data class BaseResponse<D>(

    var code: Int,

    var msg: String?,

    var data: D? = null,

)
