/*
 * Builds version-2 protocol messages stamped with this builder's deviceId, an ID from idGenerator
 * and the current time in milliseconds. The typed methods build one message kind each, and their
 * overloads add a topic or a message ID chosen by the caller. typeFunction instead maps a
 * message-type constant to a function over a loose tuple of fields, and it replaces missing IDs
 * through getOrRandom and getOrSelf.
 */
package com.galsanix.mockingbirds.protocol

import java.util

import com.galsanix.mockingbirds.PairSeq
import com.galsanix.mockingbirds.util.Helpers._

/**
 * 消息构建器
  *
  * @param deviceId 主设备ID
 */
class MessageBuilderV2(val deviceId: String, val idGenerator: () => String) {
  import MessageConstV2._

  /**
   * Message IDs default to genUUID from Helpers.
   */
  def this(deviceId: String) = this(deviceId, () => genUUID())

  /** 创建<b>数据</b>消息 */
  def data(subType: Int, values: PairSeq): DataMsgV2 =
    // Each builder call invokes idGenerator once and reads the clock when the message is built.
    DataMsgV2(idGenerator(), deviceId, System.currentTimeMillis(), subType, values)

  /**
    * 创建<b>通用</b>消息
    */
  def common(tpe: Int, subType: Int, values: PairSeq): ProtocolCommonV2 =
    ProtocolCommonV2(idGenerator(), deviceId, System.currentTimeMillis(), tpe, subType, None, values)

  def common(tpe: Int, subType: Int, topic: String, values: PairSeq): ProtocolCommonV2 =
    // The topic overloads wrap the topic in Some, so a null topic becomes Some(null), while
    // typeFunction's Option gives None.
    ProtocolCommonV2(idGenerator(), deviceId, System.currentTimeMillis(), tpe, subType, Some(topic), values)

  /** 创建<b>上报</b>消息 */
  def report(subType: Int, values: PairSeq): ReportMsgV2 =
    ReportMsgV2(idGenerator(), deviceId, System.currentTimeMillis(), subType, None, values)

  def report(subType: Int, topic: String, values: PairSeq): ReportMsgV2 =
    ReportMsgV2(idGenerator(), deviceId, System.currentTimeMillis(), subType, Some(topic), values)

  /** 创建<b>请求</b>消息 */
  def request(subType: Int, values: PairSeq): RequestMsgV2 =
    RequestMsgV2(idGenerator(), deviceId, System.currentTimeMillis(), subType, None, values)

  def request(subType: Int, topic: String, values: PairSeq): RequestMsgV2 =
    RequestMsgV2(idGenerator(), deviceId, System.currentTimeMillis(), subType, Some(topic), values)

  /**
   * The caller's msgId is used unchanged, with no length check and no generator call.
   */
  def request(msgId: String, subType: Int, topic: String, values: PairSeq): RequestMsgV2 =
    RequestMsgV2(msgId, deviceId, System.currentTimeMillis(), subType, Some(topic), values)

  /** 创建<b>应答</b>消息 */
  def response(subType: Int, values: PairSeq): ResponseMsgV2 =
    ResponseMsgV2(idGenerator(), deviceId, System.currentTimeMillis(), subType, None, values)

  def response(subType: Int, topic: String, values: PairSeq): ResponseMsgV2 =
    ResponseMsgV2(idGenerator(), deviceId, System.currentTimeMillis(), subType, Some(topic), values)

  def response(msgId: String, subType: Int, topic: String, values: PairSeq): ResponseMsgV2 =
    ResponseMsgV2(msgId, deviceId, System.currentTimeMillis(), subType, Some(topic), values)

  /**
    * 从以下参数到消息的map
    * String messageId, String deviceId, Integer subType, String topic, PairSeq values
    * @return map(type -> f)
    */
  def typeFunction: util.HashMap[Integer, ((String, String, Integer, String, PairSeq)) => MessageV2] =
    // This is a def, so each access builds a new HashMap in an anonymous-subclass initializer. The
    // clock is read when a returned function runs, not when the map is built.
    new util.HashMap[Integer, ((String, String, Integer, String, PairSeq)) => MessageV2]() {
    // The data tuple puts values before the topic, while the other kinds put the topic first.
    put(TYPE_DATA, DataMsgV2.tupled compose
      ((t: (String, String, Integer, String, PairSeq)) =>
        (getOrRandom(t._1), getOrSelf(t._2), System.currentTimeMillis(), t._3, t._5, Option(t._4))))

    put(TYPE_REPORT, ReportMsgV2.tupled compose
      ((t: (String, String, Integer, String, PairSeq)) =>
        (getOrRandom(t._1), getOrSelf(t._2), System.currentTimeMillis(), t._3, Option(t._4), t._5)))

    put(TYPE_REQUEST, RequestMsgV2.tupled compose
      ((t: (String, String, Integer, String, PairSeq)) =>
        (getOrRandom(t._1), getOrSelf(t._2), System.currentTimeMillis(), t._3, Option(t._4), t._5)))

    put(TYPE_RESPONSE, ResponseMsgV2.tupled compose
      ((t: (String, String, Integer, String, PairSeq)) =>
        (getOrRandom(t._1), getOrSelf(t._2), System.currentTimeMillis(), t._3, Option(t._4), t._5)))

    // Handshake and heartbeat messages take their type from the map key and use the tuple's
    // Integer as the subtype.
    put(TYPE_HANDSHAKE, ProtocolCommonV2.tupled compose
      ((t: (String, String, Integer, String, PairSeq)) =>
        (getOrRandom(t._1), getOrSelf(t._2), System.currentTimeMillis(), TYPE_HANDSHAKE, t._3, Option(t._4), t._5)))

    put(TYPE_HEARTBEAT, ProtocolCommonV2.tupled compose
      ((t: (String, String, Integer, String, PairSeq)) =>
        (getOrRandom(t._1), getOrSelf(t._2), System.currentTimeMillis(), TYPE_HEARTBEAT, t._3, Option(t._4), t._5)))

    // An ack is built from the resolved message ID alone, and the other tuple fields are ignored.
    put(TYPE_ACK, AckMsgV2.compose((t: (String, String, Integer, String, PairSeq)) =>
      getOrRandom(t._1)))
  }

  /**
   * An ID is kept only if it is non-null and has at least 36 characters, so null or "42" is
   * replaced by a generated ID.
   */
  private def getOrRandom(id: String): String = if (id != null && id.length >= 36) id else idGenerator()
  /**
   * Only null falls back to this builder's deviceId, and an empty string is kept.
   */
  private def getOrSelf(id: String): String = if (id == null) deviceId else id

}
