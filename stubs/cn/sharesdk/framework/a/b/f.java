package cn.sharesdk.framework.a.b;

/** Stand-in for a host framework type that XMAccount's signatures name. */
public class f {
	public static class a {}
}
