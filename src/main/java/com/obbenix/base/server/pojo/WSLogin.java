/*
 * Holds WebSocket login parameters and joins them into a login URL query string.
 */
package com.obbenix.base.server.pojo;

public class WSLogin {

  private String url;
  private String user;
  private String ts;
  private String token;

  public WSLogin(String url, String user, String ts, String token) {
    this.url = url;
    this.user = user;
    this.ts = ts;
    this.token = token;
  }


  /**
   * Values are joined as given, without encoding; e.g. url "base", user "7", ts "100", token "t"
   * gives "base?userId=7&ts=100&token=t".
   */
  public String buildLoginUrl() {
    return url + "?userId=" + user + "&ts=" + ts + "&token=" + token;
  }
}
