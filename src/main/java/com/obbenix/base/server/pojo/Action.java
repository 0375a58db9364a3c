/*
 * Enum pairing each action with a wire event name and an optional payload class; the heartbeat
 * sends "ping" with no payload class.
 */
package com.obbenix.base.server.pojo;

public enum Action {

  HEARTBEAT("ping", null);

  private String event;
  private Class dataClazz;

    Action(String event, Class dataClazz) {
        this.event = event;
        this.dataClazz = dataClazz;
    }

    public String getEvent() {
        return event;
    }

    public Class getDataClazz() {
        return dataClazz;
    }
}
