package cn.sharesdk.framework.authorize;

/** Stand-in for a host framework type that XMAccountHelper's signatures name. */
public interface AuthorizeHelper {}
