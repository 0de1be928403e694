package com.mob.tools.network;

/** Stand-in for the host's tool library: only the time-outs that a request takes. */
public class NetworkHelper {

	public static class NetworkTimeOut {
		public int readTimout;
		public int connectionTimeout;
	}
}
