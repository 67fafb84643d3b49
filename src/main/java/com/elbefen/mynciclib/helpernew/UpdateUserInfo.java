/*
 * Walks network interfaces in the order the system lists them and returns the first non-loopback
 * IPv4 address; IPv6 addresses are skipped, and any exception falls back to the loopback text.
 */
package com.elbefen.mynciclib.helpernew;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机信息
 */
public class UpdateUserInfo {

	/**
	 * 本机的IPv4地址(取第一个非回环网卡的地址),没有则为"127.0.0.1"
	 */
	public static String GetNetIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
}
