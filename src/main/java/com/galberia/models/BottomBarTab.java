/*
 * Describes one tab of a bottom bar: icon resource ids for the normal and selected states,
 * optional colours, a label, a click callback from HelperBottomBar, an active flag, a badge count
 * and a news-tab flag. The four constructors differ only in how many of these they set. Whatever a
 * constructor omits keeps its field default: -1 for the selected icon, null for the colours, and
 * false and 0 for the news flag and badge. Every field also has a public setter, so state such as
 * the active flag or the badge can change after construction.
 */
package com.galberia.models;

import com.galberia.recreated.util.HelperBottomBar;

public class BottomBarTab {
  /**
   * The -1 stays when the four-argument constructor is used, so getImageSelectedResource then
   * returns -1.
   */
  protected int imageSelectedResource = -1;
  private boolean isActive;
  /**
   * Initialised to -1, but every constructor overwrites it with its imageResource argument.
   */
  protected int imageResource = -1;
  private String name;

  protected boolean isNewsTab;

  protected int badgeCount;

  public int getImageResource() {
    return imageResource;
  }

  public void setImageResource(int imageResource) {
    this.imageResource = imageResource;
  }

  /**
   * Boxed so that null can stand for a colour that was not supplied. The int constructor arguments
   * are auto-boxed on assignment, and only the six- and eight-argument constructors set any
   * colour.
   */
  protected Integer imageSelectedTextColor = null;
  protected Integer imageSelectedBackgroundColor = null;
  protected Integer imageNonSelectedTextColor = null;

  public Integer getImageSelectedTextColor() {
    return imageSelectedTextColor;
  }

  public void setImageSelectedTextColor(Integer imageSelectedTextColor) {
    this.imageSelectedTextColor = imageSelectedTextColor;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  private HelperBottomBar.OnBottomBarClick onBottomBarClick;

  public HelperBottomBar.OnBottomBarClick getOnBottomBarClick() {
    return onBottomBarClick;
  }

  public void setOnBottomBarClick(HelperBottomBar.OnBottomBarClick onBottomBarClick) {
    this.onBottomBarClick = onBottomBarClick;
  }

  public boolean isActive() {
    return isActive;
  }

  public void setActive(boolean active) {
    isActive = active;
  }

  public int getImageSelectedResource() {
    return imageSelectedResource;
  }

  public void setImageSelectedResource(int imageSelectedResource) {
    this.imageSelectedResource = imageSelectedResource;
  }

  /**
   * This is the only constructor that sets the non-selected text colour and the selected
   * background colour. Its argument order places name between the text colours and the background
   * colour, so callers must keep the positions straight.
   */
  public BottomBarTab(
      int imageResource,
      int imageSelectedResource,
      int imageSelectedTextColor,
      int imageNonSelectedTextColor,
      String name,
      int imageSelectedBackgroundColor,
      HelperBottomBar.OnBottomBarClick onBottomBarClick,
      boolean isActive) {
    this.imageResource = imageResource;
    this.imageSelectedResource = imageSelectedResource;
    this.imageSelectedTextColor = imageSelectedTextColor;
    this.imageNonSelectedTextColor = imageNonSelectedTextColor;
    this.imageSelectedBackgroundColor = imageSelectedBackgroundColor;
    this.name = name;
    this.onBottomBarClick = onBottomBarClick;
    setActive(isActive);
    setImageSelectedBackgroundColor(imageSelectedBackgroundColor);
    setImageNonSelectedTextColor(imageNonSelectedTextColor);
    setImageSelectedTextColor(imageSelectedTextColor);
  }

  /**
   * Sets the selected text colour only, which leaves imageNonSelectedTextColor and
   * imageSelectedBackgroundColor null.
   */
  public BottomBarTab(
      int imageResource,
      int imageSelectedResource,
      int imageSelectedTextColor,
      String name,
      HelperBottomBar.OnBottomBarClick onBottomBarClick,
      boolean isActive) {
    this.imageResource = imageResource;
    this.imageSelectedResource = imageSelectedResource;
    this.imageSelectedTextColor = imageSelectedTextColor;
    this.name = name;
    this.onBottomBarClick = onBottomBarClick;
    setActive(isActive);
  }

  /**
   * Sets both icons but no colours, which stay null.
   */
  public BottomBarTab(
      int imageResource,
      int imageSelectedResource,
      String name,
      HelperBottomBar.OnBottomBarClick onBottomBarClick,
      boolean isActive) {
    this.imageResource = imageResource;
    this.imageSelectedResource = imageSelectedResource;
    this.name = name;
    this.onBottomBarClick = onBottomBarClick;
    setActive(isActive);
  }

  /**
   * Minimal form: the selected icon stays -1 and all three colours stay null.
   */
  public BottomBarTab(
      int imageResource, String name, HelperBottomBar.OnBottomBarClick onBottomBarClick, boolean isActive) {
    this.imageResource = imageResource;
    this.name = name;
    this.onBottomBarClick = onBottomBarClick;
    setActive(isActive);
  }

  /**
   * No constructor sets the badge, so it reads 0 until setBadgeCount is called.
   */
  public int getBadgeCount() {
    return badgeCount;
  }

  public void setBadgeCount(int badgeCount) {
    this.badgeCount = badgeCount;
  }

  /**
   * No constructor sets this flag either, so it stays false until setNewsTab is called.
   */
  public boolean isNewsTab() {
    return isNewsTab;
  }

  public void setNewsTab(boolean newsTab) {
    isNewsTab = newsTab;
  }

  public Integer getImageSelectedBackgroundColor() {
    return imageSelectedBackgroundColor;
  }

  public void setImageSelectedBackgroundColor(Integer ImageSelectedBackgroundColor) {
    imageSelectedBackgroundColor = ImageSelectedBackgroundColor;
  }

  public Integer getImageNonSelectedTextColor() {
    return imageNonSelectedTextColor;
  }

  public void setImageNonSelectedTextColor(Integer imageNonSelectedTextColor) {
    this.imageNonSelectedTextColor = imageNonSelectedTextColor;
  }
}
