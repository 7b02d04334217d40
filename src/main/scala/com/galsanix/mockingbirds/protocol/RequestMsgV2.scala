/*
 * Same fields as ReportMsgV2, and it differs only in its type code.
 */
package com.galsanix.mockingbirds.protocol

import com.galsanix.mockingbirds.PairSeq
import com.galsanix.mockingbirds.protocol.MessageConstV2._

case class RequestMsgV2(msgId: String, deviceId: String, timestamp: Long, subType: Int, topic: Option[String], values: PairSeq) extends MessageV2 {
  /**
   * Every instance reports TYPE_REQUEST, which sets it apart from a report with identical fields.
   */
  override val tpe: Int = TYPE_REQUEST
}
