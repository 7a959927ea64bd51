package com.elverel.connect.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(ProxyConfiguration.class);

  /**
   * A ProxySelector for Windows that wraps a delegate selector.
   *
   * For "socket" URIs only SOCKS proxies are kept, and a SOCKS proxy is dropped when its
   * address is also returned as an HTTP or HTTPS proxy for the same host.
   */
  public static class WindowsProxySelector extends ProxySelector {

    private ProxySelector m_delegate;

    /**
     * Captures whatever selector is the default at construction time, so this must run before
     * setDefault replaces it; otherwise the wrapper would delegate to itself.
     */
    WindowsProxySelector() {
      m_delegate = getDefault();
    }

    @VisibleForTesting
    public WindowsProxySelector(ProxySelector delegate) {
      m_delegate = delegate;
    }

    @Override
    public List<Proxy> select(URI uri) {
      // Delegate call to original proxy
      List<Proxy> proxies = m_delegate.select(uri);

      // Non-socket URIs and empty results pass through unchanged. For "socket" URIs every
      // non-SOCKS entry, DIRECT included, is removed, so the returned list can be empty.
      if (uri.getScheme().equals("socket") && !proxies.isEmpty()) {
        // For a socket server, find the HTTP and HTTPS proxies for the same host and keep only
        // SOCKS proxies whose addresses differ from those.
        List<Proxy> httpProxies = Lists.newArrayList();

        // Look up both HTTP and HTTPS proxies for the host.
        httpProxies.addAll(m_delegate.select(URI.create("http://" + uri.getHost())));
        httpProxies.addAll(m_delegate.select(URI.create("https://" + uri.getHost())));

        // Addresses are compared by SocketAddress equality, so a SOCKS proxy is dropped only when
        // host and port both match an HTTP or HTTPS proxy.
        Set<SocketAddress> httpProxyAddresses = httpProxies.stream()
                .map(Proxy::address)
                .collect(Collectors.toSet());

        proxies = proxies.stream()
                .filter(proxy -> validateSocksProxy(proxy, httpProxyAddresses))
                .collect(Collectors.toList());
      }

      // Logs only when at least one entry is not DIRECT.
      if (!proxies.isEmpty() && proxies.stream().anyMatch(p -> !p.type().equals(Proxy.Type.DIRECT))) {
        LOGGER.debug("Using proxies {} for URI {}", proxies, uri);
      }

      return proxies;
    }

    private boolean validateSocksProxy(Proxy proxy, Set<SocketAddress> httpProxyAddresses) {
      if (!proxy.type().equals(Proxy.Type.SOCKS)) {
        return false;
      }
      if (httpProxyAddresses.contains(proxy.address())) {
        LOGGER.debug("Found SOCKS proxy {} that matches HTTP proxy. Drop SOCKS proxy option.", proxy.address());
        return false;
      }

      return true;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
      // Failures are forwarded so the delegate can keep its own bookkeeping.
      m_delegate.connectFailed(uri, sa, ioe);
    }
  }

  /**
   * Installs the custom ProxySelector on Windows when system proxies are enabled.
   */
  public static void configureProxies() {
    // Only installed when system proxies are requested and the OS is Windows; elsewhere the
    // default selector is left untouched.
    if (Boolean.getBoolean("java.net.useSystemProxies")) {
      if (SystemUtils.IS_OS_WINDOWS) {
        ProxySelector.setDefault(new WindowsProxySelector());
      }
    }
  }
}
