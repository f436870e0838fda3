// Stand-in for the lanvitia airimos Thrift service class imos (client, processor and the call structs, binary protocol).
package com.lanvitia.airimos.protocol;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Every call is a message named after the method; its arguments travel as the struct
 * "&lt;method&gt;_args" (field ids 1..n in parameter order), the answer as "&lt;method&gt;_result" with
 * field 0 = the return value and field 1 = the declared {@link AirException}.
 */
public class imos {

    public interface Iface {
        String login(String userName, String password) throws AirException, TException;

        void logout(String session) throws AirException, TException;

        String startLiveWithTranscode(String session, String cameraCode, boolean useSecondStream,
                                      int bitrate, int framerate, int resolution) throws AirException, TException;

        void stopLive(String session, String streamToken) throws AirException, TException;

        /** The camera code of an open stream, for the player that connects to it. */
        String queryStream(String session, String streamToken) throws AirException, TException;

        String startReplayWithTranscode(String session, String cameraCode, VideoRecordInfo record,
                                        int bitrate, int framerate, int resolution) throws AirException, TException;

        void setPreset(String session, String cameraCode, PresetInfo preset) throws AirException, TException;

        void pushAlarm(String session, String cameraCode, int alarmType, String alarmDesc)
                throws AirException, TException;
    }

    private static final Map<String, Method> METHODS = new HashMap<>();

    static {
        for (Method m : Iface.class.getMethods()) {
            METHODS.put(m.getName(), m);
        }
    }

    public static class Client extends TServiceClient implements Iface {

        public Client(TProtocol prot) {
            super(prot, prot);
        }

        private Object call(String name, Object... args) throws TException {
            Method m = METHODS.get(name);
            oprot_.writeMessageBegin(new TMessage(name, TMessageType.CALL, ++seqid_));
            writeStruct(oprot_, name + "_args", 1, m.getParameterTypes(), args);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            TMessage msg = iprot_.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, name + " failed: out of sequence response");
            }
            Object[] result = readStruct(iprot_, 0, resultTypes(m));
            iprot_.readMessageEnd();
            if (result[1] != null) {
                throw (AirException) result[1];
            }
            if (m.getReturnType() != void.class && result[0] == null) {
                throw new TApplicationException(TApplicationException.MISSING_RESULT, name + " failed: unknown result");
            }
            return result[0];
        }

        @Override
        public String login(String userName, String password) throws TException {
            return (String) call("login", userName, password);
        }

        @Override
        public void logout(String session) throws TException {
            call("logout", session);
        }

        @Override
        public String startLiveWithTranscode(String session, String cameraCode, boolean useSecondStream,
                                             int bitrate, int framerate, int resolution) throws TException {
            return (String) call("startLiveWithTranscode", session, cameraCode, useSecondStream, bitrate, framerate, resolution);
        }

        @Override
        public void stopLive(String session, String streamToken) throws TException {
            call("stopLive", session, streamToken);
        }

        @Override
        public String queryStream(String session, String streamToken) throws TException {
            return (String) call("queryStream", session, streamToken);
        }

        @Override
        public String startReplayWithTranscode(String session, String cameraCode, VideoRecordInfo record,
                                               int bitrate, int framerate, int resolution) throws TException {
            return (String) call("startReplayWithTranscode", session, cameraCode, record, bitrate, framerate, resolution);
        }

        @Override
        public void setPreset(String session, String cameraCode, PresetInfo preset) throws TException {
            call("setPreset", session, cameraCode, preset);
        }

        @Override
        public void pushAlarm(String session, String cameraCode, int alarmType, String alarmDesc) throws TException {
            call("pushAlarm", session, cameraCode, alarmType, alarmDesc);
        }
    }

    /** Serves one {@link Iface} implementation, e.g. with a TThreadPoolServer. */
    public static class Processor implements TProcessor {
        private final Iface iface;

        public Processor(Iface iface) {
            this.iface = iface;
        }

        @Override
        public boolean process(TProtocol in, TProtocol out) throws TException {
            TMessage msg = in.readMessageBegin();
            Method m = METHODS.get(msg.name);
            if (m == null) {
                TProtocolUtil.skip(in, TType.STRUCT);
                in.readMessageEnd();
                writeError(out, msg, new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                        "Invalid method name: '" + msg.name + "'"));
                return true;
            }
            Object[] args = readStruct(in, 1, m.getParameterTypes());
            in.readMessageEnd();
            Object[] result = new Object[2];
            try {
                result[0] = m.invoke(iface, args);
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof AirException)) {
                    writeError(out, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR,
                            "Internal error processing " + msg.name + ": " + e.getCause()));
                    return true;
                }
                result[1] = e.getCause();
            } catch (IllegalAccessException e) {
                throw new TException(e);
            }
            out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
            writeStruct(out, msg.name + "_result", 0, resultTypes(m), result);
            out.writeMessageEnd();
            out.getTransport().flush();
            return true;
        }

        private static void writeError(TProtocol out, TMessage msg, TApplicationException x) throws TException {
            out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
            x.write(out);
            out.writeMessageEnd();
            out.getTransport().flush();
        }
    }

    private static Class<?>[] resultTypes(Method m) {
        return new Class<?>[]{m.getReturnType(), AirException.class};
    }

    private static byte ttype(Class<?> t) {
        if (t == String.class) return TType.STRING;
        if (t == boolean.class || t == Boolean.class) return TType.BOOL;
        if (t == int.class || t == Integer.class) return TType.I32;
        if (t == long.class || t == Long.class) return TType.I64;
        if (t == void.class) return TType.VOID;
        return TType.STRUCT;
    }

    /** Writes a struct whose field ids start at firstId; null values and void fields are left out. */
    private static void writeStruct(TProtocol p, String name, int firstId, Class<?>[] types, Object[] values)
            throws TException {
        p.writeStructBegin(new TStruct(name));
        for (int i = 0; i < types.length; i++) {
            if (values[i] == null || ttype(types[i]) == TType.VOID) {
                continue;
            }
            p.writeFieldBegin(new TField("f" + (firstId + i), ttype(types[i]), (short) (firstId + i)));
            writeValue(p, types[i], values[i]);
            p.writeFieldEnd();
        }
        p.writeFieldStop();
        p.writeStructEnd();
    }

    private static void writeValue(TProtocol p, Class<?> t, Object v) throws TException {
        switch (ttype(t)) {
            case TType.STRING:
                p.writeString((String) v);
                break;
            case TType.BOOL:
                p.writeBool((Boolean) v);
                break;
            case TType.I32:
                p.writeI32((Integer) v);
                break;
            case TType.I64:
                p.writeI64((Long) v);
                break;
            default:
                ImosStruct s = (ImosStruct) v;
                writeStruct(p, s.getClass().getSimpleName(), 1, s.fieldTypes(), s.fieldValues());
        }
    }

    /** Reads a struct whose field ids start at firstId; unknown fields are skipped, missing primitives are 0. */
    private static Object[] readStruct(TProtocol p, int firstId, Class<?>[] types) throws TException {
        Object[] values = new Object[types.length];
        p.readStructBegin();
        while (true) {
            TField f = p.readFieldBegin();
            if (f.type == TType.STOP) {
                break;
            }
            int i = f.id - firstId;
            if (i >= 0 && i < types.length && f.type == ttype(types[i])) {
                values[i] = readValue(p, types[i]);
            } else {
                TProtocolUtil.skip(p, f.type);
            }
            p.readFieldEnd();
        }
        p.readStructEnd();
        for (int i = 0; i < types.length; i++) {
            if (values[i] == null && types[i].isPrimitive()) {
                values[i] = defaultValue(types[i]);
            }
        }
        return values;
    }

    private static Object defaultValue(Class<?> c) {
        if (c == boolean.class) return false;
        if (c == int.class) return 0;
        if (c == long.class) return 0L;
        return null;
    }

    private static Object readValue(TProtocol p, Class<?> t) throws TException {
        switch (ttype(t)) {
            case TType.STRING:
                return p.readString();
            case TType.BOOL:
                return p.readBool();
            case TType.I32:
                return p.readI32();
            case TType.I64:
                return p.readI64();
            default:
                try {
                    ImosStruct s = (ImosStruct) t.newInstance();
                    s.setFieldValues(readStruct(p, 1, s.fieldTypes()));
                    return s;
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new TException(e);
                }
        }
    }
}
