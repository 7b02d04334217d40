/*
 * Defines a MessageV1 report that carries integer-keyed values.
 */
package com.galsanix.mockingbirds.protocol

case class ReportMsgV1(msgId: Int, deviceId: Int, deviceType: Int,
                       timestamp: Long, firmVersion: Int, subType: Int,
                       values: Iterable[Product2[Int, Any]]) extends MessageV1{
  /**
   * The type is fixed, not a constructor argument, so every instance reports TYPE_REPORT.
   */
  override val tpe: Int = MessageV1.TYPE_REPORT
}
