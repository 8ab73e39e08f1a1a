/*
 * Gson-mapped token response holding the token string, its type and expires_in as an int; absent
 * keys leave null or zero.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
  @SerializedName("access_token") private String accessToken;
  @SerializedName("expires_in") private int expiresIn;
  @SerializedName("token_type") private String tokenType;

  public String getAccessToken() {
    return accessToken;
  }

  public int getExpiresIn() {
    return expiresIn;
  }

  public String getTokenType() {
    return tokenType;
  }
}
