/*
 * Lets Java callers build version-1 protocol messages from a java.util.Map keyed by Integer. Each
 * factory turns the map into (Int, value) pairs through the ExtendJMap implicit and passes its
 * other arguments unchanged to the matching case class. ack needs only an id.
 */
package com.galsanix.mockingbirds.protocol

import java.util.{ Map => JMap }

import com.galsanix.mockingbirds.PairSeq

object JavaMessageV1 {

  implicit class ExtendJMap(self: JMap[Integer,Object]) {
    // a null map yields an empty sequence
    def toPairSeq: PairSeq = if (self == null) Nil
    else {
      // Pairs are added in the map's own iteration order, and values are kept as they are, nulls
      // included.
      val iterator = self.entrySet().iterator()
      val builder = Seq.newBuilder[(Int, Any)]
      while (iterator.hasNext) {
        val entry = iterator.next()
        // Here getKey is unboxed from Integer to Int, so a null key throws.
        builder += (entry.getKey.toInt -> entry.getValue)
      }
      builder.result()
    }
  }

  def data(msgId: Int, deviceId: Int, deviceType: Int, timestamp: Long, firmVersion: Int, subType: Int, values: JMap[Integer,Object]): DataMsgV1 = {
    DataMsgV1(msgId, deviceId, deviceType, timestamp, firmVersion, subType, values.toPairSeq)
  }

  def command(msgId: Int, deviceId: Int, deviceType: Int, timestamp: Long, firmVersion: Int, subType: Int, values: JMap[Integer,Object]): CommandMsgV1 = {
    CommandMsgV1(msgId, deviceId, deviceType, timestamp, firmVersion, subType, values.toPairSeq)
  }

  def report(msgId: Int, deviceId: Int, deviceType: Int, timestamp: Long, firmVersion: Int, subType: Int, values: JMap[Integer,Object]): ReportMsgV1 = {
    ReportMsgV1(msgId, deviceId, deviceType, timestamp, firmVersion, subType, values.toPairSeq)
  }

  def ack(msgId: Int): AckMsgV1 = {
    AckMsgV1(msgId)
  }

  def common(msgId: Int, deviceId: Int, deviceType: Int, timestamp: Long, firmVersion: Int, tpe: Int, subType: Int, values: JMap[Integer,Object]): ProtocolCommonV1 = {
    ProtocolCommonV1(msgId, deviceId, deviceType, timestamp, firmVersion, tpe, subType, values.toPairSeq)
  }
}
