package com.tordafen.odisia.android.util;

/**
 * Constant names are lowercase because toSkin matches input against them exactly, so renaming a
 * constant changes which strings are accepted.
 */
public enum Skin {
	/**
	 * Purple skin
	 */
	purple("#93328e", "favicon_purple"),
	/**
	 * Golden skin
	 */
	golden("#a09074", "favicon_golden"),
	/**
	 * Black skin
	 */
	black("#242424", "favicon_black");

	private String hexColor;
  private String favicon;

  private Skin(String hexColor, String favicon) {
    // Colors are "#rrggbb" strings, for example "#93328e".
    this.hexColor = hexColor;
    this.favicon = favicon;
  }

  /**
   * Converts a string to a Skin.
   * 
   * @param skinString
   *          the skin name
   * @return the matching Skin, or purple if none matches
   */
  public static Skin toSkin(String skinString) {
    try {
      // Matching is case-sensitive, so "Purple" or null gives purple.
      return valueOf(skinString);
    } catch (Exception e) {
      // Unknown or missing values fall back to purple
      return purple;
    }
  }

  public String getHexColor() {
    return this.hexColor;
  }

  public String getFavicon() {
    return this.favicon;
  }
}
