package com.galsanix.mockingbirds

import java.net.InetSocketAddress

import com.galsanix.mockingbirds.protocol.Protocol.BaseMessage

import scala.concurrent.duration._

/**
  * 消息定义
  */
object Messages {

  /**
   * Always returns the single Close object, typed as Close.type rather than Command.
   */
  def close(): Close.type = Close

  /**
   * Close is the command that asks for a close; Closed is the separate event object.
   */
  case object Close extends Command

  /**
   * Sealed, so every direct subtype of Message must be declared in this file, and a match on
   * Message needs only the Command and Event cases to be exhaustive.
   */
  sealed trait Message

  /**
   * Not sealed, so Command can be extended outside this file, and matches on it get no
   * exhaustiveness check.
   */
  trait Command extends Message

  trait Event extends Message

  /**
    * 命令失败消息
    * @param command 引起问题的命令
    * @param reason  失败原因
    */
  case class CommandFailed(command: Command, reason: Throwable) extends Event

  /**
    * 接受到BaseMessage消息事件
    * @param msg 接收的BaseMessage消息
    */
  case class Received(msg: BaseMessage) extends Event

  /**
    * 出现异常的事件
    * @param t 异常
    */
  case class OnException(t: Throwable) extends Event

  /**
    * 连接命令
    *
    * @param host      服务host地址
    * @param port      服务port
    * @param scheme    传输编解码协议种类
    * @param deviceId  设备Id
    * @param version   报文版本
    */
  case class Connect(host: String, port: Int, scheme: String, deviceId: String, version: Int) extends Command

  /**
    * 监听指定的地址和端口
    *
    * @param address 地址
    * @param port    端口
    * @param scheme  协议，默认TCP
    */
  case class Listen(address: String, port: Int, scheme: String = "TCP") extends Command

  /**
    * 成功监听后的事件
    *
    * @param address Bind the address.
    */
  case class Listened(address: InetSocketAddress) extends Command

  /**
    * 设备上线消息
    *
    * @param deviceId 设备Id
    * @param version  版本协议号
    */
  case class Online(deviceId: String, version: Int) extends Command

  /**
    * 设备下线消息
    *
    * @param deviceId 设备Id
    * @param version  版本协议号
    */
  case class Offline(deviceId: String, version: Int) extends Command

  /**
    * 发送BaseMessage消息命令
    * @param msg 要发送的消息
    */
  case class Send(msg: BaseMessage) extends Command

  /**
    * 收到消息确认事件
    * @param msgId 收到的消息id
    */
  case class Ack(msgId: String) extends Event

  /**
    * 服务器时间事件
    * @param milliseconds 服务器时间
    */
  case class ServerTime(milliseconds: Long) extends Event

  /**
    * 网络失败事件
    */
  case object NetworkFailure extends Event

  /**
    * closed事件
    */
  case object Closed extends Event

  /**
    * 连接丢失事件
    */
  case object ConnectionLost extends Event

  /**
    * 一切正常事件
    */
  case object Alive extends Event

  /**
    * 网络状态差事件
    */
  case object PoorLink extends Event

}
