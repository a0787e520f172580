/*
 * Stand-in for the DNS resolver of the maker's network library, which no registry serves. It
 * resolves through the JVM's own resolver and contacts none of the DNS servers it is given.
 */
package com.velreren.net.adapter.tool;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class DnsResolver {

    /**
     * @param serverIp the DNS server to ask, unused here
     * @param domain   the DNS service's domain, unused here
     */
    public DnsResolver(String serverIp, String domain) {
    }

    public List<InetAddress> getDomainIpList(String hostName) throws Exception {
        return Arrays.asList(InetAddress.getAllByName(hostName));
    }
}
