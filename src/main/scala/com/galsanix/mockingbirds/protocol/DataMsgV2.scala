/*
 * A version-2 data message, whose type code is fixed to the data constant.
 */
package com.galsanix.mockingbirds.protocol

import com.galsanix.mockingbirds._

case class DataMsgV2(msgId: String, deviceId: String, timestamp: Long, subType: Int, values: PairSeq, topic: Option[String] = None) extends MessageV2 {
  override val tpe: Int = MessageConstV2.TYPE_DATA
}
