/*
 * Fills in the per-device fields of version-1 messages, so callers give only the type, sub-type
 * and values. Each call draws a new id from idGenerator and stamps the current time in epoch
 * milliseconds. deviceId, deviceType and firmVersion come from the constructor. The companion's
 * ListWrapper lets Java code collect key/value pairs through chained add calls and then turn them
 * into a PairSeq.
 */
package com.galsanix.mockingbirds.protocol

import java.util.{Map => JMap}

import com.galsanix.mockingbirds.PairSeq
import com.galsanix.mockingbirds.util.Helpers

import scala.collection.mutable

class MessageBuilder(val deviceId: Int, val deviceType: Int, val firmVersion: Int = 1, idGenerator: () => Int = () => Helpers.genSerialId) {

  import JavaMessageV1.ExtendJMap

  /**
   * Java callers can't use default arguments, so these constructors supply the same defaults:
   * firmVersion 1 and Helpers.genSerialId.
   */
  def this(deviceId: Int, deviceType: Int, firmVersion: Int) {
    this(deviceId, deviceType, firmVersion, () => Helpers.genSerialId)
  }

  def this(deviceId: Int, deviceType: Int) {
    this(deviceId, deviceType, 1, () => Helpers.genSerialId)
  }

  def common(tpe: Int, subType: Int, values: JMap[Integer,Object]): ProtocolCommonV1 = {
    ProtocolCommonV1(idGenerator(), deviceId, deviceType, System.currentTimeMillis(), firmVersion, tpe, subType, values.toPairSeq)
  }

  def data(subType: Int, values: JMap[Integer,Object]): DataMsgV1 = {
    DataMsgV1(idGenerator(), deviceId, deviceType, System.currentTimeMillis(), firmVersion, subType, values.toPairSeq)
  }

  def command(subType: Int, values: JMap[Integer,Object]): CommandMsgV1 = {
    CommandMsgV1(idGenerator(), deviceId, deviceType, System.currentTimeMillis(), firmVersion, subType, values.toPairSeq)
  }

  def report(subType: Int, values: JMap[Integer,Object]): ReportMsgV1 = {
    ReportMsgV1(idGenerator(), deviceId, deviceType, System.currentTimeMillis(), firmVersion, subType, values.toPairSeq)
  }

}

object MessageBuilder {
  class ListWrapper {

    protected val builder: mutable.Builder[Product2[Int, Any], List[Product2[Int, Any]]] = List.newBuilder[Product2[Int, Any]]

    def add(key: Int, value: Object): ListWrapper = {
      builder += (key -> value)
      this
    }

    def result(): PairSeq = builder.result()
  }
}
