/*
 * Immutable message holding a device's timestamped values, with a subtype and an optional topic.
 */
package com.galsanix.mockingbirds.protocol

import com.galsanix.mockingbirds.PairSeq
import com.galsanix.mockingbirds.protocol.MessageConstV2._

case class ReportMsgV2(msgId: String, deviceId: String, timestamp: Long, subType: Int, topic: Option[String], values: PairSeq) extends MessageV2 {
  /**
   * Every instance reports the type code TYPE_REPORT.
   */
  override val tpe: Int = TYPE_REPORT
}
