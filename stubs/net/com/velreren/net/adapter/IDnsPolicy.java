/*
 * Stand-in for the DNS policy interface of the maker's network library, which no registry serves:
 * only the member that this project calls.
 */
package com.velreren.net.adapter;

import java.net.InetAddress;
import java.util.List;

public interface IDnsPolicy {

    List<InetAddress> getIpAddressListByHostName(String hostName);
}
