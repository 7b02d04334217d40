package com.galsanix.mockingbirds.protocol

import java.nio.ByteBuffer

/**
  * @param metaList 编解码集合
  **/
final case class CodecBuilder(metaList: List[CodecBuilder.CodecMeta[_]] = Nil) {

  /**
   * Prepends, so metaList holds codecs in reverse order of adding; the last added comes first.
   */
  def addCodec(codecMeta: CodecBuilder.CodecMeta[_]): CodecBuilder = copy(codecMeta :: metaList)

  def build() = new MockingCodec(metaList)
}

object CodecBuilder {

  /**
    * @param clazz     类信息
    * @param codecLike 编解码器
    **/
  case class CodecMeta[T](clazz: Class[T], codecLike: CodecLike[T])

  /**
    * MockingCodec的编解码接口
    **/
  trait CodecLike[T] {
    /**
      * 计算消息长度
      *
      * @param msg 消息对象
      */
    def length(msg: T): Int

    /**
      * 编码
      *
      * @param buff 缓冲
      * @param msg  消息对象
      */
    def encode(buff: ByteBuffer, msg: T): Unit

    /**
      * 解码
      *
      * @param buff 缓冲
      * @return 消息对象
      */
    def decode(buff: ByteBuffer): T

    /**
      * 类型标识
      *
      * @return 类型标识
      */
    def typeId: Byte

    /**
      * 获取长度计算构造器
      *
      * @return 可以用于计算长度的函数
      */
    final def lengthBuilder(): Any => Int =
      // Unchecked cast; a message of the wrong type fails inside length.
      msg => length(msg.asInstanceOf[T])

    /**
      * 获取消息编码构造器
      *
      * @return 可以用于消息编码的函数
      */
    final def encodeBuilder(): Any => ByteBuffer => Unit =
      msg => buff => {
        // The type id byte goes ahead of the payload, so the buffer needs one byte more than
        // lengthBuilder reports for the same message.
        buff.put(typeId)
        encode(buff, msg.asInstanceOf[T])
      }
  }

  class PFBuilder[R] {

    /**
     * Stays null until the first statement is added; build returns an empty function in that case.
     */
    private[protocol] var statements: PartialFunction[Any, R] = _

    /**
      * Add a new case statement to this builder.
      *
      * @tparam P        a type parameter.
      * @param `type`    a type token. Only instances of this type will be applied.
      * @param predicate a predicate that will be evaluated on the argument if the type matches.
      * @param apply     an action to apply to the argument if the type and the predicate matches.
      * @return a builder with the case statement added.
      */
    def `match`[P](`type`: Class[_ <: P], predicate: P => Boolean, apply: P => R): PFBuilder[R] = {
      addStatement {
        new CaseStatement[Any, P, R](
          predicate = (o: Any) => `type`.isInstance(o) && predicate(o.asInstanceOf[P]),
          apply = apply)
      }
      this
    }

    /**
      * Add a new case statement to this builder.
      *
      * @tparam P     a type parameter.
      * @param `type` a type token. Only instances of this type will be applied.
      * @param apply  an action to apply to the argument if the type matches.
      * @return a builder with the case statement added.
      */
    def `match`[P](`type`: Class[_ <: P], apply: P => R): PFBuilder[R] = {
      addStatement {
        new CaseStatement[Any, P, R](
          predicate = (o: Any) => `type`.isInstance(o),
          apply = apply)
      }
      this
    }

    private[protocol] def addStatement(statement: PartialFunction[Any, R]): Unit = {
      if (statements eq null) {
        statements = statement
      } else {
        // Chained with orElse, so when several statements match, the one added first wins.
        statements = statements.orElse(statement)
      }
    }

    /**
      * Builds a partial function from this builder. After this call the builder will reset.
      *
      * @return a partial function formed from this builder.
      */
    def build(): PartialFunction[Any, R] = {
      val empty = CaseStatement.empty[Any, R]()
      if (statements eq null) empty
      else {
        val result = statements
        // Resets the builder, so later match calls start a new function and leave the returned one
        // unchanged.
        statements = null
        result orElse empty
      }
    }
  }

  class CaseStatement[-F, +P, T](
                                  predicate: F => Boolean,
                                  apply: P => T) extends PartialFunction[F, T] {

    override def isDefinedAt(o: F): Boolean = predicate(o)

    /**
     * The cast is unchecked; call apply only where isDefinedAt is true, or a wrong type fails
     * inside apply.
     */
    override def apply(o: F): T = apply(o.asInstanceOf[P])
  }

  object CaseStatement {
    def empty[F, T](): PartialFunction[F, T] = PartialFunction.empty[F, T]
  }


  /**
    * 编解码器基础类, 用于生成简单的编解码器
    *
    * @tparam T 协议类型
    */
  abstract class AbstractCodec[T] extends CodecLike[T]

}
