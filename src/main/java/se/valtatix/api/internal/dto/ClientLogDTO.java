/*
 * Carries a batch of client log rows together with the kind of client that sent them and the
 * reason for sending. Both nested enums map to and from JSON strings through Jackson's @JsonValue
 * and @JsonCreator, and reject unknown text with IllegalArgumentException instead of falling back
 * to a default.
 */
package se.valtatix.api.internal.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.List;

public class ClientLogDTO implements Serializable{	
    private static final long serialVersionUID = 1L;

    private LogReason logReason;

    private ClientLogType clientLogType;

    private List<ClientLogRowDTO> log;

    public enum ClientLogType {
        DESKTOP, OPERATOR, FLOWAPP;

        @JsonValue
        @Override
        public String toString() {
            // Written in lower case, so DESKTOP becomes "desktop"; fromString upper-cases its
            // input, so either case reads back.
            return this.name().toLowerCase();
        }

        @JsonCreator
        public static ClientLogType fromString(String status) {
            try {
                return ClientLogType.valueOf(status.toUpperCase());
            } catch (IllegalArgumentException e) {
                // The original exception is dropped here; a null status fails earlier with
                // NullPointerException from toUpperCase.
                throw new IllegalArgumentException("Invalid client");
            }
        }
    }

    public ClientLogType getClientLogType() {
        return clientLogType;
    }

    public void setClientLogType(ClientLogType clientLogType) {
        this.clientLogType = clientLogType;
    }

    public enum LogReason {
        USER_INITIATED;

        @JsonValue
        @Override
        public String toString() {
            // Unlike ClientLogType, this writes the constant name unchanged, "USER_INITIATED".
            return this.name();
        }

        @JsonCreator
        public static LogReason fromString(String status) {
            try {
                return LogReason.valueOf(status.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid reason");
            }
        }
    }

    public LogReason getLogReason() {
        return logReason;
    }

    public void setLogReason(LogReason logReason) {
        this.logReason = logReason;
    }

    public List<ClientLogRowDTO> getLog() {
        return log;
    }

    public void setLog(List<ClientLogRowDTO> log) {
        this.log = log;
    }
}
