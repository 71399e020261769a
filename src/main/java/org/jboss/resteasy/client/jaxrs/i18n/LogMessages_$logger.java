package org.jboss.resteasy.client.jaxrs.i18n;

import java.io.Serializable;

import org.jboss.logging.BasicLogger;
import org.jboss.logging.DelegatingBasicLogger;
import org.jboss.logging.Logger;

/**
 * Log Messages for the RESTeasy Client
 *
 */
public class LogMessages_$logger extends DelegatingBasicLogger implements Serializable, BasicLogger, LogMessages {
    /**
     * Changing this value makes instances serialized under the old value unreadable by this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds this class's fully qualified name, derived from the class literal so it follows any
     * rename or move.
     */
    private static final String FQCN = LogMessages_$logger.class.getName();

    /**
     * Construct a new instance.
     *
     * @param log the delegate logger
     */
    public LogMessages_$logger(Logger log) {
        // Every logging call is forwarded to this delegate, so it is the delegate that decides
        // levels and output.
        super(log);
    }
}
