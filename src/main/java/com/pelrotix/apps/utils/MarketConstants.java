/*
 * Collects the intent action names, URI schemes, MIME type, server endpoints and request parameter
 * names that the market code shares, as implicitly public static final interface fields. Action
 * strings are built when the interface is initialized, by appending a suffix to this interface's
 * own package name. The other values are fixed literals that callers combine into requests and
 * intents.
 */
package com.pelrotix.apps.utils;

public interface MarketConstants {
  /**
   * Read from the class's package when it loads, so it is com.pelrotix.apps.utils here. Moving the
   * interface to another package changes every ACTION_ value below, and filters that match the old
   * strings stop matching.
   */
  String    PACKAGE_NAME    = MarketConstants.class.getPackage().getName();
  /**
   * Each action is PACKAGE_NAME plus a dot-prefixed suffix, so this one becomes
   * com.pelrotix.apps.utils.CATEGORY_LIST.
   */
  String    ACTION_CATEGORY_LIST    = PACKAGE_NAME      + ".CATEGORY_LIST";
  String ACTION_APP_LIST          = PACKAGE_NAME      + ".APP_LIST";
  String ACTION_TIEBA_LIST        = PACKAGE_NAME      + ".TIEBA_LIST";
  
  String ACTION_CONTENT_GROUP     = PACKAGE_NAME      + ".CONTENT_GROUP";
  String ACTION_WALLPAPER_GROUP   = PACKAGE_NAME      + ".WALLPAPER_GROUP";
  String ACTION_WALLPAPER         = PACKAGE_NAME      + ".WALLPAPER";
  String ACTION_APP_INFO          = PACKAGE_NAME      + ".APP_INFO";
  /**
   * The suffix here is DOWNLOAD_WAKEUP, not DOWNLOAD_RETRY, and SYNC_RETRY below likewise ends in
   * SYNC_WAKEUP, so matching code must use the string values, not the constant names.
   */
  String   ACTION_DOWNLOAD_RETRY     = PACKAGE_NAME      + ".DOWNLOAD_WAKEUP";
  String   ACTION_NOTIFY_UPDATE      = PACKAGE_NAME      + ".NOTIFY_UPDATE";
  String   ACTION_SYNC_RETRY         = PACKAGE_NAME      + ".SYNC_WAKEUP";
  String   ACTION_SYSINSTALL_APK     = PACKAGE_NAME      + ".SYSINSTALL_APK";  
  String   ACTION_NOTIFY_APPINFO     = PACKAGE_NAME      + ".NOTIFY_APPINFO";
  String   ACTION_CHECK           = PACKAGE_NAME      + ".CHECK";
  String   ACTION_DOWNLOAD        = PACKAGE_NAME      + ".DOWNLOAD";
  String   ACTION_APP_REPORT      = PACKAGE_NAME      + ".APP_REPORT";
  String   ACTION_MYMARKET        = PACKAGE_NAME      + ".MYMARKET";
  String   ACTION_USERINFO        = PACKAGE_NAME      + ".USERINFO";
  String   ACTION_TIEBA_INFO      = PACKAGE_NAME      + ".TIEBA_INFO";
  String   SCHEME_MARKET          = "market";
  String   SCHEME_LQMARKET        = "lqmarket";
  String   SCHEME_PACKAGE         = "package";
  String   HOST_PACKAGE           = "package";
  String   MIMETYPE_APK           = "application/vnd.android.package-archive";
  /**
   * Unlike the actions above, this is a fixed platform settings action and does not depend on
   * PACKAGE_NAME.
   */
  String   ACTION_NETWORK_SETTING = "android.settings.WIRELESS_SETTINGS";
  int      VERSION_CODE           = 1;
  
  //分类
  String   MARKET_CATEGORY_APP       = "http://mg1.wap.market.example/imgo/categories";
  /**
   * The three category constants hold identical values, so editing one endpoint leaves the other
   * two unchanged.
   */
  String   MARKET_CATEGORY_GAME      = "http://mg1.wap.market.example/imgo/categories";
  String   MARKET_CATEGORY_PREINSTALL = "http://mg1.wap.market.example/imgo/categories";

  //专题
  String   MARKET_SOFT_URL          = "http://mg1.wap.market.example/imgo/hnmain";
  String   MARKET_GAME_URL          = "http://mg1.wap.market.example/imgo/hntieba";
  String   MARKET_NEW_URL           = "http://mg1.wap.market.example/imgo/hnonline";
  //应用搜索
  String   URLBASE_SEARCH           = "http://mg1.wap.market.example/imgo/search_app";
  String   MARKET_HOST = "http://appserver.liqucn.com/android/";
  String   MARKET_COMMIT_URL        = "http://ws.eoemarket.com/v2/apps/marks";
  //检测更新
  String   URLBASE_CHECK_UPDATE     = "http://mg1.wap.market.example/imgo/hnupdate";
  //查询软件信息
  String   URLBASE_INFO             = "http://mg1.wap.market.example/imgo/hnupdate/search_app_package";
  //我的应用列表
  String   URLBASE_MYAPPLIST        = "http://mg1.wap.market.example/imgo/mymarket";
  //发表评论
  String   URLBASE_MYCOMMENT        = "http://mg1.wap.market.example/member/comment?method=request_add_comment";
  //排行
  String   MARKET_RATING_MONTH      = "http://mg1.wap.market.example/imgo/hnrating";//排行月接口
  String   MARKET_RATING_WEEK       = "http://mg1.wap.market.example/imgo/hnweek";//排行周的接口
  String   MARKET_RATING_ALL        = "http://mg1.wap.market.example/imgo/hntotalnum"; // 全部
  String   USERINFO_REQUEST_URL     = "http://mg1.wap.market.example/member/account_info";
  String   USERINFO_CHECK_URL       = "http://ws.eoemarket.com/v2/mine/check_info";
  String   PKGINFO_REQUEST_URL      = "http://mg1.wap.market.example/member/app_comments";
  String   SECURITY_REQUEST_URL     = "http://mg1.wap.market.example/member/fetch_secret";
  String   MARKET_REGISTER_URL     = "http://mg1.wap.market.example/member/reg";
  String   MARKET_LOGIN_URL         = "http://mg1.wap.market.example/member/get_token";
  /**
   * Query parameter names sent to the endpoints above, so changing a value changes what the server
   * receives.
   */
  String   PARAM_VERSION            = "ver";
  String   PARAM_PACKAGE            = "package";
  String   PARAM_KEYWORD            = "keywords";
  String   PARAM_PACKAGES           = "apps_package";
  String   PARAM_FAV                = "fav";
  String   PARAM_RATING             = "rating";
  String   PARAM_COMMENT            = "comment";
  String   PARAM_TEXT               = "text";
  
  /**
   * The endpoint constants above spell out the first base in full rather than building on URL_1.
   */
  String URL_1 = "http://mg1.wap.market.example";
  String URL_2 = "http://mg2.wap.market.example";

  /**
   * Joining items with SPLITTER and wrapping the result in QUOTATION gives a quoted list, so a and
   * b become 'a','b'.
   */
  String   QUOTATION                = "'";
  String   SPLITTER                 = "','";
}
