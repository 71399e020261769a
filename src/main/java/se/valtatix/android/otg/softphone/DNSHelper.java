package se.valtatix.android.otg.softphone;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Type;

/**
 * Helper class that allows the resolving of IP addresses for SIP servers
 * based on a given domain
 *
 */
public final class DNSHelper {
	private static final Logger LOG = LoggerFactory.getLogger(DNSHelper.class);

	// lookups taking longer than this (in ms) are logged as a warning
	private static final long WARN_DNS_DURATION = 50;

	/**
	 * Enumeration of supported protocols
	 */
	public enum Protocol {
		SIP_D2U("_sip._udp."),
		SIP_D2T("_sip._tcp.");

		private final String mPrefix;
		Protocol(final String prefix) {
			mPrefix = prefix;
		}
	};

	/**
	 * Resolves SIP server IP addresses based on the given domain and protocol
	 * @param domain
	 * @param protocol
	 * @param blackListed the IPv4 address blacklisted.
	 * @return a List of {@link InetSocketAddress} for the domain and protocol specified
	 */
	public static List<InetSocketAddress> resolveSRV(final String domain, final Protocol protocol, final String... blackListed) {
		if(null == domain) {
			throw new IllegalArgumentException("Domain must not be null");
		} else if(null == protocol) {
			throw new IllegalArgumentException("Protocol must not be null");
		}

		// The SRV name is the protocol prefix joined to the domain, e.g. "_sip._udp." +
		// "example.org" gives "_sip._udp.example.org".
		final String lookupDomain = protocol.mPrefix + domain;
		final List<InetSocketAddress> list = new ArrayList<InetSocketAddress>();
		final long start = System.currentTimeMillis();

		try {
			final Lookup lookup = new Lookup(lookupDomain, Type.SRV);
			final Record results[] = lookup.run();
			if(lookup.getResult() == Lookup.SUCCESSFUL) {
				for(final Record result : results) {
					final SRVRecord srv = (SRVRecord) result;
					LOG.debug("\tserver=" + srv.getAdditionalName() + ", port=" + srv.getPort() + ", target=" + srv.getTarget().toString() + ", priority=" + srv.getPriority() + ", weight=" + srv.getWeight());

					// Each SRV target gets its own A lookup, so one SRV record can yield several
					// addresses, all sharing that record's port.
					final Lookup lookupTarget = new Lookup(srv.getAdditionalName(), Type.A);
					final Record lookupTargetResults[] = lookupTarget.run();
					// A failed A lookup returns null, and that target is then skipped while the
					// remaining SRV records are still tried.
					if(null != lookupTargetResults) {
						for(final Record aResult : lookupTargetResults) {
							final ARecord a = (ARecord) aResult;

							LOG.debug("\t\tIP=" + a.getAddress().getHostAddress());

							// if the IP is blacklisted, don't use it!
							boolean blisted = false;
							// Matching is exact string equality against the dotted IPv4 form, so
							// an entry written any other way never matches.
							for(int i = 0; !blisted && i < blackListed.length; i++) {
								if( blackListed[ i ].equals( a.getAddress().getHostAddress() ) ) blisted = true;
							}

							if(!blisted) {
								list.add(new InetSocketAddress(a.getAddress(), srv.getPort()));
							} else {
								LOG.warn("Found IP but it was blacklisted - DNSHelper - resolveSRV");
							}
						}
					}
				}
			} else {
				LOG.error("Error ocurred during lookup - DNSHelper - resolveSRV");
			}

		} catch(Exception e) {
			// Any failure discards addresses already collected, so the caller sees either a
			// complete result or an empty list, never a partial one.
			list.clear();
			LOG.trace("exception When trying to find SIP service of a protocol for a domain: " + e, e);
		} finally {
			// Runs on success and on failure alike, so slow lookups are reported even when they
			// throw.
			final long duration = (System.currentTimeMillis() - start);
			if(duration > WARN_DNS_DURATION) {
				LOG.warn("It took " + duration + " ms to resolve SRV records on a lookup domain");
			}
		}

		// Callers cannot modify the result; an empty list means nothing usable was found.
		return Collections.unmodifiableList(list);
	}

}
