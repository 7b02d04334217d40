package com.galsanix.mockingbirds.protocol

import com.galsanix.mockingbirds.PairSeq
import com.galsanix.mockingbirds.protocol.MessageConstV2.TYPE_RESPONSE

/**
  * Response message, its type is TYPE_RESPONSE.
  *
  * @param msgId 消息唯一id
  * @param deviceId 设备id
  */
case class ResponseMsgV2(msgId: String,
                         deviceId: String,
                         timestamp: Long,
                         subType: Int,
                         topic: Option[String],
                         values: PairSeq) extends MessageV2 {
  /**
   * Constant for every instance, so tpe is not a constructor field and never affects equality or
   * copy.
   */
  override val tpe: Int = TYPE_RESPONSE
}
