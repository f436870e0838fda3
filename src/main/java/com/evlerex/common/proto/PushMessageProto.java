package com.evlerex.common.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class PushMessageProto {
  /**
   * A holder for the message types only; it is never instantiated.
   */
  private PushMessageProto() {}
  /**
   * No extensions are declared, so nothing gets registered.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  public static final class PushMessage extends
      com.google.protobuf.GeneratedMessageLite<
          PushMessage, PushMessage.Builder> implements
      PushMessageOrBuilder {
    /**
     * Every field starts as "" and never holds null. The setters throw on null to keep it that
     * way, and writeTo and getSerializedSize depend on isEmpty.
     */
    private PushMessage() {
      messageId_ = "";
      messageType_ = "";
      from_ = "";
      to_ = "";
      topic_ = "";
      content_ = "";
      pushTime_ = "";
    }
    /**
     * Field numbers are part of the wire format. Changing one stops data written earlier from
     * being read into the same field.
     */
    public static final int MESSAGEID_FIELD_NUMBER = 1;
    private String messageId_;
    /**
     * <code>string messageId = 1;</code>
     */
    @Override
    public String getMessageId() {
      return messageId_;
    }
    /**
     * <code>string messageId = 1;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getMessageIdBytes() {
      // The bytes are encoded anew on each call, because the String is the only stored form.
      return com.google.protobuf.ByteString.copyFromUtf8(messageId_);
    }
    /**
     * <code>string messageId = 1;</code>
     * @param value The messageId to set.
     */
    private void setMessageId(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      messageId_ = value;
    }
    /**
     * <code>string messageId = 1;</code>
     */
    private void clearMessageId() {
      
      // Resets the field to the default instance's value, which is "".
      messageId_ = getDefaultInstance().getMessageId();
    }
    /**
     * <code>string messageId = 1;</code>
     * @param value The bytes for messageId to set.
     */
    private void setMessageIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Bytes are accepted only if they are valid UTF-8, matching readStringRequireUtf8 on the
      // read side.
      checkByteStringIsUtf8(value);
      messageId_ = value.toStringUtf8();
      
    }

    public static final int MESSAGETYPE_FIELD_NUMBER = 2;
    private String messageType_;
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>string messageType = 2;</code>
     */
    @Override
    public String getMessageType() {
      return messageType_;
    }
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>string messageType = 2;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getMessageTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(messageType_);
    }
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>string messageType = 2;</code>
     * @param value The messageType to set.
     */
    private void setMessageType(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      messageType_ = value;
    }
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>string messageType = 2;</code>
     */
    private void clearMessageType() {
      
      messageType_ = getDefaultInstance().getMessageType();
    }
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>string messageType = 2;</code>
     * @param value The bytes for messageType to set.
     */
    private void setMessageTypeBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      // This has the same UTF-8 check as setMessageIdBytes. Invalid bytes leave the field
      // unchanged.
      messageType_ = value.toStringUtf8();
      
    }

    public static final int FROM_FIELD_NUMBER = 3;
    private String from_;
    /**
     * <code>string from = 3;</code>
     */
    @Override
    public String getFrom() {
      return from_;
    }
    /**
     * <code>string from = 3;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getFromBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(from_);
    }
    /**
     * <code>string from = 3;</code>
     * @param value The from to set.
     */
    private void setFrom(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      from_ = value;
    }
    /**
     * <code>string from = 3;</code>
     */
    private void clearFrom() {
      
      from_ = getDefaultInstance().getFrom();
    }
    /**
     * <code>string from = 3;</code>
     * @param value The bytes for from to set.
     */
    private void setFromBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      from_ = value.toStringUtf8();
      
    }

    public static final int TO_FIELD_NUMBER = 4;
    private String to_;
    /**
     * <code>string to = 4;</code>
     */
    @Override
    public String getTo() {
      return to_;
    }
    /**
     * <code>string to = 4;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getToBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(to_);
    }
    /**
     * <code>string to = 4;</code>
     * @param value The to to set.
     */
    private void setTo(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      to_ = value;
    }
    /**
     * <code>string to = 4;</code>
     */
    private void clearTo() {
      
      to_ = getDefaultInstance().getTo();
    }
    /**
     * <code>string to = 4;</code>
     * @param value The bytes for to to set.
     */
    private void setToBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      to_ = value.toStringUtf8();
      
    }

    public static final int TOPIC_FIELD_NUMBER = 5;
    private String topic_;
    /**
     * <code>string topic = 5;</code>
     */
    @Override
    public String getTopic() {
      return topic_;
    }
    /**
     * <code>string topic = 5;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getTopicBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(topic_);
    }
    /**
     * <code>string topic = 5;</code>
     * @param value The topic to set.
     */
    private void setTopic(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      topic_ = value;
    }
    /**
     * <code>string topic = 5;</code>
     */
    private void clearTopic() {
      
      topic_ = getDefaultInstance().getTopic();
    }
    /**
     * <code>string topic = 5;</code>
     * @param value The bytes for topic to set.
     */
    private void setTopicBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      topic_ = value.toStringUtf8();
      
    }

    public static final int CONTENT_FIELD_NUMBER = 6;
    private String content_;
    /**
     * <code>string content = 6;</code>
     */
    @Override
    public String getContent() {
      return content_;
    }
    /**
     * <code>string content = 6;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getContentBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(content_);
    }
    /**
     * <code>string content = 6;</code>
     * @param value The content to set.
     */
    private void setContent(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      content_ = value;
    }
    /**
     * <code>string content = 6;</code>
     */
    private void clearContent() {
      
      content_ = getDefaultInstance().getContent();
    }
    /**
     * <code>string content = 6;</code>
     * @param value The bytes for content to set.
     */
    private void setContentBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      content_ = value.toStringUtf8();
      
    }

    public static final int PUSHTIME_FIELD_NUMBER = 7;
    private String pushTime_;
    /**
     * <code>string pushTime = 7;</code>
     */
    @Override
    public String getPushTime() {
      return pushTime_;
    }
    /**
     * <code>string pushTime = 7;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getPushTimeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(pushTime_);
    }
    /**
     * <code>string pushTime = 7;</code>
     * @param value The pushTime to set.
     */
    private void setPushTime(
        String value) {
      if (value == null) {
        throw new NullPointerException();
      }
      pushTime_ = value;
    }
    /**
     * <code>string pushTime = 7;</code>
     */
    private void clearPushTime() {
      
      pushTime_ = getDefaultInstance().getPushTime();
    }
    /**
     * <code>string pushTime = 7;</code>
     * @param value The bytes for pushTime to set.
     */
    private void setPushTimeBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      checkByteStringIsUtf8(value);
      pushTime_ = value.toStringUtf8();
      
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // An empty string is the proto3 default and is not written. A reader sees the absent field
      // as "".
      if (!messageId_.isEmpty()) {
        output.writeString(1, getMessageId());
      }
      if (!messageType_.isEmpty()) {
        output.writeString(2, getMessageType());
      }
      if (!from_.isEmpty()) {
        output.writeString(3, getFrom());
      }
      if (!to_.isEmpty()) {
        output.writeString(4, getTo());
      }
      if (!topic_.isEmpty()) {
        output.writeString(5, getTopic());
      }
      if (!content_.isEmpty()) {
        output.writeString(6, getContent());
      }
      if (!pushTime_.isEmpty()) {
        output.writeString(7, getPushTime());
      }
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // A value of -1 means the size has not been computed yet; any other value is reused. This
      // relies on fields not changing after the first call: the message setters are private, and
      // the builder copies before it changes anything.
      if (size != -1) return size;

      size = 0;
      // These are the same empty-string skips as in writeTo, so the computed size matches the
      // bytes actually written.
      if (!messageId_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getMessageId());
      }
      if (!messageType_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getMessageType());
      }
      if (!from_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getFrom());
      }
      if (!to_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getTo());
      }
      if (!topic_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getTopic());
      }
      if (!content_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getContent());
      }
      if (!pushTime_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(7, getPushTime());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static PushMessage parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static PushMessage parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static PushMessage parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static PushMessage parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static PushMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static PushMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static PushMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads a varint length prefix and then that many bytes, so several messages can follow one
      // another on a single stream.
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static PushMessage parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static PushMessage parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static PushMessage parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // This cast holds because NEW_BUILDER returns this Builder type.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(PushMessage prototype) {
      // Starts from the defaults and copies the prototype's non-empty fields over them.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code com.evlerex.common.proto.PushMessage}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          PushMessage, Builder> implements
        PushMessageOrBuilder {
      // Construct using com.evlerex.common.proto.PushMessageProto.PushMessage.newBuilder()
      private Builder() {
        // The builder begins from the shared default instance and copies it on the first change.
        super(DEFAULT_INSTANCE);
      }

      /**
       * <code>string messageId = 1;</code>
       */
      @Override
      public String getMessageId() {
        return instance.getMessageId();
      }
      /**
       * <code>string messageId = 1;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getMessageIdBytes() {
        return instance.getMessageIdBytes();
      }
      /**
       * <code>string messageId = 1;</code>
       * @param value The messageId to set.
       */
      public Builder setMessageId(
          String value) {
        // copyOnWrite has to come before the change so that a message returned by an earlier
        // build() stays unchanged.
        copyOnWrite();
        instance.setMessageId(value);
        return this;
      }
      /**
       * <code>string messageId = 1;</code>
       */
      public Builder clearMessageId() {
        copyOnWrite();
        instance.clearMessageId();
        return this;
      }
      /**
       * <code>string messageId = 1;</code>
       * @param value The bytes for messageId to set.
       */
      public Builder setMessageIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setMessageIdBytes(value);
        return this;
      }

      /**
       * <pre>
       * 消息类型
       * </pre>
       *
       * <code>string messageType = 2;</code>
       */
      @Override
      public String getMessageType() {
        return instance.getMessageType();
      }
      /**
       * <pre>
       * 消息类型
       * </pre>
       *
       * <code>string messageType = 2;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getMessageTypeBytes() {
        return instance.getMessageTypeBytes();
      }
      /**
       * <pre>
       * 消息类型
       * </pre>
       *
       * <code>string messageType = 2;</code>
       * @param value The messageType to set.
       */
      public Builder setMessageType(
          String value) {
        copyOnWrite();
        instance.setMessageType(value);
        return this;
      }
      /**
       * <pre>
       * 消息类型
       * </pre>
       *
       * <code>string messageType = 2;</code>
       */
      public Builder clearMessageType() {
        copyOnWrite();
        instance.clearMessageType();
        return this;
      }
      /**
       * <pre>
       * 消息类型
       * </pre>
       *
       * <code>string messageType = 2;</code>
       * @param value The bytes for messageType to set.
       */
      public Builder setMessageTypeBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setMessageTypeBytes(value);
        return this;
      }

      /**
       * <code>string from = 3;</code>
       */
      @Override
      public String getFrom() {
        return instance.getFrom();
      }
      /**
       * <code>string from = 3;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getFromBytes() {
        return instance.getFromBytes();
      }
      /**
       * <code>string from = 3;</code>
       * @param value The from to set.
       */
      public Builder setFrom(
          String value) {
        copyOnWrite();
        instance.setFrom(value);
        return this;
      }
      /**
       * <code>string from = 3;</code>
       */
      public Builder clearFrom() {
        copyOnWrite();
        instance.clearFrom();
        return this;
      }
      /**
       * <code>string from = 3;</code>
       * @param value The bytes for from to set.
       */
      public Builder setFromBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setFromBytes(value);
        return this;
      }

      /**
       * <code>string to = 4;</code>
       */
      @Override
      public String getTo() {
        return instance.getTo();
      }
      /**
       * <code>string to = 4;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getToBytes() {
        return instance.getToBytes();
      }
      /**
       * <code>string to = 4;</code>
       * @param value The to to set.
       */
      public Builder setTo(
          String value) {
        copyOnWrite();
        instance.setTo(value);
        return this;
      }
      /**
       * <code>string to = 4;</code>
       */
      public Builder clearTo() {
        copyOnWrite();
        instance.clearTo();
        return this;
      }
      /**
       * <code>string to = 4;</code>
       * @param value The bytes for to to set.
       */
      public Builder setToBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setToBytes(value);
        return this;
      }

      /**
       * <code>string topic = 5;</code>
       */
      @Override
      public String getTopic() {
        return instance.getTopic();
      }
      /**
       * <code>string topic = 5;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getTopicBytes() {
        return instance.getTopicBytes();
      }
      /**
       * <code>string topic = 5;</code>
       * @param value The topic to set.
       */
      public Builder setTopic(
          String value) {
        copyOnWrite();
        instance.setTopic(value);
        return this;
      }
      /**
       * <code>string topic = 5;</code>
       */
      public Builder clearTopic() {
        copyOnWrite();
        instance.clearTopic();
        return this;
      }
      /**
       * <code>string topic = 5;</code>
       * @param value The bytes for topic to set.
       */
      public Builder setTopicBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setTopicBytes(value);
        return this;
      }

      /**
       * <code>string content = 6;</code>
       */
      @Override
      public String getContent() {
        return instance.getContent();
      }
      /**
       * <code>string content = 6;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getContentBytes() {
        return instance.getContentBytes();
      }
      /**
       * <code>string content = 6;</code>
       * @param value The content to set.
       */
      public Builder setContent(
          String value) {
        copyOnWrite();
        instance.setContent(value);
        return this;
      }
      /**
       * <code>string content = 6;</code>
       */
      public Builder clearContent() {
        copyOnWrite();
        instance.clearContent();
        return this;
      }
      /**
       * <code>string content = 6;</code>
       * @param value The bytes for content to set.
       */
      public Builder setContentBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setContentBytes(value);
        return this;
      }

      /**
       * <code>string pushTime = 7;</code>
       */
      @Override
      public String getPushTime() {
        return instance.getPushTime();
      }
      /**
       * <code>string pushTime = 7;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getPushTimeBytes() {
        return instance.getPushTimeBytes();
      }
      /**
       * <code>string pushTime = 7;</code>
       * @param value The pushTime to set.
       */
      public Builder setPushTime(
          String value) {
        copyOnWrite();
        instance.setPushTime(value);
        return this;
      }
      /**
       * <code>string pushTime = 7;</code>
       */
      public Builder clearPushTime() {
        copyOnWrite();
        instance.clearPushTime();
        return this;
      }
      /**
       * <code>string pushTime = 7;</code>
       * @param value The bytes for pushTime to set.
       */
      public Builder setPushTimeBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setPushTimeBytes(value);
        return this;
      }
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new PushMessage();
        }
        case IS_INITIALIZED: {
          // A non-null result reports the message as initialized. There are no required fields, so
          // this always holds.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // All fields are immutable Strings, so there is nothing to freeze.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          PushMessage other = (PushMessage) arg1;
          // Presence is taken as non-empty. As a result, an empty string in other never replaces a
          // value here during a merge.
          messageId_ = visitor.visitString(!messageId_.isEmpty(), messageId_,
              !other.messageId_.isEmpty(), other.messageId_);
          messageType_ = visitor.visitString(!messageType_.isEmpty(), messageType_,
              !other.messageType_.isEmpty(), other.messageType_);
          from_ = visitor.visitString(!from_.isEmpty(), from_,
              !other.from_.isEmpty(), other.from_);
          to_ = visitor.visitString(!to_.isEmpty(), to_,
              !other.to_.isEmpty(), other.to_);
          topic_ = visitor.visitString(!topic_.isEmpty(), topic_,
              !other.topic_.isEmpty(), other.topic_);
          content_ = visitor.visitString(!content_.isEmpty(), content_,
              !other.content_.isEmpty(), other.content_);
          pushTime_ = visitor.visitString(!pushTime_.isEmpty(), pushTime_,
              !other.pushTime_.isEmpty(), other.pushTime_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                // readTag returns 0 at the end of input, which ends the loop.
                case 0:
                  done = true;
                  break;
                // Each tag is (field number << 3) | 2, with wire type 2 meaning length-delimited.
                // So field 1 gives 10 and field 7 gives 58. A field number change must update this
                // tag, writeTo and getSerializedSize together.
                case 10:
                  messageId_ = input.readStringRequireUtf8();
                  break;
                case 18:
                  messageType_ = input.readStringRequireUtf8();
                  break;
                case 26:
                  from_ = input.readStringRequireUtf8();
                  break;
                case 34:
                  to_ = input.readStringRequireUtf8();
                  break;
                case 42:
                  topic_ = input.readStringRequireUtf8();
                  break;
                case 50:
                  content_ = input.readStringRequireUtf8();
                  break;
                case 58:
                  pushTime_ = input.readStringRequireUtf8();
                  break;
                // Unknown tags are skipped rather than rejected, so messages carrying added fields
                // still parse.
                default:
                  // unknown field: stop when it cannot be skipped
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
              }
            } catch (InvalidProtocolBufferException e) {
              // Errors leave the loop as a RuntimeException that carries the partly filled
              // message. Plain IO errors are first wrapped as InvalidProtocolBufferException.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(
                  new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            }
          }
          // After the loop this case falls through to the final return of DEFAULT_INSTANCE.
          break;
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // The parser is created with double-checked locking. PARSER is volatile, so a parser
          // published by one thread is seen whole by others, and at most one is ever stored.
          com.google.protobuf.Parser<PushMessage> parser = PARSER;
          if (parser == null) {
            synchronized (PushMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<PushMessage>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        default:
          // Any method kind not listed above is rejected.
          throw new UnsupportedOperationException();
      }
      // Reached only by MERGE_FROM_STREAM, since every other case returns or throws.
      return DEFAULT_INSTANCE;
    }


    private static final PushMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new PushMessage();
      // The default instance is made immutable before any builder or parser uses it, because every
      // newBuilder and parse starts from it.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static PushMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<PushMessage> PARSER;

    public static com.google.protobuf.Parser<PushMessage> parser() {
      // Returns the same parser that GET_PARSER creates on first use.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  /**
   * A read-only view implemented by both PushMessage and its Builder.
   */
  public interface PushMessageOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string messageId = 1;</code>
     * @return messageId.
     */
    String getMessageId();
    /**
     * <code>string messageId = 1;</code>
     * @return bytes for messageId.
    */
    com.google.protobuf.ByteString
        getMessageIdBytes();

    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>string messageType = 2;</code>
     * @return messageType.
     */
    String getMessageType();
    /**
     * <pre>
     * 消息类型
     * </pre>
     *
     * <code>string messageType = 2;</code>
     * @return bytes for messageType.
    */
    com.google.protobuf.ByteString
        getMessageTypeBytes();

    /**
     * <code>string from = 3;</code>
     * @return from.
     */
    String getFrom();
    /**
     * <code>string from = 3;</code>
     * @return bytes for from.
    */
    com.google.protobuf.ByteString
        getFromBytes();

    /**
     * <code>string to = 4;</code>
     * @return to.
     */
    String getTo();
    /**
     * <code>string to = 4;</code>
     * @return bytes for to.
    */
    com.google.protobuf.ByteString
        getToBytes();

    /**
     * <code>string topic = 5;</code>
     * @return topic.
     */
    String getTopic();
    /**
     * <code>string topic = 5;</code>
     * @return bytes for topic.
    */
    com.google.protobuf.ByteString
        getTopicBytes();

    /**
     * <code>string content = 6;</code>
     * @return content.
     */
    String getContent();
    /**
     * <code>string content = 6;</code>
     * @return bytes for content.
    */
    com.google.protobuf.ByteString
        getContentBytes();

    /**
     * <code>string pushTime = 7;</code>
     * @return pushTime.
     */
    String getPushTime();
    /**
     * <code>string pushTime = 7;</code>
     * @return bytes for pushTime.
    */
    com.google.protobuf.ByteString
        getPushTimeBytes();
  }
}
