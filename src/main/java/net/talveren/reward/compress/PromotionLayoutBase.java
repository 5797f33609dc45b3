/*
 * Abstract promotion screen built on LinearLayout. The constructor reads configuration from the
 * application manifest's meta-data, then lets the subclass build its views through initView.
 * Back-key presses first walk history in the main web view, then in the secondary web view. Once
 * the secondary view has no history left, it is hidden along with the input area, the header and
 * main view reappear, and the main view reloads a signed URL built from device, item and campaign
 * parameters.
 */
package net.talveren.reward.compress;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class PromotionLayoutBase extends LinearLayout
{
  protected WebView mainWebView;
  private int mediaId = 0;
  private String siteKey;
  private String siteId;
  private String identifier = "";
  private String itemIdentifier = "";
  private int itemPrice = 0;
  private String itemName = "";
  private String itemImage = "";
  private int campaignId = 0;
  private boolean privileged = false;
  protected WebView subWebView;
  protected RelativeLayout headerLayout;
  protected ProgressBar progressBar;
  protected RelativeLayout inputLayout;
  Context context;

  public PromotionLayoutBase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    try
    {
      // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in. A
      // missing bundle is treated like a failed lookup and routed to the same catch.
      ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), 128);
      if (appInfo.metaData == null)
        throw new PackageManager.NameNotFoundException();
      ConfigHelper.setDevelopMode(ConfigHelper.getBooleanMetaData(appInfo, "DEVELOP_MODE"));
      ConfigHelper.setTestMode(ConfigHelper.getBooleanMetaData(appInfo, "TEST_MODE"));
      this.siteKey = ConfigHelper.getStringMetaData(appInfo, "SITE_KEY");
      this.siteId = ConfigHelper.getStringMetaData(appInfo, "SITE_ID");
      // mediaId is still at its initializer value of 0 here, so MEDIA_ID is always read.
      // Integer.parseInt throws an uncaught NumberFormatException on a non-numeric value.
      if (this.mediaId == 0)
      {
        String mediaIdValue = ConfigHelper.getStringMetaData(appInfo, "MEDIA_ID");
        if (mediaIdValue != null)
          this.mediaId = Integer.parseInt(mediaIdValue);
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // After a failed lookup the fields keep their defaults (siteKey and siteId stay null) and
      // construction still continues.
      ConfigHelper.logError("GreeRewardPromotionLayoutBase", "init", e);
    }
    // initView runs inside the superclass constructor, so field initializers declared in a
    // subclass have not yet run when it is called.
    initView(context);
  }

  abstract void initView(Context context);

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is KeyEvent.KEYCODE_BACK; every other key gets the default handling.
    if (keyCode != 4)
      return super.onKeyDown(keyCode, event);
    // Visibility 0 is View.VISIBLE, so the main view consumes Back only while it is shown and has
    // history.
    if ((this.mainWebView != null) && (this.mainWebView.getVisibility() == 0) && (this.mainWebView.canGoBack()))
    {
      this.mainWebView.goBack();
      return true;
    }
    if ((this.subWebView != null) && (this.subWebView.getVisibility() == 0))
    {
      if (this.subWebView.canGoBack())
      {
        this.subWebView.goBack();
        return true;
      }
      ((InputMethodManager)this.context.getSystemService("input_method")).hideSoftInputFromWindow(this.inputLayout.getWindowToken(), 0);
      this.subWebView.setVisibility(8);
      this.inputLayout.setVisibility(8);
      this.headerLayout.setVisibility(0);
      this.mainWebView.setVisibility(0);
      String type = "i";
      // Parameters go into a TreeMap, so keys reach the query builder in sorted order.
      SortedMap params = new TreeMap();
      this.context.getSystemService("phone");
      params.put("IDENTIFIER".toLowerCase(), this.identifier);
      params.put("MEDIA_ID".toLowerCase(), String.valueOf(this.mediaId));
      params.put("uuid", ConfigHelper.getUuid(this.context));
      params.put("model", Build.MODEL);
      params.put("system", Build.VERSION.RELEASE);
      params.put("sdk_ver", "1.7.1-le".toLowerCase());
      params.put("lang", ConfigHelper.getLanguage());
      params.put("country", ConfigHelper.getCountry());
      // Item fields are sent only when an identifier is set and the price is positive. With the
      // defaults (empty string, 0) they are left out.
      if ((!this.itemIdentifier.equals("")) && (this.itemPrice > 0))
      {
        params.put("ITEM_IDENTIFIER".toLowerCase(), this.itemIdentifier);
        params.put("ITEM_PRICE".toLowerCase(), String.valueOf(this.itemPrice));
        params.put("ITEM_NAME".toLowerCase(), this.itemName);
        params.put("ITEM_IMAGE".toLowerCase(), this.itemImage);
      }
      // Both string comparisons are constant and true, so this reduces to campaignId != 0. A
      // nonzero campaign adds its id and switches the path segment from i to r.
      if ((this.campaignId != 0) && ("i".equals("i") || "i".equals("c")))
      {
        params.put("CAMPAIGN_ID".toLowerCase(), String.valueOf(this.campaignId));
        if ("i".equals("i"))
          type = "r";
      }
      if (ConfigHelper.isPrivileged())
        params.put("privileged", "1");
      String query = ConfigHelper.buildSignedQuery(params, this.siteKey);
      // Example: siteId 12 with no campaign gives the base URL followed by /i/4.0.12? and the
      // signed query.
      String url = ConfigHelper.getBaseUrl() + "/" + type + "/4.0." + this.siteId + "?" + query;
      this.mainWebView.loadUrl(url);
      this.mainWebView.setVisibility(0);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
