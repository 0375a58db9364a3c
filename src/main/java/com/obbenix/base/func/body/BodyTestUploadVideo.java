/*
 * Plain Gson model of one body-test video check. Each public field is bound to the snake_case JSON
 * key in its @SerializedName, e.g. "person_name" fills personName. Status and type are ints,
 * lastTime is a long, and face_score stays as text.
 */
package com.obbenix.base.func.body;

import com.google.gson.annotations.SerializedName;

public class BodyTestUploadVideo {

    @SerializedName("person_name")
    public String personName;
    @SerializedName("user_head_img")
    public String userHeadImg;
    @SerializedName("create_party_id")
    public String createPartyId;
    @SerializedName("verifi_video")
    public String verifiVideo;
    @SerializedName("person_id_number")
    public String personIdNumber;

    @SerializedName("verifi_status")
    public int verifiStatus;
    @SerializedName("verifi_type")
    public int verifiType;
    @SerializedName("verifi_time")
    public String verifiTime;
    @SerializedName("face_score")
    public String faceScore;
    @SerializedName("face_status")
    public String faceStatus;
    @SerializedName("alive_id")
    public String aliveId;
    @SerializedName("last_time")
    public long lastTime;
}
