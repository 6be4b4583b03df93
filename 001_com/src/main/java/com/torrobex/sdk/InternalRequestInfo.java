/*
 * Holds the details of one ad request and carries them between components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them: three ints,
 * three longs, four strings, then localExtra as JSON text, so changing either side means changing
 * the other. streamHelperRequestInfo is not written, so a copy read from a Parcel has it null.
 * getDataFromRequestInfo copies request-specific values from a RequestInfo into this object.
 */
package com.torrobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.in2wow.sdk.util.ErrorLogger;

import org.json.JSONObject;

public class InternalRequestInfo implements Parcelable {

  /**
   * Starts at -1 and keeps that value unless setSerialNo or the Parcel constructor sets it.
   */
  private int serialNo = -1;
  private int fetchType;
  private int preloadCount;
  private long now;
  private long lookahead;
  private long addedTime;
  private String placement = null;
  private String appSessionId = null;
  private String groupName = null;
  private String fetchName = null;
  private JSONObject localExtra;

  /**
   * Not part of the Parcel form; it is set only through the setter or getDataFromRequestInfo.
   */
  private StreamHelperRequestInfo streamHelperRequestInfo = null;

  public static final Creator<InternalRequestInfo> CREATOR = new Creator<InternalRequestInfo>() {

    @Override
    public InternalRequestInfo createFromParcel(Parcel source) {
      return new InternalRequestInfo(source);
    }

    @Override
    public InternalRequestInfo[] newArray(int size) {
      return new InternalRequestInfo[size];
    }
  };

  public InternalRequestInfo() {
  }

  protected InternalRequestInfo(Parcel in) {
    this.serialNo = in.readInt();
    this.fetchType = in.readInt();
    this.preloadCount = in.readInt();
    this.now = in.readLong();
    this.lookahead = in.readLong();
    this.addedTime = in.readLong();

    this.placement = in.readString();
    this.appSessionId = in.readString();
    this.groupName = in.readString();
    this.fetchName = in.readString();

    // If the string cannot be parsed, localExtra stays null and the error is only logged. Because
    // writeToParcel writes {} for null, a round trip turns a null localExtra into an empty
    // JSONObject.
    try {
      this.localExtra = new JSONObject(in.readString());
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  public int getSerialNo() {
    return serialNo;
  }

  public void setSerialNo(int serialNo) {
    this.serialNo = serialNo;
  }

  public int getFetchType() {
    return fetchType;
  }

  public void setFetchType(int fetchType) {
    this.fetchType = fetchType;
  }

  public int getPreloadCount() {
    return preloadCount;
  }

  public void setPreloadCount(int preloadCount) {
    this.preloadCount = preloadCount;
  }

  public long getNow() {
    return now;
  }

  public void setNow(long now) {
    this.now = now;
  }

  public long getLookahead() {
    return lookahead;
  }

  public void setLookahead(long lookahead) {
    this.lookahead = lookahead;
  }

  public long getAddedTime() {
    return addedTime;
  }

  public void setAddedTime(long addedTime) {
    this.addedTime = addedTime;
  }

  public String getPlacement() {
    return placement;
  }

  public void setPlacement(String placement) {
    this.placement = placement;
  }

  public String getAppSessionId() {
    return appSessionId;
  }

  public void setAppSessionId(String appSessionId) {
    this.appSessionId = appSessionId;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getFetchName() {
    return fetchName;
  }

  public void setFetchName(String fetchName) {
    this.fetchName = fetchName;
  }

  public StreamHelperRequestInfo getStreamHelperRequestInfo() {
    return streamHelperRequestInfo;
  }

  public void setStreamHelperRequestInfo(StreamHelperRequestInfo streamHelperRequestInfo) {
    this.streamHelperRequestInfo = streamHelperRequestInfo;
  }

  public JSONObject getLocalExtra() {
    return localExtra;
  }

  public void setLocalExtra(JSONObject localExtra) {
    this.localExtra = localExtra;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(serialNo);
    dest.writeInt(fetchType);
    dest.writeInt(preloadCount);
    dest.writeLong(now);
    dest.writeLong(lookahead);
    dest.writeLong(addedTime);

    dest.writeString(placement);
    dest.writeString(appSessionId);
    dest.writeString(groupName);
    dest.writeString(fetchName);
    // Writes {} instead of null so the reader always has JSON text to parse.
    dest.writeString(localExtra != null ? localExtra.toString() : "{}");
  }

  /**
   * placement is copied only when the source has one, keeping the current value otherwise, but
   * localExtra and streamHelperRequestInfo are always replaced, even by null. A null ri changes
   * nothing.
   */
  public void getDataFromRequestInfo(RequestInfo ri) {
    if (ri != null) {
      if (ri.getPlacement() != null) {
        this.placement = ri.getPlacement();
      }
      this.localExtra = ri.getLocalExtra();
      this.streamHelperRequestInfo = ri.getStreamHelperRequestInfo();
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("internal request info:");
    sb.append("serialNo[").append(serialNo).append("]");
    sb.append("fetchType[").append(fetchType).append("]");
    sb.append("preloadCount[").append(preloadCount).append("]");
    sb.append("now[").append(now).append("]");
    sb.append("lookahead[").append(lookahead).append("]");
    sb.append("addedTime[").append(addedTime).append("]");
    sb.append("placement[").append(placement).append("]");
    sb.append("appSessionId[").append(appSessionId).append("]");
    sb.append("groupName[").append(groupName).append("]");
    sb.append("fetchName[").append(fetchName).append("]");
    // Prints {} for a null localExtra, the same text writeToParcel uses, so this output cannot
    // tell null from empty.
    sb.append("localExtra[").append(localExtra != null ? localExtra.toString() : "{}").append("]");
    return sb.toString();
  }
}
