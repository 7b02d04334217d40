/*
 * Data message record with integer-keyed values, tagged as data; the optional raw text defaults to
 * None.
 */
package com.galsanix.mockingbirds.protocol

case class DataMsgV1(msgId: Int, deviceId: Int, deviceType: Int, timestamp: Long, firmVersion: Int, subType: Int,
                     values: Iterable[Product2[Int, Any]], rawData: Option[String] = None) extends MessageV1 {
  override val tpe = MessageV1.TYPE_DATA
}
