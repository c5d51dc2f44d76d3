/*
 * Protocol buffer lite message carrying a 64-bit timestamp as field 1 and a 32-bit count as field
 * 2. Builder copies the frozen default instance on its first write and sets fields through the
 * static setters. writeTo and getSerializedSize emit only non-zero fields, and dynamicMethod
 * answers the protobuf runtime's requests for new instances, merging, stream parsing and a lazily
 * created shared parser. Zero is both the default and the "absent" state for each field.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class CelebrationMessage extends GeneratedMessageLite<CelebrationMessage,CelebrationMessage.Builder> implements MessageLiteOrBuilder {
    /**
     * Created and made immutable in the static initializer; it is the prototype for builders, the
     * parser and getDefaultInstance, so it must not be changed.
     */
    public static final CelebrationMessage DEFAULT_INSTANCE;
    public long timestamp_;
    public int count_;
    public static volatile Parser<CelebrationMessage> PARSER;

    public long getTimestamp() {
        return this.timestamp_;
    }

    public final void setTimestamp(long value) {
        this.timestamp_ = value;
    }

    /**
     * Static form called by Builder on its own copy, after copyOnWrite has run.
     */
    public static void setTimestamp(CelebrationMessage message, long value) {
        message.setTimestamp(value);
    }

    public int getCount() {
        return this.count_;
    }

    public final void setCount(int value) {
        this.count_ = value;
    }

    public static void setCount(CelebrationMessage message, int value) {
        message.setCount(value);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // A zero timestamp is the default and is left out entirely, so a message with both fields
        // zero serializes to zero bytes.
        if (this.timestamp_ != 0L) {
            output.writeInt64(1, this.timestamp_);
        }

        if (this.count_ != 0) {
            output.writeInt32(2, this.count_);
        }

    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the size is first computed; after that the cached
        // total is returned without recomputing.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.timestamp_ != 0L) {
                // Each size counts the one-byte tag plus the varint encoding of the value,
                // matching exactly what writeTo emits.
                size += CodedOutputStream.computeInt64Size(1, this.timestamp_);
            }

            if (this.count_ != 0) {
                size += CodedOutputStream.computeInt32Size(2, this.count_);
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    public static CelebrationMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CelebrationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CelebrationMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static CelebrationMessage.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new CelebrationMessage();
            case IS_INITIALIZED:
                // Any non-null result tells the runtime the message is initialized; with no
                // required fields that is always the case.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // There are no repeated or nested fields, so there is nothing to freeze.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                CelebrationMessage celebrationMessage = (CelebrationMessage)arg1;
                // A field counts as present when non-zero; the visitor uses these flags to choose
                // between this value and the other message's.
                this.timestamp_ = visitor.visitLong(this.timestamp_ != 0L, this.timestamp_, celebrationMessage.timestamp_ != 0L, celebrationMessage.timestamp_);
                this.count_ = visitor.visitInt(this.count_ != 0, this.count_, celebrationMessage.count_ != 0, celebrationMessage.count_);
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream)arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
                boolean boolIsDone = false;

                while(!boolIsDone) {
                    try {
                        // A tag is the field number shifted left three bits plus the wire type:
                        // field 1 as a varint gives 1<<3|0 = 8, and field 2 gives 2<<3|0 = 16.
                        int tag = input.readTag();
                        // readTag returns 0 at the end of input, which ends the loop.
                        if (tag != 0) {
                            if (tag == 8) {
                                this.timestamp_ = input.readInt64();
                            } else if (tag == 16) {
                                this.count_ = input.readInt32();
                            } else if (!input.skipField(tag)) {
                                boolIsDone = true;
                            }
                        } else {
                            boolIsDone = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached before wrapping, so code that
                        // unwraps the cause can see what was read.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Plain I/O failures are turned into InvalidProtocolBufferException with
                        // the same message, so both failure paths look alike to callers.
                        InvalidProtocolBufferException e0 = new InvalidProtocolBufferException(e.getMessage());
                        e0.setUnfinishedMessage(this);
                        throw new RuntimeException(e0);
                    }
                }
                // After parsing, control falls through to the final return of DEFAULT_INSTANCE.
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER creates a single shared parser
                // lazily, even under concurrent first calls.
                if (PARSER == null) {
                    synchronized(CelebrationMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }

                return PARSER;
            default:
                // Any other runtime request is rejected.
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new CelebrationMessage();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<CelebrationMessage, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            // Starts from the default instance; nothing is copied until a setter runs.
            super(CelebrationMessage.defaultInstance());
        }

        public Builder setTimestamp(long value) {
            // Gives the builder a private mutable copy before the change, so the default instance
            // and messages already built stay untouched.
            this.copyOnWrite();
            CelebrationMessage.setTimestamp(this.instance, value);
            return this;
        }

        public Builder setCount(int value) {
            this.copyOnWrite();
            CelebrationMessage.setCount(this.instance, value);
            return this;
        }

    }
}
