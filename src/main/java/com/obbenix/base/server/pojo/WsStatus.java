/*
 * Connection states of the WebSocket: connected, failed, or still connecting.
 */
package com.obbenix.base.server.pojo;

public enum WsStatus {
  CONNECT_SUCCESS,

  CONNECT_FAIL,

  CONNECTING
}
