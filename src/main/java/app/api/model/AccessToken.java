package app.api.model;

public class AccessToken {
  @L.c_2("access_token") private String accessToken;
  /**
   * Primitive int, so it reads 0 when never set.
   */
  @L.c_2("expires_in") private int expiresIn;
  @L.c_2("token_type") private String tokenType;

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
