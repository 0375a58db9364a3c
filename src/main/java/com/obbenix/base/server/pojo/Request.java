/*
 * Generic WebSocket request envelope that Gson serializes as event, seq_id and data, plus a
 * builder for chained construction.
 */
package com.obbenix.base.server.pojo;

import com.google.gson.annotations.SerializedName;

public class Request<T> {
  @SerializedName("event")
  private String event;

  @SerializedName("seq_id")
  private long seqId;

  @SerializedName("data")
  private T data;

  /**
   * Marked transient so Gson neither writes nor reads it; the count stays local to the client
   * object.
   */
  private transient int reqCount;

  public Request(String event, T data, long seqId, int reqCount) {
    this.event = event;
    this.seqId = seqId;
    this.data = data;
    this.reqCount = reqCount;
  }

  public String getEvent() {
    return event;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public long getSeqId() {
    return seqId;
  }

  public void setSeqId(long seqId) {
    this.seqId = seqId;
  }

  public T getData() {
    return data;
  }

  public void setData(T data) {
    this.data = data;
  }

  public int getReqCount() {
    return reqCount;
  }

  public void setReqCount(int reqCount) {
    this.reqCount = reqCount;
  }

  /**
   * Each setter returns the raw Builder type, so chained calls lose T, and build() likewise
   * returns a raw Request.
   */
  public static class Builder<T> {
    private String event;
    private long seqId;
    private T data;
    private int reqCount;

    public Builder event(String event) {
      this.event = event;
      return this;
    }

    public Builder seqId(long seqId) {
      this.seqId = seqId;
      return this;
    }

    public Builder data(T t) {
      this.data = t;
      return this;
    }

    public Builder reqCount(int reqCount) {
      this.reqCount = reqCount;
      return this;
    }

    /**
     * Fields that were never set keep Java defaults: null event and data, zero seqId and reqCount.
     */
    public Request build() {
      return new Request<>(event, data, seqId, reqCount);
    }
  }
}
